package com.meltedor.android;

import static com.meltedor.android.AppDriver.follow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.music.MusicServiceExoNotification;
import com.meltedor.android.player.video.VideoPlaybackState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.network.ApiClient;
import app.player.PlaybackController;
import app.prefs.Preferences;
import backend.StubServer;
import backend.User;

/**
 * Test helpers for the players: sign-in through the app's own screens, the services hosted as the
 * system would host them (the host makes no bindService connection by itself and has no media
 * session service), catalog items read with the app's own ApiService, and what the app handed to
 * the player. The host has no audio codec: the player enables no renderer and ends each item as
 * soon as it is loaded, so a queue plays through by itself.
 */
public final class PlayerDriver {

    private PlayerDriver() {
    }

    /**
     * Signs in through Splash, Login and OTP; a paid user (made here, on the server only) comes
     * back through Splash as at the next launch, which reads the profile again. Returns Home.
     */
    public static HomeActivity signInToHome(StubServer server, String number, boolean paid) {
        resetPlayers();
        if (!paid) {
            return AppDriver.openHome(server, number);
        }
        SubscriptionActivity subscription = follow(AppDriver.signIn(server, number), SubscriptionActivity.class);
        User user = user(server);
        user.subscriptionStatus = "1";
        user.packId = "11";
        user.packName = "Weekly";
        user.packType = "1";
        user.packPurchaseType = "1";
        user.expiryDate = LocalDate.now().plusDays(7).toString();
        subscription.finish();
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }

    /** The server's record of the signed-in user. */
    public static User user(StubServer server) {
        return server.users.get(pref("userId"));
    }

    public static String pref(String key) {
        return Preferences.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /**
     * A fresh install: the preferences' holder and the players' singletons outlive a test, so each
     * test starts with none of them (and so with no secure store yet).
     */
    public static void resetPlayers() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).clear();
        AppController.getInstance().setSecureStore(null);
        MusicPlaybackManager.getInstance().setNotificationService(null);
        MusicPlaybackManager.getInstance().reset();
        MusicPlaybackManager.getInstance().setAutoPlay(true);
        VideoPlaybackState.getInstance().setVideoService(null);
        VideoPlaybackState.getInstance().release();
    }

    /** Stops what a test started, through the app's own teardown, so no player outlives it. */
    public static void stopPlayers() {
        MusicPlaybackManager.getInstance().reset();
        MusicPlaybackManager.getInstance().setNotificationService(null);
        VideoPlaybackState.getInstance().release();
        VideoPlaybackState.getInstance().setVideoService(null);
    }

    /** A song ("1") or video ("2") as the app reads it from get_content_details. */
    public static ContentBean content(String contentType, String id) {
        try {
            return ApiClient.createService(RuntimeEnvironment.getApplication(), false, false, false)
                    .getContentDetails(44, "get_content_details", pref("appKey"), pref("userId"), "1",
                            pref("sessionId"), "1", contentType, id).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates the service as the system does on its first start, and answers the app's
     * bindService for it (with each given action) with the service's own binder.
     */
    public static <T extends Service> ServiceController<T> hostService(Class<T> type, String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> controller = Robolectric.buildService(type).create();
        ComponentName name = new ComponentName(app, type);
        for (String action : actions.length == 0 ? new String[]{null} : actions) {
            Intent intent = new Intent(app, type).setAction(action);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, controller.get().onBind(intent));
        }
        return controller;
    }

    /**
     * Hands the service every start request the app made for it, as the system would. The host
     * also lists each bindService intent among the started ones: the app binds right after each
     * start with the same intent, and that bind is no second start.
     */
    public static <T extends Service> boolean deliverStarts(ServiceController<T> controller) {
        Application app = RuntimeEnvironment.getApplication();
        boolean delivered = false;
        Intent started;
        Intent previous = null;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            boolean bind = previous != null && previous.filterEquals(started);
            previous = bind ? null : started;
            if (!bind && started.getComponent().getClassName().equals(controller.get().getClass().getName())) {
                controller.withIntent(started).startCommand(0, 1);
                delivered = true;
            }
        }
        return delivered;
    }

    /** Hosts the music service that AppController.startMusicService starts and binds. */
    public static ServiceController<MusicServiceExoNotification> hostMusicService() {
        ServiceController<MusicServiceExoNotification> controller = hostService(MusicServiceExoNotification.class,
                "com.meltedor.android.player.play", "com.meltedor.android.player.pause");
        routeTransportControls(controller.get());
        return controller;
    }

    /**
     * The host has no media session service, so a MediaController's transport commands reach
     * nothing. This stands in for it: each play, pause, next or previous the service's controller
     * sends is handed to its session's callback binder, as the system does.
     */
    public static void routeTransportControls(Service service) {
        try {
            Object stub = field(field(service, "mediaSession"), "mCbStub");
            Class<?> binder = Class.forName("android.media.session.ISessionController");
            Object system = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder}, (proxy, method, args) -> {
                String name = method.getName();
                if (List.of("play", "pause", "next", "previous").contains(name)) {
                    stub.getClass().getMethod("on" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
                            String.class, int.class, int.class).invoke(stub, args[0], Process.myPid(), Process.myUid());
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                return type == long.class ? (Object) 0L : null;
            });
            Object controller = field(service, "mediaController");
            Field binderField = controller.getClass().getDeclaredField("mSessionBinder");
            binderField.setAccessible(true);
            binderField.set(controller, system);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The player the music service's PlaybackController drives now, or null. */
    public static SimpleExoPlayer player(MusicServiceExoNotification service) {
        try {
            PlaybackController controller = service.getPlayer();
            Object videoPlayer = controller == null ? null : field(controller, "videoPlayer");
            if (videoPlayer == null) return null;
            Method method = videoPlayer.getClass().getDeclaredMethod("getExoPlayer");
            method.setAccessible(true);
            return (SimpleExoPlayer) method.invoke(videoPlayer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The address of the media item the app handed to the player, or null. */
    public static String mediaUri(Player player) {
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item == null ? null : item.playbackProperties.uri.toString();
    }

    public static String mediaUri(MusicServiceExoNotification service) {
        return mediaUri(player(service));
    }

    /**
     * Listens to the music service's broadcasts: every action it announces, and what it plays: the
     * content id of each song it loads after a song change, and "ad" for each radio ad.
     */
    public static final class Recorder extends BroadcastReceiver {
        public final List<String> plays = new ArrayList<>();
        public final List<String> actions = new ArrayList<>();
        private boolean changed;

        public Recorder() {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .registerReceiver(this, new IntentFilter("com.meltedor.android.music"));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("com.meltedor.android.music.actions");
            actions.add(action);
            if ("action.songChanged".equals(action)) {
                changed = true;
            } else if ("value.adPlaying".equals(action)) {
                plays.add("ad");
            } else if ("action.songLoading".equals(action) && changed) {
                changed = false;
                plays.add(MusicPlaybackManager.getInstance().getCurrentPrimaryId());
            }
        }

        /** Waits until the songs started are these, then lets two more seconds pass. */
        public void waitForPlays(String... ids) {
            AppDriver.waitUntil("plays " + List.of(ids) + " (so far " + plays + ")", () -> plays.equals(List.of(ids)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppDriver.waitUntil("a quiet player", () -> true);
        }

        public void close() {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(this);
        }

        /** Plays the songs from the footer player on the hosted service and waits until they played. */
        public void playFromFooter(HomeActivity home, ServiceController<MusicServiceExoNotification> service, String... ids) {
            home.playContentsWithPlaylist(songs(ids), false, 0);
            if (!deliverStarts(service)) throw new AssertionError("the music service was not started");
            waitForPlays(ids);
        }
    }

    /** A view of the footer player that holds the given seek bar. */
    public static View footerView(Activity activity, int seekBarId, int id) {
        return ((View) activity.findViewById(seekBarId).getParent()).findViewById(id);
    }

    public static String footerText(Activity activity, int seekBarId, int textId) {
        return ((TextView) footerView(activity, seekBarId, textId)).getText().toString();
    }

    /** A finger's tap on the root, at the middle of one of its views (one that takes no touch). */
    public static void touch(View root, View at) {
        float x = at.getWidth() / 2f;
        float y = at.getHeight() / 2f;
        for (View view = at; view != root; view = (View) view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The songs ("1") of those ids, as the app reads them. */
    public static ArrayList<ContentBean> songs(String... ids) {
        ArrayList<ContentBean> songs = new ArrayList<>();
        for (String id : ids) songs.add(content("1", id));
        return songs;
    }

    /** A player test's teardown: the recorder (if any), the players, then the backend. */
    public static void stopAll(Recorder recorder, StubServer server) {
        if (recorder != null) recorder.close();
        stopPlayers();
        AppDriver.stop(server);
    }
}
