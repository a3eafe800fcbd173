/*
 * Checks how an install's referrer is turned into a stored source (the "install_source_campaign"
 * preference) and a Firebase user property. It covers two delivery paths: a broadcast with the
 * INSTALL_REFERRER action, and InstallReferrerHelper asking a Play Store referrer service that the
 * test registers through Robolectric's shadows. Both tests feed rows through assertClassifies,
 * which puts each row's referrer in the shared answer field that the delivery reads. Each test
 * ends by showing that a stored source stops any later delivery from changing it.
 */
package com.welvelio.adsplugin.ads.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.utils.InstallReferrerHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The install source from the INSTALL_REFERRER broadcast and from the Play referrer API. */
@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest {
    /**
     * URL-encoded referrer whose utm_source and utm_medium are both "(not set)"; both paths are
     * expected to store it as "Facebook".
     */
    private static final String FACEBOOK = "utm_source=(not%20set)&utm_medium=(not%20set)";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the stored source; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("ad_app_helper", 0);
    /**
     * Referrer the next delivery hands over; both broadcast() and the bound service read it, so it
     * must be set before deliver runs.
     */
    private String answer;

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    // Each row: referrer, stored source ("" = none), user property (null = none set).
    private void assertClassifies(String[][] rows, Runnable deliver) {
        for (String[] row : rows) {
            // Without this the keep-first rule would hold the first row's source, and every later
            // row would fail its check.
            prefs.edit().remove("install_source_campaign").commit();
            // The log list grows across rows, so only lines after this count are checked;
            // otherwise an earlier row's property would match.
            int before = TestSupport.messages("FirebaseAnalytics").size();
            answer = row[0];
            deliver.run();
            TestSupport.idle(100);
            // The referrer is the failure message, so a failing row names itself; "" means nothing
            // stored.
            assertEquals(row[0], row[1], prefs.getString("install_source_campaign", ""));
            List<String> lines = TestSupport.messages("FirebaseAnalytics");
            lines = lines.subList(before, lines.size());
            // A null row[2] expects no such line; for "campaigntype=s&campaignid=42" the expected
            // line is "setUserProperty install_source=source=adwords;campaignId=42".
            assertEquals(row[0], row[2] != null, lines.contains("setUserProperty install_source=" + row[2]));
        }
    }

    private void broadcast() {
        // A null answer sends the extra with no value, which the first test expects to be
        // classified as organic.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", answer));
    }

    @Test
    public void broadcastClassifiesOnceAndReloadsConfig() {
        app.getSharedPreferences("ourdefault_game_config", 0).edit().putString("t3_key", "on").commit();
        // The value was written straight to the prefs file, so the helper still returns the
        // default until something reloads its config.
        assertEquals("off", AdAppHelper.getInstance(null).getCustomCtrlValue("t3_key", "off"));
        // On this path a Play organic utm referrer stores nothing and sets no property, while a
        // missing referrer counts as organic.
        assertClassifies(new String[][]{
                {FACEBOOK, "Facebook", "source=facebook"},
                {"http://a.com/game", "recommend", "source=recommend"},
                {"campaigntype=s&campaignid=42", "42", "source=adwords;campaignId=42"},
                {"utm_source=google-play&utm_medium=organic", "", null},
                {null, "organic", "source=organic"}}, this::broadcast);
        // Now "on": classification made the helper reload the config it had cached.
        assertEquals("on", AdAppHelper.getInstance(null).getCustomCtrlValue("t3_key", "off"));

        // The stored source is kept: a later broadcast changes nothing.
        answer = "campaignid=7";
        broadcast();
        TestSupport.idle(100);
        assertEquals("organic", prefs.getString("install_source_campaign", ""));
    }

    // The Play Store's referrer service, as the 1.1.2 client finds and binds it.
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        ServiceInfo service = new ServiceInfo();
        service.packageName = store.packageName;
        service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        service.applicationInfo = store.applicationInfo;
        store.services = new ServiceInfo[]{service};
        // Lets a package manager lookup find the store and its service.
        shadowOf(app.getPackageManager()).installPackage(store);
        // Binding to this component yields a stub whose a() answers the "install_referrer" key
        // with answer, or throws RemoteException for "fail".
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(store.packageName, service.name),
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle a(Bundle request) throws RemoteException {
                        if ("fail".equals(answer)) {
                            throw new RemoteException("fail");
                        }
                        Bundle details = new Bundle();
                        details.putString("install_referrer", answer);
                        return details;
                    }
                });
        // Makes onServiceConnected run inside bindService instead of being posted to the looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    @Test
    public void referrerApiClassifiesOnceAndReportsFailures() {
        // At start-up the plug-in found no Play Store: reported, nothing stored.
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains("logEvent ADSDK_REFER_ERROR {label=error, value=play_not_support}"));
        assertEquals("", prefs.getString("install_source_campaign", ""));

        installPlayStore();
        // A new helper each run, so only the preferences carry state between rows.
        Runnable fetch = () -> new InstallReferrerHelper(app).fetchInstallReferrer();
        // "fail" and the unrecognised "foo=bar" store nothing but are logged (checked below);
        // unlike the broadcast, the Play organic utm referrer and an empty one both store
        // "organic".
        assertClassifies(new String[][]{
                {"fail", "", null},
                {"foo=bar", "", null},
                {FACEBOOK, "Facebook", "source=facebook"},
                {"http://a.com/game", "recommend", "source=recommend"},
                {"campaignid=42", "42", "source=adwords;campaignId=42"},
                {"utm_source=google-play&utm_medium=organic", "organic", "source=organic"},
                {"", "organic", "source=organic"}}, fetch);
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains("logEvent ADSDK_REFER_ERROR {label=error, value=remote_error}"));
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains("logEvent install {label=referrer, value=foo=bar}"));

        // The stored source is kept: a later start does not ask again.
        answer = FACEBOOK;
        fetch.run();
        assertEquals("organic", prefs.getString("install_source_campaign", ""));
    }
}
