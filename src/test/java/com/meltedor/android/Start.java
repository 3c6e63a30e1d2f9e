/*
 * Runs one app launch against a StubServer and prints what each screen shows, from Splash through
 * Login, the OTP step, Subscription (skipped) and Home. Each move to another activity goes through
 * follow, which returns the next started activity of the given class. The OTP step reuses the same
 * LoginActivity, which swaps its number field for the OTP field.
 */
package com.meltedor.android;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.screenText;
import static com.meltedor.android.AppDriver.waitUntil;

import android.widget.EditText;

import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.LoginActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.activities.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/**
 * The README's start command (`mvn -B -q test -Pstart`): starts the stand-in backend, launches the
 * app from its launcher and goes through the real screens to home, printing what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final String NUMBER = "923456789";

    @Test
    public void start() {
        StubServer server = AppDriver.startBackend();
        // server.url() is the base address the app talks to, printed so a run can be matched with
        // the backend's log.
        System.out.println("== Backend at " + server.url());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LoginActivity login = follow(splash, LoginActivity.class);
        print("Login", screenText(login));
        ((EditText) login.findViewById(R.id.mobile_edit)).setText(NUMBER);
        login.findViewById(R.id.action_card).performClick();
        // The OTP step opens no new activity, so the wait polls for the otp_edit view to appear in
        // the same screen.
        waitUntil("the OTP screen", () -> login.findViewById(R.id.otp_edit) != null);
        print("OTP", screenText(login));
        ((EditText) login.findViewById(R.id.otp_edit)).setText(server.otpFor("+244" + NUMBER));
        login.findViewById(R.id.action_card).performClick();
        SubscriptionActivity subscription = follow(login, SubscriptionActivity.class);
        print("Subscription", screenText(subscription));
        // Skipping the subscription lets an unpaid user reach Home.
        subscription.findViewById(R.id.skip_btn).performClick();
        HomeActivity home = follow(subscription, HomeActivity.class);
        print("Home", screenText(home));
        // The backend is stopped only after Home has been printed.
        server.stop();
    }

    private static void print(String screen, String text) {
        System.out.println("== " + screen + " screen\n" + text);
    }
}
