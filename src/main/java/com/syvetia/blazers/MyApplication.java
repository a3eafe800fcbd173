package com.syvetia.blazers;

import android.app.Application;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.utils.PrefsUtils;

public class MyApplication extends Application {
    /** While true, MainActivity.onPause does not ask the game for its pause panel. */
    public static boolean isPurchaseActivityOpened = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the helper sets the plug-in going (ad managers, config updater, referrer fetch).
        AdAppHelper.getInstance(this);
        // One entry counted per app start.
        PrefsUtils.updateEnterStats();
    }
}
