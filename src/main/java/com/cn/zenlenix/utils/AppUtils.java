/*
 * Static app helpers: reading the version name, sharing text through the system chooser, and a
 * press-back-twice-to-exit check.
 */
package com.cn.zenlenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

public class AppUtils {
    private static final long EXIT_INTERVAL = 2000;
    /**
     * Static, so one timestamp is shared by every Activity that calls exitOnBackPressed; 0 means
     * no press is waiting.
     */
    private static long lastBackPressedTime = 0;

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package gives an empty version name rather than an exception.
            return "";
        }
    }

    /**
     * 通过系统选择器分享文本
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 再按一次退出: 两秒内第二次按返回键时关闭页面
     */
    public static void exitOnBackPressed(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // Example: a press at 5000 ms, then one at 6500 ms, gives 1500 <= 2000, which finishes. A
        // second press at 7100 ms gives 2100, which re-arms the window and toasts again.
        if (lastBackPressedTime > 0 && now - lastBackPressedTime <= EXIT_INTERVAL) {
            // Reset, so the next screen's first press starts a fresh window instead of exiting at
            // once.
            lastBackPressedTime = 0;
            activity.finish();
        } else {
            lastBackPressedTime = now;
            ToastUtils.showToast(activity, "再按一次退出程序");
        }
    }
}
