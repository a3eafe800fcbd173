/*
 * Shows native full-screen ads from both managers and checks the activity each one starts.
 * assertShownFullScreen takes the next started intent, builds its activity and looks for the unit
 * id in the ad's title. After a short idle it looks for the impression event in the
 * FirebaseAnalytics log. Each test first idles 1 s so the start-up loads have run.
 */
package com.welvelio.adsplugin.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.ads.AdMobManager;
import com.welvelio.adsplugin.ads.FacebookAdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A loaded native full-screen ad shown in its network's activity, as the managers start it. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    // The started activity shows the unit's ad, and its impression reaches the manager.
    private static void assertShownFullScreen(Class<? extends Activity> type, String label, String unit) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started since the previous call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(type, intent).setup().get();
        TextView title = shown.findViewById(R.id.ads_plugin_native_ad_title);
        assertTrue(title.getText().toString().contains(unit));
        // Runs the looper's due tasks so the impression can be logged before the check.
        TestSupport.idle(100);
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains(
                "logEvent ADSDK_广告位_显示 {label=" + label + ", value=" + unit + "}"));
    }

    @Test
    public void admobNativeFullShowsInAdmobAdActivityAndItsReloadedAdCountsItsOwnImpression() throws Exception {
        TestSupport.idle(1000);
        AdMobManager admob = TestSupport.manager("adMobManager");
        admob.showNativeFullAd("level_end");
        assertShownFullScreen(AdmobAdActivity.class, "ADMOB_FULL", "admob-native-full-0");

        // The impression started a reload; the new ad is shown and used up in turn.
        TestSupport.idle(1000);
        admob.showNativeFullAd("level_end");
        assertShownFullScreen(AdmobAdActivity.class, "ADMOB_FULL", "admob-native-full-0");
        // Two matches, one per show, so the reloaded ad logged its own impression rather than only
        // the first one's.
        assertEquals(2, Collections.frequency(TestSupport.messages("FirebaseAnalytics"),
                "logEvent ADSDK_广告位_显示 {label=ADMOB_FULL, value=admob-native-full-0}"));
    }

    @Test
    public void facebookNativeFullShowsInFacebookAdActivity() throws Exception {
        TestSupport.idle(1000);
        ((FacebookAdManager) TestSupport.manager("facebookAdManager")).showNativeFull("level_end");
        assertShownFullScreen(FacebookAdActivity.class, "FB_FULL", "fb-native-full-0");
    }
}
