/*
 * Exercises the app's launch through SplashActivity against a StubServer started for a device key,
 * with preferences reset after each test. One test checks that the feature list the server sends
 * is stored in prefs and that a new user reaches login. Another signs in through the device's
 * network line and relaunches the splash twice, routing to subscription or home by the stored
 * status. Others cover the update prompt against the server's version codes, and the no-network
 * view when the backend is down.
 */
package com.meltedor.android.activities;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.openLogin;
import static com.meltedor.android.AppDriver.prefs;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StubServer;
import backend.User;

/** App launch: the splash stores the feature list, registers the device and routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The device key the server is started for; the splash stores it as appKey.
     */
    private static final String DEVICE = "splash-device";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startOnNewDevice(DEVICE);
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
        // Preferences are reset after each test, because the splash writes device, feature and
        // session values that would otherwise change how the next launch routes.
        AppDriver.freshPreferences();
    }

    @Test
    public void aNewUserGetsTheFeatureListAStoredDeviceKeyAndTheLoginScreen() {
        openLogin();
        // waitTime is awaited as the sign that the feature list has been stored; the other values
        // are then read without waiting.
        waitUntil("the feature list", () -> prefs().getInt("waitTime") == 30);

        assertEquals(DEVICE, prefs().getString("appKey"));
        assertEquals(5, prefs().getInt("checkTime"));
        // sync_interval is stored as a long, while checkTime and search_limit are ints, so each
        // one is read with the matching getter.
        assertEquals(30000L, prefs().getLong("sync_interval"));
        assertEquals(2, prefs().getInt("search_limit"));
        assertEquals(server.url() + "page/tnc", prefs().getString("tnc_url"));
        assertEquals("Listen to <share_link>", prefs().getString("share_song_message_text"));
        assertTrue(prefs().getString("lang_list").contains("\"lang_code\":\"pt\""));
        assertTrue(prefs().getString("report_reasons").contains("A song does not play"));
        // No language was chosen before: the server's default one and its code are taken.
        assertEquals("1", prefs().getString("langId"));
        assertEquals("en", prefs().getString("langCode"));
    }

    @Test
    public void aLoggedInUserGoesToSubscriptionUntilPaidAndThenHome() {
        // Mapping this device to a network line lets the login screen lead on to
        // SubscriptionActivity, which leaves the user signed in.
        server.networkLines.put(DEVICE, "244923456700");
        follow(openLogin(), SubscriptionActivity.class);

        // Status 5 (none): the profile is fetched and the subscription screen comes first.
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), SubscriptionActivity.class);
        assertEquals("5", prefs().getString("subscriptionStatus"));

        // The backend record is found through the userId the app stored, and it is then changed so
        // that the next launch's profile fetch reports a paid status.
        User user = server.users.get(prefs().getString("userId"));
        user.subscriptionStatus = "1";
        user.packType = "1";
        user.expiryDate = "2099-12-31";
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        assertEquals("1", prefs().getString("subscriptionStatus"));
        // The expiry written on the server reaches prefs unchanged.
        assertEquals("2099-12-31", prefs().getString("expiryDate"));
    }

    /**
     * A newer release offers an optional update, whose Cancel goes on to the login screen; once
     * the build is below the minimum, the update is mandatory: its only button opens the download
     * page and the app goes no further.
     */
    @Test
    public void anOlderBuildIsAskedToUpdate() {
        // A latest version above the build's own gives the optional update: Cancel lets the splash
        // go on to login.
        server.latestVersionCode = 2;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog optional = updateDialog();
        assertEquals("A new version of the app is available. Update now?", shadowOf(optional).getMessage().toString());
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        follow(splash, LoginActivity.class);

        // Clears earlier dialogs so that updateDialog cannot return the optional dialog from the
        // first launch.
        ShadowAlertDialog.reset();
        server.minimumVersionCode = 2;
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog mandatory = updateDialog();
        // Raising the minimum makes the update mandatory: the negative button is hidden, and the
        // positive one opens the server's download page.
        assertEquals(View.GONE, mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        mandatory.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the download page", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent download = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "page/download", download.getDataString());
        waitUntil("a quiet splash", () -> true);
        // After the download page is opened, the splash starts nothing else.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The update dialog, once shown over the progress dialog (the one with an OK button). */
    private static AlertDialog updateDialog() {
        waitUntil("the update dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            View ok = dialog == null ? null : dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            return ok != null && ok.getVisibility() == View.VISIBLE;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aBackendThatIsDownShowsTheNoNetworkViewWhoseRetryGoesOn() {
        // With the backend stopped, the splash shows the no-network view and routes nowhere.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the no-network view", () -> splash.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The server field is reassigned, so tearDown stops the new backend. Retry then repeats
        // the launch and reaches login.
        server = AppDriver.startBackend();
        splash.findViewById(R.id.try_again_btn).performClick();
        follow(splash, LoginActivity.class);
    }
}
