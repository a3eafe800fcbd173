package com.welvelio.adsplugin;

import com.syvetia.blazers.MyApplication;

/**
 * The app's Application in every Robolectric run (robolectric.properties): before the plug-in
 * starts, its three server settings point at this machine, where nothing answers unless a test
 * starts the local servers, so no run reaches the outside addresses.
 */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        getSharedPreferences("ad_app_helper", MODE_PRIVATE).edit()
                .putString("adsplugin_config_url_format", "http://127.0.0.1:9/config")
                .putString("adsplugin_metrics_url_format", "http://127.0.0.1:9/query_ecpm")
                .putString("adsplugin_country_url", "http://127.0.0.1:9/json")
                .commit();
        super.onCreate();
    }
}
