/*
 * Application class that sets up process-wide state and exposes it through the static instance
 * from getInstance. onCreate stores that instance, applies the saved language, initialises Realm,
 * registers the class as a process lifecycle observer, builds the secure store and runs a one-time
 * URL migration. Lifecycle hooks keep an "app_destroyed" preference, delete expired downloads on
 * start, save playback state on stop and cancel notifications on destroy. restorePlaybackState
 * reloads the music queue, then startMusicService starts and binds the service, whose binder
 * MusicConnection hands to MusicPlaybackManager.
 */
package com.meltedor.android.application;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.StrictMode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.meltedor.android.database.sync.SyncAlarm;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.music.MusicServiceExoNotification;
import com.meltedor.android.player.music.MusicWidgetProvider;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.store.SecureStore;
import com.meltedor.android.widgets.store.EncryptedStore;

import app.content.store.AlbumRepository;
import app.content.store.ArtistRepository;
import app.content.store.PlaylistRepository;
import app.content.store.QueueSongStore;
import app.content.store.RadioStore;
import app.content.store.SongDownloadManager;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.dialogs.AudioFocusHandler;
import app.prefs.Preferences;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AppController extends Application implements LifecycleObserver {

    private static String TAG = "AppController";
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static AppController instance;
    private SyncAlarm syncAlarm;
    private SecureStore secureStore;
    private LocalBroadcastManager localBroadcastManager;
    private MusicConnection musicConnection;
    private AudioFocusHandler audioFocusHandler;
    private ConnectionManager connectionManager;
    private Realm realm;
    /**
     * Target Realm schema version; raising it needs a matching step in the migration inside
     * getRealm.
     */
    private static int schemaVersion = 3;

    /**
     * Compares the installed version code, which must parse as an int, with the one stored on the
     * previous run. Example: stored 0, as on a fresh install, with current 25 rewrites the stored
     * URLs; stored 20 or more, or stored equal to current, skips them. The stored value is
     * overwritten every time, so after a run the check passes again only on a later upgrade while
     * the stored code is still below 20.
     */
    private void runVersionMigration() {
        int currentVersion = Integer.parseInt(AppUtils.getVersionCode(AppController.getInstance()));
        int previousVersion = Preferences.getInstance(AppController.getInstance()).getInt("app_version_code", 0);

        if (previousVersion < 20 && previousVersion < currentVersion) {
            AlbumRepository.normalizeUrls();
            ArtistRepository.normalizeUrls();
            PlaylistRepository.convertPlaylistImageUrls();
            QueueSongStore.rewriteQueueUrls();
            RadioStore.rewriteRadioUrls();
            SongStore.rewriteSongUrls();
        }

        //updating current version code
        Preferences.getInstance(AppController.getInstance()).putInt("app_version_code", currentVersion);
    }

    public synchronized static AppController getInstance() {
        return instance;
    }

    public SyncAlarm getSyncAlarm() {
        if (syncAlarm == null) {
            syncAlarm = new SyncAlarm();
        }
        return syncAlarm;
    }

    public void setMusicConnection(MusicConnection musicConnection) {
        this.musicConnection = musicConnection;
    }

    public void setSecureStore(SecureStore secureStore) {
        this.secureStore = secureStore;
    }


    /**
     * Refills playback only when the music service is bound and its queue is null or empty, taking
     * repeat mode, queue and shuffle settings from storage and preferences; the shuffle order is
     * read as a JSON array of integers. Then, for any non-empty queue, the saved "songPos" picks
     * the current item, so it must be a valid index into the queue or get throws, and the music
     * service is started with playAudio.
     */
    public void restorePlaybackState(boolean playAudio) {

        if (MusicPlaybackManager.getInstance().isInMusicBound() && (MusicPlaybackManager.getInstance().getQueue() == null || MusicPlaybackManager.getInstance().getQueue().isEmpty())) {
            MusicPlaybackManager.getInstance().setRepeatMode(Preferences.getInstance(AppController.getInstance()).getInt("repeatSong", 0));
            Gson gson = new Gson();
            MusicPlaybackManager.getInstance().setQueue(QueueSongStore.loadQueue());
            MusicPlaybackManager.getInstance().setShuffleEnabled(Preferences.getInstance(AppController.getInstance()).getBoolean("isShuffle", false));
            if (MusicPlaybackManager.getInstance().isShuffleEnabled()) {
                Type type = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                String shuffleListString = Preferences.getInstance(AppController.getInstance()).getString("shuffleList");
                ArrayList<Integer> shuffleList = gson.fromJson(shuffleListString, type);
                MusicPlaybackManager.getInstance().setShuffleOrder(shuffleList);
                MusicPlaybackManager.getInstance().setShuffleIndex(Preferences.getInstance(AppController.getInstance()).getInt("shuffleIndex", 0));
            }
        }

        if (MusicPlaybackManager.getInstance().getQueue() != null && !MusicPlaybackManager.getInstance().getQueue().isEmpty()) {
            MusicPlaybackManager.getInstance().setSongIndex(Preferences.getInstance(AppController.getInstance()).getInt("songPos", 0));
            MusicPlaybackManager.getInstance().setCurrentContent(MusicPlaybackManager.getInstance().getQueue().get(MusicPlaybackManager.getInstance().getSongIndex()));
            MusicPlaybackManager.getInstance().setCurrentPrimaryId(MusicPlaybackManager.getInstance().getCurrentContent().getPrimaryId());
            startMusicService(playAudio);

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void appCreated() {
        // "app_destroyed" is cleared here and in appStarted and set only in appDestroyed.
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void appDestroyed() {
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", true);
        sendWidgetUpdate();
        // Music takes precedence: a video notification is cancelled, after a delay, only when
        // music is not bound with a live notification service.
        if (MusicPlaybackManager.getInstance().isInMusicBound() && MusicPlaybackManager.getInstance().getNotificationService() != null) {
            MusicPlaybackManager.getInstance().getNotificationService().cancelNotification();
        } else if (VideoPlaybackState.getInstance().isInVideoBound() && VideoPlaybackState.getInstance().getVideoService() != null) {
            VideoPlaybackState.getInstance().getVideoService().cancelNotificationDelayed();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void appInUnidentifiedState() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void appPaused() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void appResumed() {
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void appStarted() {
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", false);
        // Each return of the process to the foreground also purges expired downloaded songs.
        SongDownloadManager.deleteExpiredSongs();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void appStopped() {

        // Going to the background saves state for whichever player is bound, and for video also
        // calls requestFocusAndPlay(false) on its service.
        if (MusicPlaybackManager.getInstance().isInMusicBound()) {
            MusicPlaybackManager.getInstance().saveState(false);
        }

        if (VideoPlaybackState.getInstance().isInVideoBound()) {
            VideoPlaybackState.getInstance().saveState(false);
            if (VideoPlaybackState.getInstance().getVideoService() != null) {
                VideoPlaybackState.getInstance().getVideoService().requestFocusAndPlay(false);
            }
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so classes in secondary dex files can load once the app starts,
        // which matters on platforms without native multidex support.
        MultiDex.install(this);
    }

    public AudioFocusHandler getAudioFocusHandler() {
        if (audioFocusHandler == null) {
            audioFocusHandler = new AudioFocusHandler();
        }
        return audioFocusHandler;
    }

    /**
     * If preferences show video bound, a local broadcast first asks the video player to stop. The
     * service intent carries a play or pause action chosen by playAudio and is both started and
     * bound, so the service outlives the binding; from API 26 it is started as a foreground
     * service, which must then call startForeground promptly. An IllegalStateException from
     * starting or binding is logged rather than thrown.
     */
    public void startMusicService(boolean playAudio) {
        if (Preferences.getInstance(AppController.getInstance()).getBoolean("inVideoBound", false)) {
            Intent intent = new Intent("com.meltedor.android.music");
            intent.putExtra("com.meltedor.android.music.actions", "action.stopVideo");
            localBroadcastManager.sendBroadcast(intent);
        }

        MusicPlaybackManager.getInstance().setIntent(new Intent(AppController.getInstance(), MusicServiceExoNotification.class));
        // Each call replaces the stored connection with a new one for this request.
        musicConnection = new MusicConnection(playAudio);
        try {
            if (playAudio) {
                MusicPlaybackManager.getInstance().getIntent().setAction("com.meltedor.android.player.play");
            } else {
                MusicPlaybackManager.getInstance().getIntent().setAction("com.meltedor.android.player.pause");
            }
            if (AppUtils.isSdkAtLeast(26)) {
                startForegroundService(MusicPlaybackManager.getInstance().getIntent());
            } else {
                startService(MusicPlaybackManager.getInstance().getIntent());
            }
            bindService(MusicPlaybackManager.getInstance().getIntent(), musicConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException ex) {
            AppUtils.logError(ex, AppController.getInstance());
        }
    }


    /**
     * Builds the EncryptedStore lazily, only when the user is logged in, with a key made of the
     * stored userId, an underscore and the sessionId; otherwise it returns null. Once built it is
     * cached, so later changes to those preferences take effect only through setSecureStore. A
     * progress indicator is shown around the check.
     */
    public SecureStore getSecureStore() {
        AppUtils.showProgress(AppController.getInstance());
        if (secureStore == null && Preferences.getInstance(AppController.getInstance()).getBoolean("isLoggedIn")) {
            String encryptedKey = Preferences.getInstance(AppController.getInstance()).getString("userId")
                    + "_" +
                    Preferences.getInstance(AppController.getInstance()).getString("sessionId");
            secureStore = new EncryptedStore(encryptedKey.toCharArray());
        }
        AppUtils.dismissProgress();

        return secureStore;
    }

    public MusicConnection getMusicConnection() {
        return this.musicConnection;
    }

    /**
     * Binding callback created per startMusicService call; playAudio records whether that start
     * asked for playback.
     */
    public class MusicConnection implements ServiceConnection {
        private boolean playAudio;

        MusicConnection(boolean playAudio) {
            this.playAudio = playAudio;
        }

        @Override
        public void onBindingDied(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            // Announces the player to local listeners, then stores the bound service in
            // MusicPlaybackManager and saves state with true; below API 21, playback is started
            // directly when requested.
            Intent intent = new Intent("com.meltedor.android.music");
            intent.putExtra("com.meltedor.android.music.actions", "action.addPlayer");
            localBroadcastManager.sendBroadcast(intent);
            MusicServiceExoNotification.MusicServiceBinder binder = (MusicServiceExoNotification.MusicServiceBinder) iBinder;
            MusicPlaybackManager.getInstance().setNotificationService(binder.getService());
            MusicPlaybackManager.getInstance().saveState(true);
            if (!AppUtils.isSdkAtLeast(21) && playAudio) {
                MusicPlaybackManager.getInstance().getNotificationService().playCurrent();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }

    /**
     * The configuration is rebuilt and set as default on every call, but the Realm instance is
     * opened only once and reused; Realm instances belong to the thread that opened them.
     */
    public Realm getRealm() {

        RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(schemaVersion).migration((DynamicRealm realm, long oldVersion, long newVersion) -> {
            // Version 0 creates ContentStream with played_from already in it, so the version 1
            // branch serves files created at 1. Example: a version 1 file gains played_from, then
            // encryptionKey on Song through the oldVersion <= 2 step that every older file passes,
            // ending at 3.
            if (oldVersion == 0) {
                //upgrading version 0 to 1
                //create ContentStream entity with primary_id as primary key
                realm.getSchema().createWithPrimaryKeyField("ContentStream", "primary_id", String.class)
                        .addField("content_id", String.class)
                        .addField("content_type", String.class)
                        .addField("epoch_time", long.class)
                        .addField("is_preview_content", String.class)
                        .addField("duration", String.class)
                        .addField("lang_id", String.class)
                        .addField("radio_id", String.class)
                        .addField("playlist_id", String.class)
                        .addField("pack_id", String.class)
                        .addField("pack_type", String.class)
                        .addField("played_from", String.class);


            } else if (oldVersion == 1) {
                //upgrading version from 1 to 2
                //add played_from in ContentStream entity
                RealmObjectSchema schema = realm.getSchema().get("ContentStream");
                // Missing classes are skipped rather than failing the migration.
                if (schema != null) {
                    schema.addField("played_from", String.class);
                }
            }
            if (oldVersion <= 2) {
                //add encryptionKey in Song entity
                RealmObjectSchema schema = realm.getSchema().get("Song");
                if (schema != null) {
                    schema.addField("encryptionKey", String.class);
                }
            }
        }).build();
        Realm.setDefaultConfiguration(config);

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        return realm;
    }

    /**
     * Broadcasts an update carrying the ids of every placed MusicWidgetProvider widget, so each of
     * them receives it.
     */
    public void sendWidgetUpdate() {
        Intent intent = new Intent(AppController.getInstance(), MusicWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        //Get all id's of the widgets for that particular class
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppController.getInstance());
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(AppController.getInstance(), MusicWidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * Order matters: instance is set first because later steps reach the app through getInstance,
     * Realm.init precedes any getRealm call, and localBroadcastManager is set before anything can
     * broadcast. A stored language code is applied only when it is non-blank. The StrictMode VM
     * policy is replaced with one built from an empty builder, so no VM checks are enabled.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        String language = Preferences.getInstance(instance).getString("langCode", "");
        if (language != null && !language.trim().isEmpty()) {
            AppUtils.setLocale(instance, language);
        }

        //init realm
        Realm.init(AppController.getInstance());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Builds the secure store now if the user is already logged in.
        getSecureStore();

        runVersionMigration();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        super.registerComponentCallbacks(callback);
    }

    /**
     * The per-user live connection that AppUtils reconnects at login and releases at logout.
     * Nothing in the app opens one, so it stays null and those calls are skipped.
     */
    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public interface ConnectionManager {
        boolean isConnected();

        void connect(Context context);

        void disconnect();

        void release(Context context);
    }
}
