/*
 * Sets the status bar colour; below API 21 the call is skipped and the bar is left unchanged.
 */
package com.cn.zenlenix.utils;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtils {
    /**
     * 设置状态栏颜色, 5.0 及以上有效
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
