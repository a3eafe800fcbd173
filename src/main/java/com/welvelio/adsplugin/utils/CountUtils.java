package com.welvelio.adsplugin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CountUtils {

    /** The app's version code, 0 if the package info cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's version name, "" if the package info cannot be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The number of full-screen ads shown (counted by PrefsUtils.incrementTotalFullAdCount). */
    public static int getAdShowCount(Context context) {
        return PrefsUtils.getTotalFullAdCount();
    }
}
