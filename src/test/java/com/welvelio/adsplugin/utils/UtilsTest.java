/*
 * Covers three helpers against the Robolectric app: PrefsUtils's per-day entry count,
 * ServiceUtils's queuing of a service start made from the application context until the game
 * activity resumes, and ImageLoaderHelper's one-time set-up.
 */
package com.welvelio.adsplugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;

import com.google.firebase.messaging.MessageForwardingService;
import com.syvetia.blazers.MainActivity;
import com.welvelio.adsplugin.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Entry counts, deferred service starts and the image loader. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void entriesAreCountedPerDayAndANewDayResets() {
        // The Application counted this start.
        assertEquals(1, PrefsUtils.getCurrentEnterCount());
        PrefsUtils.updateEnterStats();
        assertEquals(2, PrefsUtils.getCurrentEnterCount());

        // A hot-start count of 4 and a far-past date make the next update see a new day, so the
        // count restarts at 1 and hot starts at 0.
        PrefsUtils.setIntPref("current_hot_start", 4);
        PrefsUtils.setStringPref("last_enter_date", "20000101");
        PrefsUtils.updateEnterStats();
        assertEquals(1, PrefsUtils.getCurrentEnterCount());
        assertEquals(0, PrefsUtils.getIntPref("current_hot_start", -1));
    }

    @Test
    public void backgroundServiceStartIsDeferredUntilTheGameResumes() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(app, MessageForwardingService.class);

        // Started at once when given the running activity.
        ServiceUtils.startService(game.get(), intent);
        assertSame(intent, shadowOf(app).getNextStartedService());
        // The same start through the application context is held back: nothing started yet.
        ServiceUtils.startService(app, intent);
        assertNull(shadowOf(app).getNextStartedService());

        // The resume releases the held start, and only once: a second pause and resume start
        // nothing.
        game.pause().resume();
        assertSame(intent, shadowOf(app).getNextStartedService());
        game.pause().resume();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void imageLoaderIsSetUpOnce() {
        a.a.a.b.d loader = ImageLoaderHelper.getImageLoader(app);
        a.a.a.b.e config = loader.configuration;
        assertTrue(loader.d());
        // The first call configures the loader with the application itself as its context.
        assertSame(app, config.context);
        // A second call with a different Context returns the same loader and leaves its
        // configuration as it was.
        assertSame(loader, ImageLoaderHelper.getImageLoader(new ContextWrapper(app)));
        assertSame(config, loader.configuration);
    }
}
