/*
 * Drives LoginActivity against a StubServer started for one device and checks what the login
 * stores in preferences and what the server recorded. Each test opens Login with openLogin, and
 * tearDown stops the server and resets preferences, so the next test starts signed out.
 * submitNumber and submitOtp press the same action_card button, which sends the number or the code
 * depending on which field is showing. The silent-login tests put a number in server.networkLines
 * under DEVICE, which the app's number lookup then returns in place of an OTP.
 */
package com.meltedor.android.activities;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.openLogin;
import static com.meltedor.android.AppDriver.prefs;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubServer;
import backend.User;

/** Log in with a number and the OTP, and the silent login by the network's number. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * networkLines is keyed by this device name, which startOnNewDevice registers.
     */
    private static final String DEVICE = "login-device";
    /**
     * Nine digits: the server issues codes for "+244" plus this number and records the user's
     * msisdn as "244" plus it.
     */
    private static final String NUMBER = "923456789";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startOnNewDevice(DEVICE);
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
        // Clears what the login stored (isLoggedIn, userId, forced_logged_out and the rest), so no
        // test inherits a signed-in state.
        AppDriver.freshPreferences();
    }

    /** Types the number, submits it and waits for the OTP screen. */
    private static void submitNumber(LoginActivity login) {
        ((EditText) login.findViewById(R.id.mobile_edit)).setText(NUMBER);
        login.findViewById(R.id.action_card).performClick();
        // The OTP field replaces the number field inside the same activity, so the wait polls for
        // that view.
        waitUntil("the OTP screen", () -> login.findViewById(R.id.otp_edit) != null);
    }

    private static void submitOtp(LoginActivity login, String otp) {
        ((EditText) login.findViewById(R.id.otp_edit)).setText(otp);
        login.findViewById(R.id.action_card).performClick();
    }

    /**
     * Checks the stored login end to end: the flag is set, the stored userId maps to a server user
     * with this msisdn, the session id matches the server's, and the profile reply has been saved.
     */
    private void assertLoggedInAs(String msisdn) {
        assertTrue(prefs().getBoolean("isLoggedIn"));
        User user = server.users.get(prefs().getString("userId"));
        assertEquals(msisdn, user.msisdn);
        assertEquals(user.sessionId, prefs().getString("sessionId"));
        // The profile was fetched: no subscription yet.
        assertEquals("5", prefs().getString("subscriptionStatus"));
        assertEquals(msisdn, prefs().getString("msisdn"));
    }

    @Test
    public void theOtpTheServerSentLogsInAndLeadsToSubscription() {
        LoginActivity login = openLogin();
        submitNumber(login);
        submitOtp(login, server.otpFor("+244" + NUMBER));
        follow(login, SubscriptionActivity.class);
        assertLoggedInAs("244" + NUMBER);
    }

    @Test
    public void aNumberThatIsNotNineDigitsIsRefusedBeforeAnythingIsSent() {
        LoginActivity login = openLogin();
        EditText mobile = login.findViewById(R.id.mobile_edit);
        // Too short, too long, and nine digits below the 8-digit floor (two leading zeros).
        for (String wrong : new String[]{"92345678", "9234567890", "009999999"}) {
            mobile.setText(wrong);
            // Clearing the error before each click makes the assertion see only an error that this
            // click set, not one left by the previous number.
            mobile.setError(null);
            login.findViewById(R.id.action_card).performClick();
            assertEquals(login.getString(R.string.invalid_mobile_error), String.valueOf(mobile.getError()));
        }
        // A valid number is then sent, so any request the wrong numbers had triggered would have
        // reached the server by now.
        submitNumber(login);
        for (String wrong : new String[]{"92345678", "9234567890", "009999999"}) {
            // otpFor gives null for a number the server never issued a code to.
            assertNull(server.otpFor("+244" + wrong));
        }
    }

    @Test
    public void resendGivesANewOtpOnceTheCountdownIsOver() {
        LoginActivity login = openLogin();
        submitNumber(login);
        login.findViewById(R.id.resend_btn).performClick();
        // A click during the countdown does nothing, so no toast appears within the next second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ShadowToast.shownToastCount());

        // After 61 seconds of main-looper time in all, the countdown is over and resend is
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(login.findViewById(R.id.resend_btn).isEnabled());
        login.findViewById(R.id.resend_btn).performClick();
        waitUntil("the resend answer", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("We sent a code to +244" + NUMBER, ShadowToast.getTextOfLatestToast());
        // The countdown runs again before another resend.
        assertFalse(login.findViewById(R.id.resend_btn).isEnabled());

        // A resend answered after the user went back to change the number shows and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String sent = server.otpFor("+244" + NUMBER);
        int toasts = ShadowToast.shownToastCount();
        // While the test holds the server's lock, the backend cannot answer the resend, so the
        // change_tv click and the screen's exit run first.
        synchronized (server) {
            // The backend answers only once the screen has gone (its exit animation over).
            login.findViewById(R.id.resend_btn).performClick();
            login.findViewById(R.id.change_tv).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // != compares string identity, so any newly stored code counts, even one with the same
        // digits as the last.
        waitUntil("a newly issued code", () -> server.otpFor("+244" + NUMBER) != sent);
        long until = System.currentTimeMillis() + 500;
        // Half a second of real time lets the late answer reach the app, and the next 60 seconds
        // of looper time run whatever it posted.
        waitUntil("its answer", () -> System.currentTimeMillis() > until);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The late answer must show no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // change_tv brought back the number field, so the number is entered again before the code.
        submitNumber(login);

        submitOtp(login, server.otpFor("+244" + NUMBER));
        follow(login, SubscriptionActivity.class);
        assertLoggedInAs("244" + NUMBER);
    }

    @Test
    public void aWrongOtpIsRefusedClearedAndLeavesTheUserOnTheOtpScreen() {
        LoginActivity login = openLogin();
        submitNumber(login);
        String otp = server.otpFor("+244" + NUMBER);
        // Raises the first digit by one, wrapping 9 to 0: for a code "4821" this gives "5821", so
        // the wrong code always differs from the real one while keeping its length.
        String wrong = (char) ('0' + (otp.charAt(0) - '0' + 1) % 10) + otp.substring(1);
        submitOtp(login, wrong);

        waitUntil("the refusal", () -> ShadowToast.shownToastCount() > 0);
        assertEquals("The code is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) login.findViewById(R.id.otp_edit)).getText().toString());
        // Resend is offered at once.
        assertTrue(login.findViewById(R.id.resend_btn).isEnabled());
        // A refused code starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLoggedIn"));
    }

    private static long cachedSongs() {
        // Counts the Song rows in the app's Realm, which the login keeps or clears.
        return AppController.getInstance().getRealm().where(Song.class).count();
    }

    /**
     * Writes one Song with primary id "cached" in its own transaction; copyToRealmOrUpdate keeps a
     * single row for that id if it is written again.
     */
    private static void cacheASong() {
        Song song = new Song();
        song.setPrimaryId("cached");
        AppController.getInstance().getRealm().beginTransaction();
        AppController.getInstance().getRealm().copyToRealmOrUpdate(song);
        AppController.getInstance().getRealm().commitTransaction();
    }

    @Test
    public void loggingInAsAnotherUserClearsTheEarlierUsersCacheButTheSameUserKeepsIt() {
        // 999 is stored as the previous user, taken here to be someone other than the user this
        // login yields, so the cached song must be dropped.
        prefs().putString("prevUserId", "999");
        cacheASong();
        LoginActivity login = openLogin();
        submitNumber(login);
        submitOtp(login, server.otpFor("+244" + NUMBER));
        follow(login, SubscriptionActivity.class);
        assertEquals(0, cachedSongs());

        // Logged out (prevUserId kept), the same user comes back by the network's number.
        prefs().putString("prevUserId", prefs().getString("userId"));
        prefs().putBoolean("isLoggedIn", false);
        cacheASong();
        // The same number, now found by the network, logs in silently on the next openLogin.
        server.networkLines.put(DEVICE, "244" + NUMBER);
        follow(openLogin(), SubscriptionActivity.class);
        // The song cached before this login is still there, since prevUserId matched the user who
        // came back.
        assertEquals(1, cachedSongs());
    }

    @Test
    public void aNumberTheNetworkIdentifiesLogsInWithoutAnOtp() {
        server.networkLines.put(DEVICE, "244923456700");
        follow(openLogin(), SubscriptionActivity.class);
        assertLoggedInAs("244923456700");
        // The default true makes the assertion fail if the key was never stored, so it proves the
        // lookup wrote false.
        assertFalse(prefs().getBoolean("forced_logged_out", true));
    }

    @Test
    public void withoutANetworkLineOrAfterAForcedLogoutTheLoginScreenStays() {
        Context app = AppController.getInstance();
        LoginActivity login = openLogin();
        // The lookup's answer always leaves forced_logged_out stored as false.
        waitUntil("the number lookup", () -> app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("forced_logged_out"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(login.findViewById(R.id.mobile_edit));

        // A forced logout blocks one silent login, the next one goes through.
        server.networkLines.put(DEVICE, "244923456700");
        prefs().putBoolean("forced_logged_out", true);
        LoginActivity blocked = openLogin();
        // The lookup clears the flag when it answers; once it is false, that silent login has been
        // blocked.
        waitUntil("the number lookup", () -> !prefs().getBoolean("forced_logged_out", true));
        assertNull(shadowOf(blocked).getNextStartedActivity());
        assertFalse(prefs().getBoolean("isLoggedIn"));
        // The flag is now false, so this third opening logs in silently.
        follow(openLogin(), SubscriptionActivity.class);
        assertLoggedInAs("244923456700");
    }
}
