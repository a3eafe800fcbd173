package com.welvelio.adsplugin.ads.update;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.ads.AdMobManager;
import com.welvelio.adsplugin.ads.entity.AdStatusInfo;
import com.welvelio.adsplugin.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import localserver.AdServers;

/** ConfigUpdater's pass against a local stand-in of the config, metrics and country servers. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {
    private static final String METRICS = "{\"ret\":1,\"adUnits\":["
            + "{\"adUnitId\":\"admob-full-x\",\"ecpm\":1.0,\"priority\":2},"
            + "{\"adUnitId\":\"admob-full-y\",\"ecpm\":3.0,\"priority\":1}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServers servers;

    @Before
    public void setUp() throws Exception {
        // The plug-in's own updater (default, unreachable addresses) ends after its first pass, so
        // the passes below do not race it.
        Field field = UpdateScheduler.class.getDeclaredField("updateThread");
        field.setAccessible(true);
        endAfterFirstPass((Thread) field.get(null));
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        TestSupport.resetApp();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void serve(String configJson) throws Exception {
        servers = new AdServers(configJson, METRICS, "DE");
        servers.start(0);
        prefs("ad_app_helper").edit()
                .putString("adsplugin_config_url_format", servers.configUrlFormat())
                .putString("adsplugin_metrics_url_format", servers.metricsUrlFormat())
                .putString("adsplugin_country_url", servers.countryUrl()).commit();
    }

    // Interrupts the updater once its pass ends in the wait between passes (an interrupt during
    // the pass is lost in its prefs commits), then lets the main looper apply what it posted.
    private static void endAfterFirstPass(Thread updater) throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (updater.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        updater.interrupt();
        updater.join(10_000);
        TestSupport.idle(1000);
    }

    private void runFirstPass() throws Exception {
        Thread updater = new Thread(new ConfigUpdater(app));
        updater.start();
        endAfterFirstPass(updater);
    }

    private int logged(String line) {
        return Collections.frequency(TestSupport.messages("FirebaseAnalytics"), line);
    }

    @Test
    public void storesAndReloadsTheServedConfigAndMetrics() throws Exception {
        TestSupport.idle(1000);  // admob-full-0 loads, which reaches the cap of one interstitial
        serve("{\"full_ids\": [[\"admob-full-x\", \"admob-full-y\"]]}");
        runFirstPass();

        assertEquals("[[\"admob-full-x\",\"admob-full-y\"]]", prefs("ourdefault_game_config").getString("full_ids", null));
        assertEquals(METRICS, prefs("ad_app_helper").getString("ad_unit_metrics", null));
        // The new units reach AdMob's slots and AdPicker preloads the one ranked first by the metrics.
        Map<String, Boolean> loaded = new HashMap<>();
        for (AdStatusInfo info : TestSupport.<AdMobManager>manager("adMobManager").getFullAdInfos()) {
            loaded.put(info.adUnitId, info.loaded);
        }
        assertEquals(Boolean.TRUE, loaded.get("admob-full-y"));
        assertEquals(Boolean.FALSE, loaded.get("admob-full-x"));
        // Set by the first pass (the plug-in's own), not again by this one.
        assertEquals(1, logged("setUserProperty 安装日期_UTC=" + DateUtils.getUtcDate()));
        assertEquals(1, logged("setUserProperty 安装日期_PST=" + DateUtils.getPacificDate()));
    }

    @Test
    public void failedFetchLeavesTheStoredConfigAlone() throws Exception {
        prefs("ourdefault_game_config").edit().putString("full_ids", "[[\"admob-full-kept\"]]").commit();
        prefs("ad_app_helper").edit().putString("ad_unit_metrics", "kept").commit();
        serve("{\"full_ids\": [[\"admob-full-new\"]]}");
        servers.stop();  // nothing answers
        runFirstPass();

        assertEquals("[[\"admob-full-kept\"]]", prefs("ourdefault_game_config").getString("full_ids", null));
        assertEquals("kept", prefs("ad_app_helper").getString("ad_unit_metrics", null));
        // No update time stored, so the next pass fetches again.
        assertEquals(0, prefs("ad_app_helper").getLong("last_update_time", 0));
        assertEquals(0, prefs("ad_app_helper").getLong("last_update_metric_time", 0));
    }
}
