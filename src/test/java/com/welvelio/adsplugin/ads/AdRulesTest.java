/*
 * Tests the ad rules by running them through the app. Each test writes config, unit metrics or
 * cooldown records into shared preferences, then restarts or reloads the AdAppHelper singleton. It
 * runs the main looper with idle and counts the load requests the managers logged in the
 * FirebaseAnalytics log. requests() matches whole log lines, so a change to the event text or its
 * label and value format shifts every count. Stored data must be in place before the restart or
 * reload that reads it, and counting comes only after idle.
 */
package com.welvelio.adsplugin.ads;

import static com.syvetia.blazers.MainActivityAdsTest.restartWith;
import static com.syvetia.blazers.MainActivityAdsTest.storeConfig;
import static com.welvelio.adsplugin.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvetia.blazers.MainActivity;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the ads rest on: config overlay, load rounds, the metric pick, cooldowns, test mode. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    private static AdAppHelper helper() {
        // Passes null and relies on the singleton that the Application's start-up built; after
        // resetApp the next test's Application builds a new one.
        return AdAppHelper.getInstance(null);
    }

    /** How many load requests the managers logged for the unit ("ADMOB_FULL", "FB_FULL", ...). */
    private static int requests(String format, String unit) {
        // Counts exact matches only: requests("ADMOB_FULL", "u-a") counts lines ending in
        // {label=ADMOB_FULL, value=u-a}, and a blank unit " " matches as "value= " with its one
        // space.
        return Collections.frequency(TestSupport.messages("FirebaseAnalytics"),
                "logEvent ADSDK_广告位_请求 {label=" + format + ", value=" + unit + "}");
    }

    @Test
    public void storedValuesOverlayTheDefaultsKeyByKeyAndAnUnreadableOneLeavesTheDefaults() {
        // Two full_ids groups, resume_ad off and an empty banner_ids; full_groups and ad_control
        // are not stored, so the asserts expect their defaults, and the empty banner_ids also
        // leaves the default group.
        storeConfig("full_ids", "[[\"s-1\", \"s-2\"], [\"s-3\"]]", "resume_ad", "0", "banner_ids", "");
        helper().reloadConfig();
        AdConfig config = helper().getConfig();
        assertEquals(Arrays.asList("s-1", "s-2"), config.fullIds.get(0).ids);
        assertEquals(Arrays.asList("s-3"), config.fullIds.get(1).ids);
        assertEquals(false, helper().allowResumeAd());
        assertEquals(Arrays.asList("admob-banner-0"), config.bannerIds.get(0).ids);
        assertEquals(Arrays.asList("fb-full-0"), config.fullGroups.get(0).ids);
        assertEquals(60, config.adControl.frequentLoadCooldown);

        // The last assert expects resume_ad back at its default, so values from the first store no
        // longer apply, and the unreadable full_ids keeps the default list.
        storeConfig("full_ids", "not a list");
        helper().reloadConfig();
        assertEquals(Arrays.asList("admob-full-0"), helper().getConfig().fullIds.get(0).ids);
        assertEquals(true, helper().allowResumeAd());
    }

    @Test
    public void loadRoundStopsAtTheCapAndSkipsUnitsRequestedWithinTheInterval() throws Exception {
        restartWith("full_ids", "[[\"u-a\", \"u-b\"]]");
        idle(1000);
        helper().loadNewInterstitial();
        idle(1000);
        // max_full_count 1: u-a filled the cache, so u-b waits.
        assertEquals(1, requests("ADMOB_FULL", "u-a"));
        assertEquals(0, requests("ADMOB_FULL", "u-b"));

        // After the show, u-a was requested less than request_interval (10 s) ago: u-b is next.
        helper().showFullAd("level", shown -> { });
        idle(1000);
        assertEquals(1, requests("ADMOB_FULL", "u-a"));
        assertEquals(1, requests("ADMOB_FULL", "u-b"));
    }

    /** The default ad_control block with the given values in place, as stored config. */
    private String control(Object... keysAndValues) {
        // Starts from the bundled default config so every other ad_control key keeps its default:
        // control("min_request_interval", 3) is the default block with only that key at 3.
        JsonObject control = JsonParser.parseReader(new InputStreamReader(app.getResources()
                .openRawResource(R.raw.adsplugin_default_config))).getAsJsonObject().getAsJsonObject("ad_control");
        // Arguments alternate key, value: a key that is not a String or a value that is not a
        // Number fails the cast, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            control.addProperty((String) keysAndValues[i], (Number) keysAndValues[i + 1]);
        }
        return control.toString();
    }

    /** Requests of the blank units " " and "  " by AdMob, then by Facebook. */
    private static List<Integer> blankFullRequests() {
        return Arrays.asList(requests("ADMOB_FULL", " "), requests("ADMOB_FULL", "  "),
                requests("FB_FULL", " "), requests("FB_FULL", "  "));
    }

    @Test
    public void failedUnitsPassTheRoundOnAndLoadingStopsAfterMaxFailedRoundsUntilTheCountsAreReset() throws Exception {
        // No config fetch meanwhile: the updater's updateAdCountCtrl would reset the counts at any moment.
        app.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit()
                .putLong("last_update_time", System.currentTimeMillis()).commit();
        // The real-clock waits at 0, so each load call may start the next round.
        String control = control("round_interval", 0, "request_interval", 0, "min_request_interval", 0,
                "max_failed_rounds", 2);
        // Blank ids fail to load (AdMob code 1, Facebook 2001).
        restartWith("full_ids", "[[\" \", \"  \"]]", "full_groups", "[[\" \", \"  \"]]",
                "ad_control", control);
        // Start-up round: each of the four blank units fails once, the first failed round.
        idle(1000);
        assertEquals(Arrays.asList(1, 1, 1, 1), blankFullRequests());
        // Second round: every unit fails again, which reaches max_failed_rounds 2.
        helper().loadNewInterstitial();
        idle(1000);
        assertEquals(Arrays.asList(2, 2, 2, 2), blankFullRequests());
        // This call starts no round, so all four counts stay at 2.
        helper().loadNewInterstitial();
        idle(1000);
        assertEquals(Arrays.asList(2, 2, 2, 2), blankFullRequests());

        // Resetting the counts lets the next call run a third round, taking each unit to 3.
        helper().updateAdCountCtrl();
        helper().loadNewInterstitial();
        idle(1000);
        assertEquals(Arrays.asList(3, 3, 3, 3), blankFullRequests());
    }

    @Test
    public void rewardedInterstitialRoundMovesPastAFailedUnitAndTheNextOneIsShown() throws Exception {
        restartWith("rewarded_interstitial_ids", "[[\" \", \"ri-ok\"]]");
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        int before = TestSupport.unityMessages().size();
        game.showRewardedInterstitialAds("hint");
        idle(1000);
        // The blank unit was tried once; the single yes callback expected below shows the round
        // then loaded and showed ri-ok.
        assertEquals(1, requests("ADMOB_REWARDED_INTERSTITIAL_AD", " "));
        List<String> heard = TestSupport.unityMessages();
        assertEquals(Arrays.asList("JobWorker.DoRewardedInterstitialCallBack: yes"), heard.subList(before, heard.size()));
    }

    @Test
    public void metricsPreloadTheUnloadedUnitWithTheLowestPriorityBelowTheLoadedOnes() throws Exception {
        restartWith("full_ids", "[[\"u-a\", \"u-b\", \"u-c\", \"u-d\"]]", "full_groups", "[[\"f-a\", \"f-b\"]]");
        idle(1000);
        storeMetrics("{\"adUnitId\": \"u-a\", \"ecpm\": 2.0, \"priority\": 5},"
                + " {\"adUnitId\": \"u-b\", \"ecpm\": 1.5, \"priority\": 4},"
                + " {\"adUnitId\": \"u-c\", \"ecpm\": 3.0, \"priority\": 3},"
                + " {\"adUnitId\": \"u-d\", \"ecpm\": 0.5, \"priority\": 7},"
                + " {\"adUnitId\": \"f-b\", \"ecpm\": 1.0, \"priority\": 9}");
        // u-a (5) is loaded; u-c (3) beats u-b (4), u-d (7) is worse. f-a has no metric to beat.
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(requests("ADMOB_FULL", "u-b"),
                requests("ADMOB_FULL", "u-c"), requests("ADMOB_FULL", "u-d")));
        assertEquals(1, requests("FB_FULL", "f-b"));
    }

    /**
     * Wraps the entries as {"ret": 1, "adUnits": [...]} under ad_unit_metrics, reloads the metrics
     * and idles 1 s so any preload they start has run before the caller counts.
     */
    private void storeMetrics(String priorities) {
        app.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).edit()
                .putString("ad_unit_metrics", "{\"ret\": 1, \"adUnits\": [" + priorities + "]}").commit();
        helper().reloadAdMetrics();
        idle(1000);
    }

    @Test
    public void facebookPreloadOfASlotTheRoundLoadedBeforeLetsTheNextPreloadRun() throws Exception {
        // With no AdMob full units only Facebook's round runs; min_request_interval 3 lets a unit
        // be requested again 3 s after its last request.
        restartWith("full_ids", "[]", "full_groups", "[[\"f-a\", \"f-b\", \"f-c\"]]",
                "ad_control", control("min_request_interval", 3));
        idle(1000);
        // The round loaded f-a; once it is shown, f-a was requested too recently and the round loads f-b.
        helper().showFullAd("level", shown -> { });
        idle(1000);
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(requests("FB_FULL", "f-a"),
                requests("FB_FULL", "f-b"), requests("FB_FULL", "f-c")));

        // That interval runs on the real clock, which idle does not advance, so the test sleeps
        // 3.1 s before f-a may be requested again.
        Thread.sleep(3100);
        // Lower priority wins: f-a (1) beats the loaded f-b (5), so f-a's count goes from 1 to 2.
        storeMetrics("{\"adUnitId\": \"f-a\", \"priority\": 1}, {\"adUnitId\": \"f-b\", \"priority\": 5},"
                + " {\"adUnitId\": \"f-c\", \"priority\": 2}");
        assertEquals(2, requests("FB_FULL", "f-a"));
        // Now f-c (0) beats the loaded f-a (1): a second preload still runs after the first and
        // requests f-c once.
        storeMetrics("{\"adUnitId\": \"f-a\", \"priority\": 1}, {\"adUnitId\": \"f-b\", \"priority\": 5},"
                + " {\"adUnitId\": \"f-c\", \"priority\": 0}");
        assertEquals(1, requests("FB_FULL", "f-c"));
    }

    @Test
    public void bannerDestroyedByTheGameIsLoadedAgainInANewView() throws Exception {
        // Both intervals at 0 so the same unit may be requested again right after the destroy.
        restartWith("banner_ids", "[[\"admob-banner-0\"]]", "ad_control", control("request_interval", 0, "min_request_interval", 0));
        idle(1000);
        AdMobManager admob = TestSupport.manager("adMobManager");
        View banner = admob.getBannerView();
        admob.onBannerViewRemoved(AdType.AdMobBanner, banner);
        admob.destroyBanner(AdType.AdMobBanner, banner);
        admob.loadBanner();
        FacebookAdManager facebook = TestSupport.manager("facebookAdManager");
        View facebookBanner = facebook.getBannerView();
        facebook.onBannerDetached(AdType.FacebookBanner, facebookBanner);
        facebook.destroyBanner(AdType.FacebookBanner, facebookBanner);
        facebook.loadNextBanner();
        idle(1000);
        View next = admob.getBannerView();
        assertNotNull(next);
        assertNotSame(banner, next);
        View facebookNext = facebook.getBannerView();
        assertNotNull(facebookNext);
        assertNotSame(facebookBanner, facebookNext);
    }

    @Test
    public void rewardedVideoAnsweredAfterAConfigReloadIsStillShown() throws Exception {
        // The server's config arrives while the first video request is unanswered.
        for (int i = 0; i < 1000 && requests("ADMOB_VIDEO", "admob-video-0") == 0; i++) {
            // Steps 1 ms at a time, at most 1000 times, until the first video request is logged,
            // so the reload below lands while that request is unanswered.
            idle(1);
        }
        helper().reloadConfig();
        idle(1000);
        AdMobManager admob = TestSupport.manager("adMobManager");
        assertTrue(admob.isRewardedVideoReady());
    }

    @Test
    public void admobNativeAdIsNotHandedOutAgainOnceClicked() throws Exception {
        idle(1000);
        AdMobManager admob = TestSupport.manager("adMobManager");
        View ad = admob.getNativeContainer(0, 0, 250, NativeStyle.StyleNull, false, "home");
        assertTrue(admob.isNativeReady(false));
        // A click on the call-to-action uses the ad up, so the manager must stop reporting it
        // ready.
        ad.findViewById(R.id.ads_plugin_native_ad_call_to_action).performClick();
        assertFalse(admob.isNativeReady(false));
    }

    @Test
    public void facebookSkipsAPlacementThatLoadedTooFrequentlyUntilItsCooldownHasPassed() throws Exception {
        // Taken before the restart, so f-a's record is still inside the 60 s cooldown when the
        // restart reads it.
        long now = System.currentTimeMillis();
        // Records as the manager stores them after error 1002: f-a just now, f-b 61 s ago (cooldown 60 s).
        app.getSharedPreferences("fb_sp", Context.MODE_PRIVATE).edit().putString("fb_load_too_frequently",
                "[{\"a\": \"f-a\", \"b\": \"FacebookFull\", \"c\": " + now + "},"
                        + " {\"a\": \"f-b\", \"b\": \"FacebookFull\", \"c\": " + (now - 61_000) + "}]").commit();
        // The restart's round reads these records: 61 s against the 60 s cooldown lets f-b through
        // while f-a is skipped.
        restartWith("full_ids", "[]", "full_groups", "[[\"f-a\", \"f-b\"]]");
        idle(1000);
        assertEquals(0, requests("FB_FULL", "f-a"));
        assertEquals(1, requests("FB_FULL", "f-b"));
    }

    @Test
    public void testModeReplacesUnitIdsAndTurningItOffPutsTheConfiguredOnesBack() {
        helper().setTestMode(true);
        // The local value replaces full_ids only while test mode is on; loadTestConfig applies it.
        helper().setLocalTestConfig("full_ids", "[[\"test-full\"]]");
        helper().loadTestConfig();
        assertEquals(Arrays.asList("test-full"), helper().getConfig().fullIds.get(0).ids);

        helper().setTestMode(false);
        helper().loadTestConfig();
        assertEquals(Arrays.asList("admob-full-0"), helper().getConfig().fullIds.get(0).ids);
    }
}
