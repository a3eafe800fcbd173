/*
 * Robolectric tests of MainActivity's calls outside the ads: notification extras from a launch or
 * a new intent, analytics events and the debug-log switch, image sharing behind the storage
 * permission, the Play Store page and the installed-package check. Each test starts the activity
 * through setup(). It reads what the game heard from TestSupport.unityMessages and what was
 * started from Robolectric's shadows. tearDown resets the app after every test.
 */
package com.syvetia.blazers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;
import com.welvelio.adsplugin.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** What the game's calls into MainActivity give back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * shared() asks for this permission, and the last sharing test grants it so that no request is
     * made.
     */
    private static final String PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    // The system's permission screen, started for result by requestPermissions.
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * The application whose started services, granted permissions and installed packages the
     * shadows inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the launch
        // intent is handled before the test checks anything.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    // A notification's extras reach the game and its push message is forwarded.
    @Test
    public void noticeExtrasReachGameAndPushMessageIsForwarded() {
        start(new Intent().putExtra("target", "daily").putExtra("dailyCollection", "gift")
                .putExtra("google.message_id", "m1"));

        assertTrue(TestSupport.unityMessages().contains("DesignColorStyle.setNoticeTarget: daily"));
        assertTrue(TestSupport.unityMessages().contains("DesignColorStyle.setNoticeDaily: gift"));
        // The forward is the next service the app started after launch.
        Intent forward = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forward.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forward.getAction());
        assertEquals("m1", forward.getStringExtra("google.message_id"));
    }

    // Notification extras on a running game: empty extras are not sent, a message_id alone is not forwarded.
    @Test
    public void emptyExtrasAndPlainMessageIdAreIgnored() {
        ActivityController<MainActivity> game = start(new Intent());
        // Counted after launch, so only messages caused by the new intents are compared.
        int before = TestSupport.unityMessages().size();

        game.newIntent(new Intent().putExtra("target", "").putExtra("message_id", "m2"));
        assertEquals(before, TestSupport.unityMessages().size());
        assertNull(shadowOf(app).getNextStartedService());

        game.newIntent(new Intent().putExtra("dailyCollection", "coins"));
        assertTrue(TestSupport.unityMessages().contains("DesignColorStyle.setNoticeDaily: coins"));
    }

    // Events reach Firebase Analytics; Utils.Log prints only while the switch is on.
    @Test
    public void eventsReachAnalyticsAndLogSwitchGatesDebugLog() {
        MainActivity game = start(new Intent()).get();
        game.logEvent("level_end", "level", "7");
        game.logEvent("menu_open", "settings");
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains("logEvent level_end {label=level, value=7}"));
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains("logEvent menu_open {label=settings}"));

        // The switch goes off, on, off, and only the call made while it is on logs under
        // ConfigContent, hence exactly one entry.
        for (boolean on : new boolean[]{false, true, false}) {
            game.logSwitch(on);
            game.ReturnConfigString("t3_key", "x");
        }
        assertEquals(1, ShadowLog.getLogsForTag("ConfigContent").size());
    }

    // Sharing: permission asked, then an ACTION_SEND with the image; the game hears "success".
    @Test
    public void shareAsksPermissionSendsImageAndReportsSuccess() {
        MainActivity game = start(new Intent()).get();
        ShadowActivity shadow = shadowOf(game);
        game.shared("/sdcard/shot.png");

        // The storage permission sits second in the request's permission array.
        assertEquals(PERMISSION, shadow.getLastRequestedPermission().requestedPermissions[1]);
        assertEquals(REQUEST, shadow.getNextStartedActivityForResult().intent.getAction());
        // -1 is PackageManager.PERMISSION_DENIED, yet the share still follows. The empty answer of
        // a cancelled request below shares nothing.
        game.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{-1});
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), share.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", share.intent.getType());

        // Even a cancelled share result makes the game hear "success".
        shadow.receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.unityMessages().contains("GameControl.shareFinish: success"));
    }

    // Sharing: a cancelled request shares nothing; with the permission held nothing is asked.
    @Test
    public void shareRespectsCancelledRequestAndGrantedPermission() {
        MainActivity game = start(new Intent()).get();
        game.shared("/sdcard/a.png");
        assertEquals(REQUEST, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        // Empty permission and result arrays are what a cancelled request delivers.
        game.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // Held permission: the next started screen is the share itself.
        shadowOf(app).grantPermissions(PERMISSION);
        game.shared("/sdcard/b.png");
        assertEquals(Uri.fromFile(new File("/sdcard/b.png")),
                shadowOf(game).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // The store page opens in the Play Store app; the package check sees installed packages.
    // quitSelf is not called: it ends the JVM (System.exit).
    @Test
    public void storePageIntentAndPackageCheck() {
        MainActivity game = start(new Intent()).get();
        game.startGooglePlay();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The URL is the store details page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // The check is made both before and after installing, so it must follow the package list
        // in both directions.
        assertFalse(game.checkIphonePackageName("com.example.cards"));
        PackageInfo cards = new PackageInfo();
        cards.packageName = "com.example.cards";
        shadowOf(app.getPackageManager()).installPackage(cards);
        assertTrue(game.checkIphonePackageName("com.example.cards"));
    }
}
