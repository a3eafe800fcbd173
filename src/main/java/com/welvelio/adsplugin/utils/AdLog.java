/*
 * Logs non-null messages as warnings, repeating them as errors when they contain any of three
 * marker substrings.
 */
package com.welvelio.adsplugin.utils;

import android.util.Log;

public class AdLog {
    public static void logAdMessage(String msg) {
        if (msg != null) {
            Log.w("广告插件初始化", msg);
            if (msg.contains("错误") || msg.contains("失败") || msg.contains("原因")) {
                Log.e("广告插件初始化", msg);
            }
        }
    }
}
