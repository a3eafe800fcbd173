package com.welvelio.adsplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvetia.blazers.Firebase;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.update.UpdateScheduler;
import com.welvelio.adsplugin.download.DownloadManager;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared by the tests. Robolectric keeps static fields between tests, so resetApp() ends the
 * update thread and clears the app's singletons after each test: the next test's Application
 * then sets the plug-in going afresh, as a new process would.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetApp() throws Exception {
        Thread updater = (Thread) field(UpdateScheduler.class, "updateThread").get(null);
        // An interrupt that lands during the updater's network pass can be lost: repeat it until
        // the thread, back in its sleep, ends.
        for (int i = 0; updater != null && updater.isAlive() && i < 300; i++) {
            updater.interrupt();
            updater.join(100);
        }
        field(UpdateScheduler.class, "updateThread").set(null, null);
        field(AdAppHelper.class, "instance").set(null, null);
        field(Firebase.class, "instance").set(null, null);
        field(FirebaseAnalytics.class, "instance").set(null, null);
        field(DownloadManager.class, "instance").set(null, null);
    }

    /** The plug-in's own ad manager by its field name in the hub, which keeps it private. */
    @SuppressWarnings("unchecked")
    public static <T> T manager(String name) throws Exception {
        return (T) field(AdAppHelper.class, name).get(AdAppHelper.getInstance(null));
    }

    /** Runs the main looper's tasks that fall due within the given time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every UnitySendMessage so far, as "Object.method: message". */
    public static List<String> unityMessages() {
        return messages("Unity");
    }

    /** Every line the stand-in with this log tag wrote so far. */
    public static List<String> messages(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
