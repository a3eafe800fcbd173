/*
 * Checks UpdatePrompt's two answers, notification and dialog, against an UpdateConfig whose limits
 * each test changes in place. setUp fills the config and calls resetIfNewUpdate to start the
 * tracking state. Tests then record shows or backdate stored times in the update_config
 * preferences, and read both answers through assertPrompts. The backdating works only while these
 * key names match the ones UpdatePrompt reads.
 */
package com.welvelio.adsplugin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Whether to prompt for an update now, by the update config's limits. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences state = app.getSharedPreferences("update_config", 0);
    private final AdConfig.UpdateConfig uc = new AdConfig.UpdateConfig();

    @Before
    public void setUp() {
        uc.updateId = 1;
        uc.enable = 1;
        uc.notificationDailyLimit = 2;
        uc.dialogDailyLimit = 1;
        uc.dialogIntervalSeconds = 3600;
        uc.durationDays = 3;
        uc.notificationMaxShowCount = 2;
        uc.dialogMaxShowCount = 5;
        UpdatePrompt.resetIfNewUpdate(app, uc);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    private void assertPrompts(boolean notification, boolean dialog) {
        assertEquals(notification, UpdatePrompt.shouldShowNotification(app, uc));
        assertEquals(dialog, UpdatePrompt.shouldShowDialog(app, uc));
    }

    @Test
    public void dailyLimitsAndIntervalsAreCountedPerKind() {
        // With notification limit 2 and dialog limit 1, one dialog ends dialogs for the day and
        // two notifications end notifications.
        assertPrompts(true, true);
        UpdatePrompt.recordDialogShown(app);
        assertPrompts(true, false);
        UpdatePrompt.recordNotificationShown(app);
        assertPrompts(true, false);
        UpdatePrompt.recordNotificationShown(app);
        assertPrompts(false, false);

        // Under a higher daily limit the dialog still waits for its interval.
        uc.dialogDailyLimit = 2;
        assertPrompts(false, false);
        // Backdating the last dialog by 3601 s passes the 3600 s interval, so the raised limit of
        // 2 allows a second dialog.
        state.edit().putLong("last_dialog_time", System.currentTimeMillis() - 3_601_000).commit();
        assertPrompts(false, true);
    }

    @Test
    public void newDayOrNewUpdateClearsTheCounts() {
        UpdatePrompt.recordNotificationShown(app);
        UpdatePrompt.recordNotificationShown(app);
        UpdatePrompt.recordDialogShown(app);
        // Same update and same day: the counts stay, so both answers stay false.
        UpdatePrompt.resetIfNewUpdate(app, uc);
        assertPrompts(false, false);

        // An old last_date makes the next reset treat it as a new day and clear the counts.
        state.edit().putString("last_date", "20000101").commit();
        UpdatePrompt.resetIfNewUpdate(app, uc);
        assertPrompts(true, true);

        UpdatePrompt.recordNotificationShown(app);
        UpdatePrompt.recordNotificationShown(app);
        // A new updateId clears the counts within the same day too.
        uc.updateId = 2;
        UpdatePrompt.resetIfNewUpdate(app, uc);
        assertPrompts(true, true);
    }

    @Test
    public void switchStartHourDurationAndAdCountStopPrompts() {
        uc.enable = 0;
        assertPrompts(false, false);
        uc.enable = 1;
        // A startHour of 24 is never reached, so both answers are false.
        uc.startHour = 24;
        assertPrompts(false, false);
        uc.startHour = 0;

        // Starting 4 days ago exceeds durationDays 3; raising it to 5 brings both prompts back.
        state.edit().putLong("update_start_time", System.currentTimeMillis() - 4 * 24 * 3600_000L).commit();
        assertPrompts(false, false);
        uc.durationDays = 5;
        assertPrompts(true, true);

        // Full-screen ads shown count against each kind's own maximum.
        PrefsUtils.incrementTotalFullAdCount();
        PrefsUtils.incrementTotalFullAdCount();
        assertPrompts(false, true);
    }
}
