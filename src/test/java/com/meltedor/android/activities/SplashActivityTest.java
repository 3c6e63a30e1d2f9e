package com.meltedor.android.activities;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.openLogin;
import static com.meltedor.android.AppDriver.prefs;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;
import backend.User;

/** App launch (job 2): the splash stores the feature list, registers the device and routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String DEVICE = "splash-device";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startOnNewDevice(DEVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        AppDriver.freshPreferences();
    }

    @Test
    public void aNewUserGetsTheFeatureListAStoredDeviceKeyAndTheLoginScreen() {
        openLogin();
        waitUntil("the feature list", () -> prefs().getInt("waitTime") == 30);

        assertEquals(DEVICE, prefs().getString("appKey"));
        assertEquals(5, prefs().getInt("checkTime"));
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
        server.networkLines.put(DEVICE, "244923456700");
        follow(openLogin(), SubscriptionActivity.class);

        // Status 5 (none): the profile is fetched and the subscription screen comes first.
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), SubscriptionActivity.class);
        assertEquals("5", prefs().getString("subscriptionStatus"));

        User user = server.users.get(prefs().getString("userId"));
        user.subscriptionStatus = "1";
        user.packType = "1";
        user.expiryDate = "2099-12-31";
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        assertEquals("1", prefs().getString("subscriptionStatus"));
        assertEquals("2099-12-31", prefs().getString("expiryDate"));
    }

    @Test
    public void aBackendThatIsDownShowsTheNoNetworkViewWhoseRetryGoesOn() {
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the no-network view", () -> splash.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());

        server = AppDriver.startBackend();
        splash.findViewById(R.id.try_again_btn).performClick();
        follow(splash, LoginActivity.class);
    }
}
