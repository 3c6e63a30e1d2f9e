/*
 * Tests FCMCallbackService against a stub backend. receive wraps a JSON push in the message field
 * of a RemoteMessage and hands it to onMessageReceived, and notifications() reads back what the
 * shadow NotificationManager was given. When logged in, a push should become a notification that
 * opens HomeActivity with the action, content and type as extras. When logged out, it should open
 * the splash while AppUtils keeps the push, until the subscription screen's Skip passes it to home
 * after sign-in. The token test routes the app's API calls through a local recording proxy to read
 * the registration request.
 */
package com.meltedor.android.fcm;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.signIn;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.meltedor.android.AppDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dialogs.AppUtils;
import app.prefs.Preferences;
import backend.StubServer;

/** Push messages become notifications that open the app; a new token registers the device. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The phone number each sign-in uses.
     */
    private static final String NUMBER = "923456784";
    private StubServer server;
    /**
     * Only the token test starts this proxy, so tearDown stops it only when it was set.
     */
    private HttpServer recorder;

    @Before
    public void setUp() {
        server = AppDriver.startSignedOut();
    }

    @After
    public void tearDown() {
        if (recorder != null) recorder.stop(0);
        AppDriver.stop(server);
    }

    private static void receive(String json) {
        // setupService creates the service and runs its onCreate before the message is delivered.
        Robolectric.setupService(FCMCallbackService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("message", json).build());
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Logged in, a message opens home with its action (6 read as 8), content and type: the playlist. */
    @Test
    public void notificationOpensHomeWhenLoggedIn() {
        // Following sign-in up to the subscription screen makes the app logged in before the push
        // arrives.
        follow(signIn(server, NUMBER), SubscriptionActivity.class);
        // hd becomes the title, msg the text, c_id and c_tp the content extras, and a_id the
        // action.
        receive("{\"a_id\":\"6\",\"c_id\":\"501\",\"c_tp\":\"1\",\"hd\":\"New playlist\",\"msg\":\"Listen now\"}");

        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("New playlist", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Listen now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromNotification", false));
        assertEquals(8, open.getIntExtra("actionId", 0));
        assertEquals("501", open.getStringExtra("contentId"));
        assertEquals("1", open.getStringExtra("contentType"));
        // Logged in, the push goes straight into the intent and is not kept in AppUtils.
        assertNull(AppUtils.getNotification());

        // Opening home with the notification's intent loads content 501, whose screen shows the
        // stub backend's playlist title.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        waitUntil("the playlist", () -> AppDriver.screenText(home).contains("Quiet Morning"));
    }

    /**
     * Logged out, the message opens the splash and is kept; after sign-in the subscription
     * screen's Skip hands it to home. A picture message is shown with its picture; one without
     * text is not shown, and one with a picture path that is no web address is shown without it.
     */
    @Test
    public void notificationWaitsForSignInWhenLoggedOut() {
        // The picture address points at the stub server's media path, so a picture can be fetched
        // and attached to the notification.
        receive("{\"a_id\":\"3\",\"c_id\":\"al2\",\"c_tp\":\"2\",\"ar_id\":\"ar1\",\"hd\":\"Hits\",\"msg\":\"New hits\","
                + "\"i_thb\":\"" + server.url().replace("localhost", "127.0.0.1") + "media/image/al2?s=64\"}");
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Logged out, the push is also kept in AppUtils for after sign-in.
        assertEquals("3", AppUtils.getNotification().getA_id());

        // The push with empty text is dropped and the one whose picture is not a web address is
        // still shown, so the count goes from 1 to 2.
        receive("{\"a_id\":\"2\",\"c_id\":\"s1\",\"c_tp\":\"1\",\"hd\":\"Silent\",\"msg\":\"\"}");
        receive("{\"a_id\":\"2\",\"c_id\":\"s1\",\"c_tp\":\"1\",\"hd\":\"Odd\",\"msg\":\"Odd\",\"i_thb\":\"no picture\"}");
        assertEquals(2, notifications().size());

        // Cleared so that the kept push is the one received next, and the one home must get.
        AppUtils.setNotification(null);
        receive("{\"a_id\":\"3\",\"c_id\":\"al2\",\"c_tp\":\"2\",\"ar_id\":\"ar1\",\"hd\":\"Hits\",\"msg\":\"New hits\"}");
        SubscriptionActivity subscription = follow(signIn(server, NUMBER), SubscriptionActivity.class);
        subscription.findViewById(R.id.skip_btn).performClick();
        Intent home = shadowOf(subscription).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Action 3 is passed through unchanged, unlike 6, which is delivered as 8.
        assertEquals(3, home.getIntExtra("actionId", 0));
        assertEquals("al2", home.getStringExtra("contentId"));
        assertEquals("2", home.getStringExtra("contentType"));
        assertEquals("ar1", home.getStringExtra("artistId"));
        // Handing the push to home clears the kept one.
        assertNull(AppUtils.getNotification());
    }

    /** A new token is stored and sent to the backend with the device registration. */
    @Test
    public void newTokenRegistersTheDevice() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free loopback port.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Records each decoded request body, then forwards method, headers and body to the stub
        // server and relays its status, content type and body back, so the app still gets real
        // answers.
        recorder.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            sent.add(URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"));
            // substring(1) drops the request path's leading slash, since server.url() already ends
            // with one.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI().toString().substring(1)).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            // HttpURLConnection throws from getInputStream on error statuses, so those bodies are
            // read from the error stream.
            byte[] answer = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            ex.sendResponseHeaders(c.getResponseCode(), answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        recorder.start();
        // Sets api.base.url to the proxy's address, which the test relies on to route the app's
        // API calls through the proxy.
        System.setProperty("api.base.url", "http://localhost:" + recorder.getAddress().getPort() + "/");
        // This appKey should show up as app_key in the registration body.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).putString("appKey", "device-1");

        Robolectric.setupService(FCMCallbackService.class).onNewToken("token-42");
        // The token is checked at once, while the registration request is waited for because it
        // arrives later.
        assertEquals("token-42", Preferences.getInstance(RuntimeEnvironment.getApplication()).getString("deviceToken"));
        waitUntil("the registration", () -> sent.stream().anyMatch(b -> b.contains("method=device_registration")));
        String registration = sent.stream().filter(b -> b.contains("method=device_registration")).findFirst().get();
        assertTrue(registration, registration.contains("device_token=token-42"));
        assertTrue(registration, registration.contains("app_key=device-1"));
        assertTrue(registration, registration.contains("os_type=android"));
    }
}
