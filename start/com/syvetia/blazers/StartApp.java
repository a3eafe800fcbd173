/*
 * Walks through one run of the app under Robolectric and prints what happens, asserting nothing.
 * It uses the activity intents recorded by Robolectric's shadows to follow the app from screen to
 * screen, and after each MainActivity call, step() advances the main looper by one second before
 * printing. Each step() prints only the log entries it has not printed yet, so every call's
 * messages appear once, under that call's heading.
 */
package com.syvetia.blazers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvelio.adsplugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app under Robolectric, its host, and plays the Unity game's part: launches the
 * launcher activity as Android does, accepts the terms, goes on to MainActivity, calls its public
 * methods the way the game's scripts do and prints each UnitySendMessage that comes back.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Count of "Unity" log entries already printed; the log list keeps growing over the run, so
     * each step starts from here.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Requires the manifest to declare a launcher activity; without one, the next line fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        // The class is loaded from the intent's component name, so the run follows whatever the
        // manifest declares; setup() takes it through create, start and resume.
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Both boxes are ticked before start is pressed; the next line expects start to have
        // opened an activity.
        welcome.findViewById(R.id.privacy_check).performClick();
        welcome.findViewById(R.id.term_check).performClick();
        welcome.findViewById(R.id.start_btn).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("Start pressed, opens: " + next.getComponent().getClassName());

        // Built from the intent the start button fired, plus the target extra.
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next.putExtra("target", "daily")).setup().get();
        step("onCreate with extra target=daily");
        game.showBanner();
        step("showBanner()");
        game.showFullScreenGameover("gameover");
        step("showFullScreenGameover(\"gameover\")");
        game.showFullScreen("menu");
        step("showFullScreen(\"menu\")");
        System.out.println("isVideoReady() = " + game.isVideoReady());
        game.showVideoAds("coins");
        step("showVideoAds(\"coins\")");
        System.out.println("isRewardedInterstitialReady() = " + game.isRewardedInterstitialReady());
        game.showRewardedInterstitialAds("hint");
        step("showRewardedInterstitialAds(\"hint\")");
        System.out.println("isOpenAdLoaded() = " + game.isOpenAdLoaded());
        game.showOpenAd("resume");
        step("showOpenAd(\"resume\")");
        System.out.println("getAdControlParams(\"1\") = " + game.getAdControlParams("1"));
        System.out.println("ReturnConfigInt(\"cold_loading\", \"10\") = " + game.ReturnConfigInt("cold_loading", "10"));
        game.shared("/sdcard/screenshot.png");
        step("shared(\"/sdcard/screenshot.png\")");
        // Grant result 0 is PERMISSION_GRANTED; the activity is expected to answer by starting the
        // share screen for a result, read next.
        game.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        Intent share = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("share intent: " + share.getAction() + " " + share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Returns RESULT_OK with no data, as if the share screen had closed.
        shadowOf(game).receiveResult(share, Activity.RESULT_OK, null);
        step("share screen returned");
    }

    // Lets the main looper run for a second, then prints the game's new messages.
    private void step(String call) {
        // Advances the looper's clock, so messages posted with delays under a second also run
        // before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("> " + call);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; printed < logs.size(); printed++) {
            System.out.println("    UnitySendMessage " + logs.get(printed).msg);
        }
    }
}
