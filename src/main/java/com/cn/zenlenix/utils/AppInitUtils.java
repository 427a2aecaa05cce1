/*
 * Stores the application context in a static field, so an Activity passed to init is not retained.
 */
package com.cn.zenlenix.utils;

import android.content.Context;

public class AppInitUtils {
    private static Context appContext;

    /**
     * 保存 Application Context, 供工具类使用
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
