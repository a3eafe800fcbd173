/*
 * Runs a Facebook interstitial show through LoadingActivity from the game's side. Stored
 * ad_control, black list, loading delay and metrics select the Facebook unit and loading mode 1.
 * The game's show call starts the loading screen, and the test builds that activity from the
 * started intent. The show callback must arrive once, when the screen closes. The helper's pending
 * listener must then be cleared so a later loading screen cannot fire it again.
 */
package com.welvelio.adsplugin.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetia.blazers.MainActivity;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.ads.AdAppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.util.Collections;

/** A Facebook interstitial waits behind the loading screen, which then closes itself. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    /**
     * Counts the game's show callbacks with result true; a count above 1 would mean the pending
     * listener fired twice.
     */
    private int shownCount() {
        return Collections.frequency(TestSupport.unityMessages(), "JobWorker.DoCallBack: true");
    }

    @Test
    public void closesAfterTheConfiguredDelayAndFiresThePendingListenerOnce() throws Exception {
        // Loading mode 1 for interstitials above an eCPM of 1; AdMob's unit is black-listed so the
        // Facebook one (eCPM 5) is shown; a 500 ms loading delay.
        JsonObject control = JsonParser.parseReader(new InputStreamReader(
                app.getResources().openRawResource(R.raw.adsplugin_default_config))).getAsJsonObject().getAsJsonObject("ad_control");
        control.addProperty("ecpm_threshold", 1);
        control.addProperty("loading_mode", 1);
        app.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit()
                .putString("ad_control", control.toString())
                .putString("black_list", "[\"admob-full-0\"]")
                .putString("loading_settings", "{\"loading_delay\": 500}").commit();
        app.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit().putString("ad_unit_metrics",
                "{\"ret\":1,\"adUnits\":[{\"adUnitId\":\"fb-full-0\",\"ecpm\":5.0,\"priority\":1}]}").commit();
        // Reloads config and metrics after storing them, and idles so any loads they start can run
        // before the game asks to show.
        AdAppHelper helper = AdAppHelper.getInstance(app);
        helper.reloadConfig();
        helper.reloadAdMetrics();
        TestSupport.idle(1000);

        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.showFullScreenGameover("gameover");
        // The show is expected to open the loading screen first, not the ad directly.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();

        // 500 ms plus up to 999 ms of jitter.
        TestSupport.idle(499);
        // 499 ms is below the shortest possible delay, so the screen is still open and nothing was
        // shown.
        assertFalse(loading.isFinishing());
        assertEquals(0, shownCount());
        // 499 + 1001 = 1500 ms covers the longest delay, 500 + 999 = 1499 ms.
        TestSupport.idle(1001);
        assertTrue(loading.isFinishing());
        assertEquals(1, shownCount());
        assertNull(helper.getFacebookLoadingListener());

        // A later loading screen has nothing pending to fire.
        Activity later = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // 1500 ms again covers the longest delay, so this screen has closed, yet the count must
        // stay at 1.
        TestSupport.idle(1500);
        assertTrue(later.isFinishing());
        assertEquals(1, shownCount());
    }
}
