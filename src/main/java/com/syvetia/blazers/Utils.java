package com.syvetia.blazers;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    /** The log switch; MainActivity.logSwitch sets it. */
    public static boolean logFlog = false;

    /**
     * Converts dp to px, rounded: 50 dp at density 3.0 gives 150 px.
     */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Debug log, printed only while logFlog is on.
     */
    public static void Log(String tag, String msg) {
        if (logFlog) {
            android.util.Log.d(tag, msg);
        }
    }

    /**
     * Whether the package is installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
