/*
 * About screen: shows the app version and wires two rows, one opening JumpUmcActivity with an id
 * and key pair, the other sharing a line of text naming the app.
 */
package com.renrera.cmcc.flashlight;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrera.cmcc.flashlight22.R;
import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.AppUtils;

public class AboutActivity extends BaseActivity {
    private View loginView, shareView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Shows the toolbar up arrow; BaseActivity maps its click to onBackPressed, which closes
        // this screen.
        enableHomeUp();
        TextView version = findView(R.id.tv_version_about);
        version.setText(AppUtils.getVersionName(this));
        loginView = findView(R.id.view_login);
        shareView = findView(R.id.view_share);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUmcActivity.start(AboutActivity.this, "YOUR_UMC_APP_ID", "YOUR_UMC_APP_KEY");
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the fixed prefix followed by the app_name string resource.
                AppUtils.shareText(AboutActivity.this, "分享自"+getString(R.string.app_name));
            }
        });
    }
}
