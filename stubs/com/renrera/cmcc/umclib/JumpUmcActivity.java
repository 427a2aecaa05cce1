/*
 * Stand-in for the UMC sign-in screen: the sign-in service can't be had here. start() opens this
 * screen with the app id and key, and it only says that no sign-in service is reachable.
 */
package com.renrera.cmcc.umclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class JumpUmcActivity extends Activity {
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_APP_KEY = "appKey";

    public static void start(Context context, String appId, String appKey) {
        Intent intent = new Intent(context, JumpUmcActivity.class);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("No UMC sign-in service is reachable here.\napp id: "
                + getIntent().getStringExtra(EXTRA_APP_ID));
        setContentView(text);
    }
}
