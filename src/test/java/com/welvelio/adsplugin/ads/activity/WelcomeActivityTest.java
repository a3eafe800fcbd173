/*
 * Starts the welcome screen through the package's launch intent and checks its consent flow. Start
 * stores acceptance in the default preferences and opens MainActivity only once both the privacy
 * and terms boxes are ticked. A stored acceptance hides the consent block and opens the game when
 * the fade-in ends. Toasts and started intents are read from Robolectric's shadows, and the link
 * check calls the span's onClick directly.
 */
package com.welvelio.adsplugin.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.syvetia.blazers.MainActivity;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.TestSupport;
import com.welvelio.adsplugin.views.ClickableUrlSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The welcome and consent screen, launched as Android launches the app. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetApp();
    }

    private Activity launch() throws Exception {
        // Resolves the launcher activity from the manifest, so the test follows whichever activity
        // the app declares for launch.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private boolean accepted() {
        // Reads the key the welcome screen is expected to write; false when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("adsplugin_privacy_accepted", false);
    }

    @Test
    public void startWithABoxUntickedShowsItsToastAndStays() throws Exception {
        Activity welcome = launch();
        welcome.findViewById(R.id.start_btn).performClick();
        // ShadowToast counts every toast in the test: two after the first click with both boxes
        // unticked, then one more, the terms message, once only the privacy box is ticked.
        assertEquals(2, ShadowToast.shownToastCount());
        welcome.findViewById(R.id.privacy_check).performClick();
        welcome.findViewById(R.id.start_btn).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.adsplugin_agree_term), ShadowToast.getTextOfLatestToast());

        TestSupport.idle(1500);  // past the fade-in
        assertFalse(welcome.isFinishing());
        // Neither a finish nor a started activity after the fade-in: the unticked terms box keeps
        // the user on this screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(accepted());
    }

    @Test
    public void startWithBothTickedStoresAcceptanceAndOpensMain() throws Exception {
        Activity welcome = launch();
        welcome.findViewById(R.id.privacy_check).performClick();
        welcome.findViewById(R.id.term_check).performClick();
        welcome.findViewById(R.id.start_btn).performClick();

        assertTrue(accepted());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterLaunchGoesOnAfterTheFadeIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("adsplugin_privacy_accepted", true).commit();
        Activity welcome = launch();
        // A stored acceptance hides the consent block from the start.
        assertEquals(View.GONE, welcome.findViewById(R.id.privacy_rl).getVisibility());

        TestSupport.idle(1100);  // the fade-in's end opens the game
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void linkOpensInTheBrowserAndIsLogged() throws Exception {
        Activity welcome = launch();
        TextView text = welcome.findViewById(R.id.privacy_content);
        ClickableUrlSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableUrlSpan.class);
        // The consent text holds two link spans; the test clicks the second.
        assertEquals(2, links.length);
        links[1].onClick(text);

        // The click is expected to start an ACTION_VIEW intent whose data is the span's own URL,
        // and to log a click event.
        Intent browser = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(links[1].getURL(), browser.getDataString());
        assertTrue(TestSupport.messages("FirebaseAnalytics").contains(
                "logEvent ADSDK_广告 {label=点击Link, value=点击长文本PrivacyPolicy}"));
    }
}
