package com.meltedor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltedor.android.activities.LoginActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.application.AppController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dialogs.AppUtils;
import app.prefs.Preferences;
import backend.StubServer;

/** Drives the app in its host: the stand-in backend, the main looper and the screens it opens. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the stand-in backend on a free port and points the app's base URL at it. */
    public static StubServer startBackend() {
        StubServer server = StubServer.start(0);
        System.setProperty("api.base.url", server.url());
        return server;
    }

    /**
     * Stops the backend, then runs what the main looper is handed for a moment: the answers that
     * the stop cut short arrive from other threads, and would otherwise run in the next test.
     */
    public static void stop(StubServer server) {
        server.stop();
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and starts it in turn. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next[0].getComponent());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The text of every shown TextView of the screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Signs the number in from the launcher as the start walk does (Splash, Login, OTP) and returns
     * the login screen, which goes on to Subscription (status "5") or Home.
     */
    public static com.meltedor.android.activities.LoginActivity signIn(StubServer server, String number) {
        Activity login = openLogin();
        ((android.widget.EditText) login.findViewById(R.id.mobile_edit)).setText(number);
        login.findViewById(R.id.action_card).performClick();
        waitUntil("the OTP screen", () -> login.findViewById(R.id.otp_edit) != null);
        ((android.widget.EditText) login.findViewById(R.id.otp_edit)).setText(server.otpFor("+244" + number));
        login.findViewById(R.id.action_card).performClick();
        return (com.meltedor.android.activities.LoginActivity) login;
    }

    /** Signs a new number in (signIn), skips the subscription offer and returns the home screen. */
    public static com.meltedor.android.activities.HomeActivity openHome(StubServer server, String number) {
        Activity subscription = follow(signIn(server, number), com.meltedor.android.activities.SubscriptionActivity.class);
        subscription.findViewById(R.id.skip_btn).performClick();
        return follow(subscription, com.meltedor.android.activities.HomeActivity.class);
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String viewText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Taps the shown text under root: clicks the nearest view that takes clicks, as a finger would. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in\n" + viewText(root));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The fragment of that type shown in the activity (at any depth of child fragments), or null. */
    public static <T extends androidx.fragment.app.Fragment> T shownFragment(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
            T child = fragment.isAdded() ? shownFragment(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Launches the app from the launcher and follows the splash to the login screen. */
    public static LoginActivity openLogin() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    /** The app's preferences. */
    public static Preferences prefs() {
        return Preferences.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Drops the Preferences holder (it outlives a test's app): the next getInstance makes a new one. */
    public static void freshPreferences() {
        try {
            Field instance = Preferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new device with that ANDROID_ID: no Preferences holder, secure store or kept notification
     * of an earlier test. Then starts the backend.
     */
    public static StubServer startOnNewDevice(String androidId) {
        freshPreferences();
        AppController.getInstance().setSecureStore(null);
        AppUtils.setNotification(null);
        Settings.Secure.putString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return startBackend();
    }

    /** The preferences and the kept notification an earlier test left go; then starts the backend. */
    public static StubServer startSignedOut() {
        prefs().clear();
        AppUtils.setNotification(null);
        return startBackend();
    }

    /** Starts the backend on a fresh install: no preferences (their holder outlives a test), so no secure store yet. */
    public static StubServer startFreshInstall() {
        StubServer server = startBackend();
        prefs().clear();
        AppController.getInstance().setSecureStore(null);
        return server;
    }
}
