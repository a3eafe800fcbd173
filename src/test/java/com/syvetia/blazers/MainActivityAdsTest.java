/*
 * Robolectric tests that drive MainActivity's ad calls as the game does and compare the messages
 * the game hears, as collected by TestSupport.unityMessages. Config is written straight into the
 * ourdefault_game_config preferences. restartWith makes a fresh plug-in read that config, while
 * serverSends reloads it on the running one. heard() runs a call, lets 1000 ms pass through idle
 * and returns only the messages that arrived meanwhile. tearDown resets the app after every test,
 * because tests store config and restart the plug-in.
 */
package com.syvetia.blazers;

import static com.welvelio.adsplugin.TestSupport.idle;
import static com.welvelio.adsplugin.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.ads.AdAppHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/** The game's ad calls on MainActivity and what the game hears back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    /** Stores config values as ConfigUpdater does (every value a string). */
    public static void storeConfig(String... keysAndValues) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit();
        // Pairs are read two at a time: ("resume_ad", "0") stores resume_ad = "0". An odd count
        // throws at the last, unpaired key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // commit is synchronous, so the values are written before the plug-in reads them.
        editor.commit();
    }

    /** Stores the config values and starts the plug-in afresh with them, as the next launch does. */
    public static void restartWith(String... keysAndValues) throws Exception {
        storeConfig(keysAndValues);
        // The reset comes before getInstance, so the new plug-in reads the stored values as it
        // starts.
        TestSupport.resetApp();
        AdAppHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Stores the config values and reloads them, as ConfigUpdater does when they changed. */
    private static void serverSends(String... keysAndValues) {
        storeConfig(keysAndValues);
        AdAppHelper.getInstance(null).reloadConfig();
    }

    private static MainActivity startGame() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the ads a second to load before the test asks for them.
        idle(1000);
        return game;
    }

    /** Runs the game's call, lets the ads answer and returns what the game heard meanwhile. */
    private static List<String> heard(Runnable call) {
        // Only messages after this count, which leaves out those sent at startup.
        int before = unityMessages().size();
        call.run();
        idle(1000);
        List<String> all = unityMessages();
        return all.subList(before, all.size());
    }

    @Test
    public void bannerIsShownOverTheGameWithItsHeightShareAndCanBeHiddenAndShownAgain() {
        MainActivity game = startGame();
        List<String> heard = heard(game::showBanner);

        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The banner bar is taken to be the last child of the decor view.
        ViewGroup bar = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(1, bar.getChildCount());
        // The share is bar height over screen height, the float the callback reports after "yes;".
        // Example: 150 px on a 1920 px screen gives 0.078125.
        float share = bar.getLayoutParams().height * 1.0f / game.getResources().getDisplayMetrics().heightPixels;
        assertEquals(Arrays.asList("JobWorker.DoBannerCallback: yes;" + share), heard);
        assertTrue(share > 0);

        game.hideBanner();
        assertEquals(View.GONE, bar.getVisibility());
        game.visibilityBanner();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void interstitialAnswersTrueAfterItWasShownAndShowFullScreenAnswersAtOnce() {
        MainActivity game = startGame();
        // The game hears true once the interstitial was shown, and analytics records the show for
        // the gameover slot.
        assertEquals(Arrays.asList("JobWorker.DoCallBack: true"), heard(() -> game.showFullScreenGameover("gameover")));
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains(
                "logEvent ADSDK_广告位_FULL {label=显示_gameover, value=admob-full-0}"));

        // Checked without heard(): the answer is already there with no time allowed to pass.
        int before = unityMessages().size();
        game.showFullScreen("menu");
        assertEquals(Arrays.asList("JobWorker.DoCallBack: true"), unityMessages().subList(before, unityMessages().size()));
    }

    @Test
    public void rewardedVideoAnswersYesOnReward() {
        MainActivity game = startGame();
        assertTrue(game.isVideoReady());
        assertEquals(Arrays.asList("JobWorker.DoVideoCallBack: yes"), heard(() -> game.showVideoAds("coins")));
    }

    @Test
    public void rewardedInterstitialAnswersYesOnReward() {
        MainActivity game = startGame();
        assertTrue(game.isRewardedInterstitialReady());
        assertEquals(Arrays.asList("JobWorker.DoRewardedInterstitialCallBack: yes"),
                heard(() -> game.showRewardedInterstitialAds("hint")));
    }

    @Test
    public void openAdAnswersTrueAfterItWasShown() {
        MainActivity game = startGame();
        assertTrue(game.isOpenAdLoaded());
        assertEquals(Arrays.asList("OpenAdUnity.OpenAdCallback: true"), heard(() -> game.showOpenAd("resume")));
    }

    @Test
    public void withEveryFormatSwitchedOffTheGameHearsNoForEachAd() throws Exception {
        // An empty ad_switches object turns every format off.
        restartWith("ad_switches", "{}");
        MainActivity game = startGame();

        List<String> banner = heard(game::showBanner);
        assertEquals(1, banner.size());
        // The banner answer still carries a share after "no;", so only its start is compared.
        assertTrue(banner.get(0), banner.get(0).startsWith("JobWorker.DoBannerCallback: no;"));
        assertEquals(Arrays.asList("JobWorker.DoCallBack: false"), heard(() -> game.showFullScreenGameover("gameover")));
        assertFalse(game.isVideoReady());
        assertEquals(Arrays.asList("JobWorker.DoVideoCallBack: no"), heard(() -> game.showVideoAds("coins")));
        assertFalse(game.isRewardedInterstitialReady());
        assertEquals(Arrays.asList("JobWorker.DoRewardedInterstitialCallBack: no"),
                heard(() -> game.showRewardedInterstitialAds("hint")));
        assertFalse(game.isOpenAdLoaded());
        assertEquals(Arrays.asList("OpenAdUnity.OpenAdCallback: false"), heard(() -> game.showOpenAd("resume")));
    }

    @Test
    public void facebookServesInterstitialAndVideoWhenAdMobHasNone() throws Exception {
        // Empty AdMob full and video unit lists leave Facebook to serve both.
        restartWith("full_ids", "[]", "video_ids", "[]");
        MainActivity game = startGame();

        assertEquals(Arrays.asList("JobWorker.DoCallBack: true"), heard(() -> game.showFullScreenGameover("gameover")));
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains(
                "logEvent ADSDK_广告位_FULL {label=显示_gameover, value=fb-full-0}"));
        assertTrue(game.isVideoReady());
        assertEquals(Arrays.asList("JobWorker.DoVideoCallBack: yes"), heard(() -> game.showVideoAds("coins")));
    }

    @Test
    public void pausePanelIsAskedForOnPauseOrHidden500msAfterResumeWhenResumeAdsAreOff() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Before any resume_ad value is stored, pausing asks for the pause panel with 1 and
        // resuming sends nothing.
        assertEquals(Arrays.asList("OpenAdUnity.ShowPausePanel: 1"), heard(controller::pause));
        assertEquals(Arrays.asList(), heard(controller::resume));

        // With resume_ad at 0, pausing sends nothing and resuming sends 0 only after 500 ms:
        // nothing at 499 ms, the message at 500.
        serverSends("resume_ad", "0");
        assertEquals(Arrays.asList(), heard(controller::pause));
        int before = unityMessages().size();
        controller.resume();
        idle(499);
        assertEquals(before, unityMessages().size());
        idle(1);
        assertEquals(Arrays.asList("OpenAdUnity.ShowPausePanel: 0"), unityMessages().subList(before, unityMessages().size()));
    }

    @Test
    public void configValuesReachTheGameWithDefaultsForTheRest() throws Exception {
        MainActivity game = startGame();
        serverSends("cold_loading", "7", "ad_exit", "1", "ad_new_game", "2", "greeting", "hi");

        // cold_loading comes back as 7 from the stored "7". "farewell" was never stored, so its
        // default "hello" comes back.
        assertEquals(7, game.ReturnConfigInt("cold_loading", "10"));
        assertEquals("hi", game.ReturnConfigString("greeting", "hello"));
        assertEquals("hello", game.ReturnConfigString("farewell", "hello"));
        // In the params, ad_exit "1" reads as exit true and ad_new_game "2" as newGame false. Keys
        // never stored take defaults, such as replay true and hotLoading 3.
        JSONObject params = new JSONObject(game.getAdControlParams("1"));
        assertTrue(params.getBoolean("exit"));
        assertFalse(params.getBoolean("newGame"));
        assertTrue(params.getBoolean("replay"));
        assertEquals(7, params.getInt("coldLoading"));
        assertEquals(3, params.getInt("hotLoading"));

        // A hot_loading value that is not a number makes the whole params answer an empty string.
        serverSends("hot_loading", "soon");
        assertEquals("", game.getAdControlParams("1"));
    }

    @Test
    public void testModeAppliesTheLocalTestConfigAndRestoresTheServerValueWhenOff() {
        MainActivity game = startGame();
        serverSends("recommend_ctrl", "{exe=0}");

        // Test mode swaps in a local recommend_ctrl value. Switching it off brings back the stored
        // "{exe=0}".
        game.testDevelper(true);
        assertTrue(game.ReturnConfigString("recommend_ctrl", "none").startsWith("{exe=1},{home_count=1},{home_ad1=1|"));
        game.testDevelper(false);
        assertEquals("{exe=0}", game.ReturnConfigString("recommend_ctrl", "none"));
    }
}
