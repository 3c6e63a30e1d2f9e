/*
 * Drives SettingActivity under Robolectric against a StubServer started signed out for each test,
 * signing in through AppDriver.openHome and opening settings from the home menu. Settings rows are
 * reached by their position in the settings_menu list through open(), and confirmation dialogs are
 * answered through answer(); both idle the main looper so that the next screen is in place before
 * the test looks it up. Each feature is checked on the server's user record, in prefs and on
 * screen, and changes that hinge on the backend are shown to apply only after its answer.
 * synchronized (server) blocks hold back the backend's reply until the screen has been left. The
 * default Locale is saved and restored around each test.
 */
package com.meltedor.android.activities;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.prefs;
import static com.meltedor.android.AppDriver.screenText;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.StubServer;
import backend.User;

/** Settings, logout, and managing or cancelling the subscription on SettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String NUMBER = "923456783";
    /**
     * Positions of the rows in the settings list. Each value must match the list's order, since
     * open() clicks whatever row is bound at that adapter position.
     */
    private static final int NOTIFICATION = 0, LANGUAGE = 1, SUBSCRIPTION = 3, REPORT = 4, HELP = 5, LOGOUT = 8;
    private StubServer server;
    private Locale locale;

    @Before
    public void setUp() {
        // Stored so that tearDown can put the default Locale back, and a test that switches
        // language does not change the locale seen by the next test.
        locale = Locale.getDefault();
        server = AppDriver.startSignedOut();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
        Locale.setDefault(locale);
    }

    /** Signs in, skips to home, makes the user paid (test code) when asked and opens the settings. */
    private SettingActivity openSettings(boolean paid) {
        HomeActivity home = AppDriver.openHome(server, NUMBER);
        if (paid) {
            ProfileTest.makePaid(user());
        }
        home.findViewById(R.id.menu_settings).performClick();
        return follow(home, SettingActivity.class);
    }

    /**
     * Scrolls the list, waits for the row's view holder to be bound, clicks it and idles the main
     * looper, so the sub-screen that the row opens is showing when this returns.
     */
    private static void open(SettingActivity settings, int row) {
        RecyclerView list = settings.findViewById(R.id.settings_menu);
        list.scrollToPosition(row);
        waitUntil("setting row " + row, () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the given button of the most recent alert dialog, then idles the main looper so the
     * click's handler has run before the test continues.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private User user() {
        return server.users.values().iterator().next();
    }

    /**
     * Notifications off, a problem report (refused without a reason or under 20 characters) and the
     * help page, each from the backend or sent to it.
     */
    @Test
    public void settingsReachTheBackend() {
        SettingActivity settings = openSettings(false);
        // Notifications start enabled for a new sign-in, so switching them off below is a real
        // change.
        assertTrue(prefs().getBoolean("is_notification_enable"));
        open(settings, NOTIFICATION);
        ((Switch) settings.findViewById(R.id.push_noification_switch)).setChecked(false);
        synchronized (server) {
            // The backend answers only once the screen has gone (its exit animation over).
            settings.onBackPressed();
            // One second of simulated time on the main looper lets the exit animation end while
            // the server is still held back.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        waitUntil("notifications off", () -> !prefs().getBoolean("is_notification_enable"));
        // The backend stores the switch as "0" once the screen has been left.
        assertEquals("0", user().pushNotifyEnabled);

        open(settings, REPORT);
        ShadowToast.reset();
        settings.findViewById(R.id.submit_btn).performClick();
        assertEquals(settings.getString(R.string.select_problem_error), ShadowToast.getTextOfLatestToast());
        ListView reasons = settings.findViewById(R.id.lv_report);
        // Picking the reason at list position 1 is what reaches the backend as report_id "2".
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        ((EditText) settings.findViewById(R.id.problem_desc)).setText("  too short  ");
        settings.findViewById(R.id.submit_btn).performClick();
        assertEquals(settings.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
        assertTrue(user().feedback.isEmpty());
        ((EditText) settings.findViewById(R.id.problem_desc)).setText("The lyrics of this song are wrong");
        settings.findViewById(R.id.submit_btn).performClick();
        waitUntil("the report sent", () -> !user().feedback.isEmpty());
        assertEquals("2", user().feedback.get(0).get("report_id"));
        assertEquals("The lyrics of this song are wrong", user().feedback.get(0).get("feedback_message"));
        // After the report is accepted, the screen goes back to the settings list, and the
        // thank-you toast comes from the backend's answer.
        waitUntil("back at the list", () -> settings.findViewById(R.id.settings_menu) != null);
        assertEquals("Thank you, we received your report", ShadowToast.getTextOfLatestToast());

        open(settings, HELP);
        WebView page = settings.findViewById(R.id.webview);
        // The help page is loaded from the server's "page/help" URL.
        assertEquals(server.url() + "page/help", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A new language is sent to the backend and restarts the app, whose own texts then follow it:
     * the home, settings and login screens in Portuguese, and in English again once it is chosen.
     */
    @Test
    public void theChosenLanguageTranslatesTheApp() {
        SettingActivity settings = openSettings(false);
        open(settings, LANGUAGE);
        // The language buttons use the language ids as their view ids: id 2 is Portuguese, saved
        // as langId "2" with code "pt", and id 1 is English.
        RadioButton portuguese = settings.findViewById(2);
        assertEquals("Português", portuguese.getText().toString());
        portuguese.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the language saved", () -> "2".equals(prefs().getString("langId")));
        assertEquals("pt", prefs().getString("langCode"));
        assertEquals("2", user().langId);
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes to the splash screen with FLAG_ACTIVITY_CLEAR_TASK, and settings
        // finishes.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());

        HomeActivity home = restartToHome(restart);
        waitUntil("the home rows", () -> screenText(home).contains("Beach Party"));
        String text = screenText(home);
        assertTrue(text, text.contains("Música\n") && text.contains("Explorar\n") && text.contains("Mais\n"));
        home.findViewById(R.id.menu_settings).performClick();
        SettingActivity definicoes = follow(home, SettingActivity.class);
        assertTrue(screenText(definicoes), screenText(definicoes).contains("Idioma\n"));
        // A login screen built from scratch after the restart also shows Portuguese texts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil("the login texts", () -> screenText(login).contains("Bem-vindo\n"));

        open(definicoes, LANGUAGE);
        ((RadioButton) definicoes.findViewById(1)).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil("English saved", () -> "1".equals(prefs().getString("langId")));
        // Choosing English restarts the app the same way, and the new home shows English labels
        // again.
        HomeActivity english = restartToHome(shadowOf(definicoes).getNextStartedActivity());
        assertTrue(screenText(english), screenText(english).contains("Music\n") && screenText(english).contains("Explore\n"));
    }

    /** Follows the restart through the splash and the subscription offer (skipped) to home. */
    private static HomeActivity restartToHome(Intent restart) {
        // The user is unpaid, so the splash leads to the subscription offer; skipping it then
        // leads on to home.
        SubscriptionActivity subscription = follow(Robolectric.buildActivity(SplashActivity.class, restart).setup().get(),
                SubscriptionActivity.class);
        subscription.findViewById(R.id.skip_btn).performClick();
        return follow(subscription, HomeActivity.class);
    }

    /** The language changes only once the backend accepts it: not on Cancel, not on a refusal. */
    @Test
    public void languageStaysUntilTheBackendAccepts() {
        SettingActivity settings = openSettings(false);
        open(settings, LANGUAGE);
        RadioButton english = settings.findViewById(1);
        RadioButton portuguese = settings.findViewById(2);
        // English (id 1) is the starting language, so Portuguese is a real change.
        assertTrue(english.isChecked());
        portuguese.performClick();
        // Cancel in the confirmation dialog puts the radio selection back on English.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(english.isChecked());
        assertFalse(portuguese.isChecked());

        // With the backend session cleared, the confirmed change is refused: the selection
        // reverts, langId stays "1" on both sides, and no restart happens.
        user().sessionId = null;
        ShadowToast.reset();
        portuguese.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(english.isChecked());
        assertEquals("1", prefs().getString("langId"));
        assertEquals("1", user().langId);
        assertFalse(settings.isFinishing());
    }

    /**
     * Logout clears the session only once the backend agrees: refused while the backend has no
     * session, then done, keeping only what outlives a session, and back to the splash.
     */
    @Test
    public void logoutClearsTheSessionWhenTheBackendAgrees() {
        SettingActivity settings = openSettings(false);
        String userId = prefs().getString("userId");
        // The session is kept so it can be restored later; clearing it on the server makes the
        // first logout fail while the app still believes it is signed in.
        String session = user().sessionId;
        user().sessionId = null;
        ShadowToast.reset();
        open(settings, LOGOUT);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(prefs().getBoolean("isLoggedIn"));
        assertEquals(userId, prefs().getString("userId"));

        user().sessionId = session;
        // A device token is stored before logging out, to show that it survives the logout.
        prefs().putString("deviceToken", "token-1");
        open(settings, LOGOUT);
        answer(AlertDialog.BUTTON_POSITIVE);
        waitUntil("the logout", () -> !prefs().getBoolean("isLoggedIn"));
        // After the backend agrees, its session is gone. forced_logged_out is set, the user id,
        // session and msisdn are cleared, the old id moves to prevUserId, and the device token and
        // language are kept.
        assertNull(user().sessionId);
        assertTrue(prefs().getBoolean("forced_logged_out"));
        assertEquals("", prefs().getString("userId", ""));
        assertEquals("", prefs().getString("sessionId", ""));
        assertEquals("", prefs().getString("msisdn", ""));
        assertEquals(userId, prefs().getString("prevUserId"));
        assertEquals("token-1", prefs().getString("deviceToken"));
        assertEquals("1", prefs().getString("langId"));
        // The splash is started from the application, not from the settings activity, so it is
        // read from the application's shadow.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * The paid pack is shown; a suspended one offers no cancellation and a pending one
     * ("6") none again; an active one is cancelled on the backend, and the screen then offers to
     * subscribe.
     */
    @Test
    public void cancelTheSubscription() {
        SettingActivity settings = openSettings(true);
        // The status is set to suspended ("3") on the backend after makePaid, so the subscription
        // row's fetch brings "3" into prefs.
        user().subscriptionStatus = "3";
        open(settings, SUBSCRIPTION);
        waitUntil("the suspended pack", () -> "3".equals(prefs().getString("subscriptionStatus")));
        assertEquals(settings.getString(R.string.suspended_text), text(settings, R.id.status_val));
        // A suspended pack offers no cancel button.
        assertEquals(View.GONE, settings.findViewById(R.id.unsubscribe_btn).getVisibility());
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();

        // left before its status comes, the screen still keeps the cached pack up to date
        user().subscriptionStatus = "1";
        // The server is held until the screen has been left, so its answer arrives only after
        // leaving. The wait below shows that prefs still get updated.
        synchronized (server) {
            open(settings, SUBSCRIPTION);
            settings.onBackPressed();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        waitUntil("the status after leaving", () -> "1".equals(prefs().getString("subscriptionStatus")));
        // Runs anything still queued from the late answer before the subscription row is opened
        // again.
        ShadowLooper.idleMainLooper();

        user().subscriptionStatus = "6";
        open(settings, SUBSCRIPTION);
        waitUntil("the pack", () -> "6".equals(prefs().getString("subscriptionStatus")));
        assertEquals("Weekly", text(settings, R.id.pack_name));
        // Status "6" still reads as active and shows the backend's expiry string as validity, but
        // the cancel button does not respond to clicks.
        assertEquals(settings.getString(R.string.active_text), text(settings, R.id.status_val));
        assertEquals(user().expiryDate, text(settings, R.id.validity_val));
        assertFalse(settings.findViewById(R.id.unsubscribe_btn).isClickable());
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();

        user().subscriptionStatus = "1";
        open(settings, SUBSCRIPTION);
        waitUntil("the active pack", () -> "1".equals(prefs().getString("subscriptionStatus")));
        // Only an active pack ("1") makes the cancel button clickable and shows the cancel panel.
        assertTrue(settings.findViewById(R.id.unsubscribe_btn).isClickable());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.unsubscription_relative).getVisibility());
        settings.findViewById(R.id.unsubscribe_btn).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Once the backend confirms, status "5" is stored on both sides and packId is cleared. The
        // screen then swaps the cancel panel for the subscribe panel.
        waitUntil("the cancellation", () -> "5".equals(prefs().getString("subscriptionStatus")));
        assertEquals("5", user().subscriptionStatus);
        assertEquals("", prefs().getString("packId"));
        waitUntil("the subscribe offer",
                () -> settings.findViewById(R.id.subscription_relative).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.unsubscription_relative).getVisibility());

        // The subscribe button opens SubscriptionActivity marked isFromApp.
        settings.findViewById(R.id.subscribe_btn).performClick();
        Intent subscribe = shadowOf(settings).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), subscribe.getComponent().getClassName());
        assertTrue(subscribe.getBooleanExtra("isFromApp", false));
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
