/*
 * Keeps a queue of songs, radio items and ads playing and mirrors that state in one notification
 * and a media session. The queue, index, repeat mode, shuffle order and radio and ad flags live in
 * the MusicPlaybackManager singleton, which the playback methods here read and write. Commands
 * from notification taps, the media session callback or a bound client reach playNext,
 * playPrevious, playAt or setPlaying. Those pick an index and call playCurrent, which releases the
 * player, loads the item and hands off to preparePlayback. preparePlayback either plays a local
 * encrypted file or asks the API for a stream URL. Player callbacks become local broadcasts and
 * notification refreshes, and onEnded or onError leads to another playNext.
 */
package com.meltedor.android.player.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.Rating;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.content.store.SongDownloadManager;
import app.network.ApiResponseCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.player.PlaybackController;
import app.player.PlayerError;
import app.player.PlaybackCallback;
import app.prefs.Preferences;
import app.dialogs.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Song;
import com.meltedor.android.models.RadioBean;
import com.meltedor.android.models.SongUrlBean;
import com.meltedor.android.widgets.crypto.CryptoException;

import retrofit2.Response;

/**
 * Plays songs, radio and ads through PlaybackController and repeats each player event as a local
 * broadcast on "com.meltedor.android.music". It keeps one notification with id 1111: MediaStyle
 * on API 21+, custom RemoteViews below.
 */
public class MusicServiceExoNotification extends Service implements AudioManager.OnAudioFocusChangeListener, PlaybackCallback {
    /**
     * The one PlaybackController in use. initPlayer creates it, playCurrent recreates it when it
     * is null, setPlayer replaces it and onDestroy releases it and sets it to null.
     */
    private PlaybackController player;
    private MediaSessionManager mediaSessionManager;
    private MediaSession mediaSession;
    /**
     * Built on the session's own token, so handleAction's transport calls land in the
     * MediaSession.Callback set up in initMediaSession.
     */
    private MediaController mediaController;
    private Intent broadcastIntent;
    private LocalBroadcastManager localBroadcastManager;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Direction for playShuffled: playNext sets it to true and playPrevious sets it to false just
     * before calling it.
     */
    private boolean shuffleForward;
    /**
     * Assigned only by showCustomNotification, which builds a fresh layout on each call. The state
     * receiver below edits whichever layout was built last.
     */
    private RemoteViews remoteViews;
    private AudioManager audioManager;
    /**
     * Last stream URL taken from an API response, with the signed link suffix appended before it
     * is played.
     */
    private String streamUrl;
    private final IBinder binder = new MusicServiceBinder();
    // Radio time already played before the current item
    private long elapsedOffset = 0L;
    /**
     * Counts onProgress ticks that arrive while audio is playing and no ad is on. Every
     * sendStreamEnd call reports this count, and only setPlayCount resets it.
     */
    private int playCount = 0;
    // Set when playback is stopped on purpose so the completion callback does not skip ahead
    private boolean stopRequested = false;
    /**
     * Redraws the custom layout from this service's own broadcasts on
     * "com.meltedor.android.music". Nothing happens until showCustomNotification has built a
     * layout. songChanged maps to 0 and rebuilds the layout without artwork. paused and completed
     * map to 1 and 2: they show Play, hide Pause and re-post the notification. playing maps to 3
     * and swaps the buttons back without re-posting. Any other action maps to -1 and is ignored.
     */
    private BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MusicServiceExoNotification.this.remoteViews != null) {
                String action = intent.getStringExtra("com.meltedor.android.music.actions");
                int state = -1;
                switch (action) {
                    case "action.songPlaying":
                        state = 3;
                        break;
                    case "action.songPaused":
                        state = 1;
                        break;
                    case "action.songCompleted":
                        state = 2;
                        break;
                    case "action.songChanged":
                        state = 0;
                        break;
                    default:
                        break;
                }
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        if (state == 3) {
                            MusicServiceExoNotification.this.remoteViews.setViewVisibility(R.id.btnPause, View.VISIBLE);
                            MusicServiceExoNotification.this.remoteViews.setViewVisibility(R.id.btnPlay, View.GONE);
                        }
                    } else {
                        MusicServiceExoNotification.this.remoteViews.setViewVisibility(R.id.btnPause, View.GONE);
                        MusicServiceExoNotification.this.remoteViews.setViewVisibility(R.id.btnPlay, View.VISIBLE);
                        MusicServiceExoNotification.this.updateNotification(MusicServiceExoNotification.this.notification);
                    }
                } else {
                    MusicServiceExoNotification.this.showCustomNotification(null);
                }
            }
        }
    };
    /**
     * Key for the local file that getOfflinePath found. preparePlayback resets it before each
     * item, so a key from an earlier song is never passed to playEncrypted.
     */
    private String encryptionKey = "";
    /**
     * True from notifySongLoading until onPlaybackPlaying. isPlaying reports false during this
     * span even if the player itself says it is playing.
     */
    private boolean loading = false;

    /**
     * During an ad, INVISIBLE hides the controls but keeps their space, and the artist line is
     * blank. Prev is always GONE for radio. Callers must ensure a radio object, and ad content
     * while an ad plays.
     */
    private void updateRadioViews() {
        String artistText;
        if (MusicPlaybackManager.getInstance().isAdPlaying()) {
            this.remoteViews.setViewVisibility(R.id.controls_linear, View.INVISIBLE);
            this.remoteViews.setTextViewText(R.id.textSongName,
                    MusicPlaybackManager.getInstance().getAdContent().getAdTitle());
            artistText = "";
        } else {
            this.remoteViews.setViewVisibility(R.id.controls_linear, View.VISIBLE);
            this.remoteViews.setTextViewText(R.id.textSongName,
                    MusicPlaybackManager.getInstance().getRadioData().getRadioName());
            artistText = MusicPlaybackManager.getInstance().getCurrentContent().getTitle();
        }
        this.remoteViews.setTextViewText(R.id.textArtistName, artistText);
        this.remoteViews.setViewVisibility(R.id.btnPrev, View.GONE);
    }

    /**
     * Cancels the download task started by startCaching, with interruption, and clears the stored
     * reference so a later call does nothing. preparePlayback calls this first, so a new item
     * never keeps caching the previous one.
     */
    private void cancelCacheTask() {
        if (MusicPlaybackManager.getInstance().getLoadTask() != null) {
            MusicPlaybackManager.getInstance().getLoadTask().cancel(true);
            MusicPlaybackManager.getInstance().setLoadTask(null);
        }
    }

    /**
     * Repeat-all step forward, wrapping from the last index to 0. With 5 items, index 4 becomes 0
     * and index 2 becomes 3. playNext only calls this when the queue is non-empty.
     */
    private void playNextRepeatAll() {
        int index;
        if (MusicPlaybackManager.getInstance().getSongIndex()
                == MusicPlaybackManager.getInstance().getQueue().size() - 1) {
            index = 0;
        } else {
            index = MusicPlaybackManager.getInstance().getSongIndex() + 1;
        }
        MusicPlaybackManager.getInstance().setSongIndex(index);
        playCurrent();
    }

    /**
     * Repeat-all step back. At index 0 it loads the queue size and the shared decrement gives the
     * last index: with 5 items, 0 becomes 5 and then 4, while 3 becomes 2.
     */
    private void playPreviousRepeatAll() {
        int index;
        if (MusicPlaybackManager.getInstance().getSongIndex() == 0) {
            index = MusicPlaybackManager.getInstance().getQueue().size();
        } else {
            index = MusicPlaybackManager.getInstance().getSongIndex();
        }
        index--;
        MusicPlaybackManager.getInstance().setSongIndex(index);
        playCurrent();
    }

    /**
     * Repeat-off step forward. An item that is not last advances and plays unless radio has an ad
     * URL waiting. At the last item with no pending ad, the index goes back to 0 and the player is
     * released. A pending radio ad is played in place of the next item, whether or not more items
     * remain.
     */
    private void playNextInOrder() {
        if (MusicPlaybackManager.getInstance().getSongIndex()
                < MusicPlaybackManager.getInstance().getQueue().size() - 1) {
            if (!MusicPlaybackManager.getInstance().isRadio()
                    || MusicPlaybackManager.getInstance().getAdContent() == null
                    || MusicPlaybackManager.getInstance().getAdContent().getAdContentUrl() == null) {
                MusicPlaybackManager.getInstance().setSongIndex(MusicPlaybackManager.getInstance().getSongIndex() + 1);
                playCurrent();
                // Ad slots are stored as strings of queue indexes. After moving to index 3, a list
                // containing "4" triggers fetchAdDetails, so the ad is ready before index 4 would
                // play.
                if (MusicPlaybackManager.getInstance().isRadio()
                        && MusicPlaybackManager.getInstance().getPlaylistIds() != null
                        && !MusicPlaybackManager.getInstance().getPlaylistIds().isEmpty()
                        && MusicPlaybackManager.getInstance().getPlaylistIds()
                        .contains(String.valueOf(MusicPlaybackManager.getInstance().getSongIndex() + 1))) {
                    fetchAdDetails();
                }
                return;
            }
        } else if (!MusicPlaybackManager.getInstance().isRadio()
                || MusicPlaybackManager.getInstance().getAdContent() == null
                || MusicPlaybackManager.getInstance().getAdContent().getAdContentUrl() == null) {
            // The end of the queue resets the radio time offset and the index. stopRequested makes
            // the coming onEnded swallow the end instead of calling playNext again.
            elapsedOffset = 0L;
            MusicPlaybackManager.getInstance().setSongIndex(0);
            stopRequested = true;
            player.release();
            notifySongChanged();
            return;
        }
        // The index is not advanced here. When the ad ends, onEnded clears the ad content and
        // playNext's handleRadioNext clears this flag, so the next pass through this method
        // advances normally.
        MusicPlaybackManager.getInstance().setAdPlaying(true);
        playAd(MusicPlaybackManager.getInstance().getAdContent().getAdContentUrl());
    }

    /**
     * Repeat-off step back. At index 0 it releases the player and reports completion instead of
     * wrapping. A negative index matches neither branch and does nothing.
     */
    private void playPreviousInOrder() {
        if (MusicPlaybackManager.getInstance().getSongIndex() == 0) {
            stopRequested = true;
            player.release();
            syncAndNotifyCompleted();
        } else if (MusicPlaybackManager.getInstance().getSongIndex() > 0) {
            MusicPlaybackManager.getInstance().setSongIndex(MusicPlaybackManager.getInstance().getSongIndex() - 1);
            playCurrent();
        }
    }

    /**
     * Besides the broadcast and the widget refresh, seeks the player to 0, so the new or stopped
     * item starts from the beginning.
     */
    private void notifySongChanged() {
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.songChanged");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
        player.seekTo(0L);
    }

    /**
     * Sets loading first, so isPlaying reads false while the UI shows the loading state.
     */
    private void notifySongLoading() {
        loading = true;
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.songLoading");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    /**
     * On API 21 and up, the artwork load rebuilds the media notification with a Play action. That
     * callback later goes through startForegroundNotification, which calls startForeground again
     * and sets the flags back to 2.
     */
    private void onPlaybackPaused() {
        if (AppUtils.isSdkAtLeast(21)) {
            loadArtworkAndNotify(buildAction(android.R.drawable.ic_media_play, "Play", "com.meltedor.android.player.play"));
        }
        // Leaves foreground state on API 24 and up. The notification object stored earlier is then
        // re-posted under id 1111 with its flags replaced by 8.
        if (Build.VERSION.SDK_INT >= 24) {
            stopForeground(2);
        }
        Notification current = this.notification;
        if (current != null && notificationManager != null) {
            current.flags = 8;
            updateNotification(current);
        }
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.songPaused");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    /**
     * Clears loading, swaps the notification action to Pause, re-posts the stored notification
     * with flags 2 and broadcasts songPlaying.
     */
    private void onPlaybackPlaying() {
        loading = false;
        if (AppUtils.isSdkAtLeast(21)) {
            loadArtworkAndNotify(buildAction(android.R.drawable.ic_media_pause, "Pause", "com.meltedor.android.player.pause"));
        }
        Notification current = this.notification;
        if (current != null && notificationManager != null) {
            current.flags = 2;
            updateNotification(current);
        }
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.songPlaying");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    /**
     * Points the app-wide audio focus handler at this player in audio mode, then asks for
     * transient focus on the music stream.
     */
    private void resumeWithAudioFocus() {
        AudioManager systemService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AppController.getInstance().getAudioFocusHandler().setContext(AppController.getInstance());
        AppController.getInstance().getAudioFocusHandler().setAudioPlayer(player);
        AppController.getInstance().getAudioFocusHandler().setVideoMode(false);
        // If focus is refused, nothing resumes and no playing broadcast is sent.
        if (systemService.requestAudioFocus(AppController.getInstance().getAudioFocusHandler(), AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Resumes 200 ms later on the calling thread's looper. The lambda reads the player
            // field again, so a player cleared by onDestroy in the meantime is skipped.
            new Handler().postDelayed(() -> {
                PlaybackController current = this.player;
                if (current != null) {
                    current.resume();
                    onPlaybackPlaying();
                }
            }, 200L);
        }
    }

    /**
     * Requests a stream URL for the current content ID. The request carries an expiry 300 seconds
     * ahead and an encrypted token built from the user ID, content ID and expiry. The response is
     * handled on the callback thread that ApiResponseCallback provides.
     */
    private void fetchStreamUrl() throws CryptoException {
        ApiService service = ApiClient.getService(AppController.getInstance(), false, false, false);
        String appKey = Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]);
        String userId = Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]);
        String sessionId = Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]);
        String langId = Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"});
        String networkType = AppUtils.getPackType();
        String contentId = MusicPlaybackManager.getInstance().getCurrentPrimaryId();
        long now = System.currentTimeMillis() / 1000L;
        long expiry = 300;
        service.streamSong(60, "stream_song_web", appKey, userId, "1", sessionId, langId, "1", networkType, contentId,
                String.valueOf(now + expiry), "1",
                AppUtils.encryptString("user_id=" + Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0])
                + "&content_id=" + MusicPlaybackManager.getInstance().getCurrentPrimaryId() + "&expires="
                + (System.currentTimeMillis() / 1000L + expiry))).enqueue(new ApiResponseCallback<SongUrlBean>() {
            @Override
            public void onSuccess(Response<SongUrlBean> response) {
                super.onSuccess(response);
                // A response for a song that is no longer current is dropped.
                if (!String.valueOf(contentId).equals(MusicPlaybackManager.getInstance().getCurrentPrimaryId())) {
                    return;
                }
                // A blank or null URL ends the callback silently, with no toast and no skip.
                MusicServiceExoNotification.this.streamUrl = response.body().getContent_smil_file();
                if (MusicServiceExoNotification.this.streamUrl != null
                        && !MusicServiceExoNotification.this.streamUrl.trim().isEmpty()) {
                    MusicServiceExoNotification.this.streamUrl = MusicServiceExoNotification.this.streamUrl
                            + AppUtils.buildSignedLinkShort(
                            Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]),
                            MusicPlaybackManager.getInstance().getCurrentPrimaryId(),
                            Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]));
                    // The outer check has already ruled out a blank URL, so the error branch below
                    // runs only when the player is null.
                    MusicServiceExoNotification.this.notifySongLoading();
                    if (MusicServiceExoNotification.this.player != null && MusicServiceExoNotification.this.streamUrl != null
                            && !MusicServiceExoNotification.this.streamUrl.trim().isEmpty()) {
                        MusicServiceExoNotification.this.player.play(MusicServiceExoNotification.this.streamUrl);
                    } else {
                        Toast.makeText(AppController.getInstance(),
                                MusicServiceExoNotification.this.getString(R.string.song_play_error),
                                Toast.LENGTH_SHORT).show();
                        // A one-item queue is paused first, so the playNext that follows does not
                        // leave it looking like it is playing.
                        if (MusicPlaybackManager.getInstance().getQueue().size() == 1) {
                            MusicServiceExoNotification.this.setPlaying(false);
                        }
                        MusicServiceExoNotification.this.playNext();
                    }
                }
            }
        });
    }

    /**
     * Same request and stale-response check as fetchStreamUrl. This version is used for full-pack
     * subscribers and may also start caching the song.
     */
    private void fetchFullStreamUrl() throws CryptoException {
        ApiService service = ApiClient.getService(AppController.getInstance(), false, false, false);
        String appKey = Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]);
        String userId = Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]);
        String sessionId = Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]);
        String langId = Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"});
        String networkType = AppUtils.getPackType();
        String contentId = MusicPlaybackManager.getInstance().getCurrentPrimaryId();
        long now = System.currentTimeMillis() / 1000L;
        long expiry = 300;
        service.streamSong(60, "stream_song_web", appKey, userId, "1", sessionId, langId, "1", networkType, contentId,
                String.valueOf(now + expiry), "1",
                AppUtils.encryptString("user_id=" + Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0])
                + "&content_id=" + MusicPlaybackManager.getInstance().getCurrentPrimaryId() + "&expires="
                + (System.currentTimeMillis() / 1000L + expiry))).enqueue(new ApiResponseCallback<SongUrlBean>() {
            @Override
            public void onSuccess(Response<SongUrlBean> response) {
                super.onSuccess(response);
                if (!String.valueOf(contentId).equals(MusicPlaybackManager.getInstance().getCurrentPrimaryId())) {
                    return;
                }
                MusicServiceExoNotification.this.streamUrl = response.body().getContent_smil_file();
                if (MusicServiceExoNotification.this.streamUrl != null
                        && !MusicServiceExoNotification.this.streamUrl.trim().isEmpty()) {
                    MusicServiceExoNotification.this.streamUrl = MusicServiceExoNotification.this.streamUrl
                            + AppUtils.buildSignedLinkShort(
                            Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]),
                            MusicPlaybackManager.getInstance().getCurrentPrimaryId(),
                            Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]));
                    // Caching starts only when SongDownloadManager reports enough space and the
                    // network pack type is "0". It runs alongside streaming and does not replace
                    // it.
                    if (SongDownloadManager.ensureSpace() && AppUtils.getPackType().equals("0")) {
                        MusicServiceExoNotification.this.startCaching();
                    }
                    MusicServiceExoNotification.this.notifySongLoading();
                    if (MusicServiceExoNotification.this.player != null && MusicServiceExoNotification.this.streamUrl != null
                            && !MusicServiceExoNotification.this.streamUrl.trim().isEmpty()) {
                        MusicServiceExoNotification.this.player.play(MusicServiceExoNotification.this.streamUrl);
                    } else {
                        Toast.makeText(AppController.getInstance(),
                                MusicServiceExoNotification.this.getString(R.string.song_play_error),
                                Toast.LENGTH_SHORT).show();
                        if (MusicPlaybackManager.getInstance() != null
                                && MusicPlaybackManager.getInstance().getQueue() != null
                                && !MusicPlaybackManager.getInstance().getQueue().isEmpty()
                                && MusicPlaybackManager.getInstance().getQueue().size() == 1) {
                            MusicServiceExoNotification.this.setPlaying(false);
                        }
                        MusicServiceExoNotification.this.playNext();
                    }
                }
            }
        });
    }

    /**
     * The Intent targets this service, so a tap arrives in onStartCommand and goes through
     * handleAction. All actions share request code 1, but they still get separate PendingIntents
     * because the Intent actions differ.
     */
    private Notification.Action buildAction(int icon, String title, String action) {
        Intent intent = new Intent(AppController.getInstance(), MusicServiceExoNotification.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(AppController.getInstance(), 1, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    /**
     * Loads the current item's thumbnail as a 200×200 bitmap without disk caching, then builds the
     * notification. The default_music drawable stands in when the bitmap was recycled, the load
     * fails or Glide throws. Nothing is posted when there is no current content. Below API 21 the
     * action is null and the custom layout ignores it.
     */
    private void loadArtworkAndNotify(Notification.Action action) {
        if (MusicPlaybackManager.getInstance().getCurrentContent() != null) {
            try {
                RequestBuilder<Bitmap> request = Glide.with(getApplication()).asBitmap();
                request.load(MusicPlaybackManager.getInstance().getCurrentContent().getImageUrlThumbnail());
                request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                request.into(new SimpleTarget<Bitmap>(200, 200) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        Bitmap artwork = bitmap.isRecycled()
                                ? BitmapFactory.decodeResource(MusicServiceExoNotification.this.getResources(),
                                R.drawable.default_music) : bitmap;
                        MusicServiceExoNotification.this.showNotification(artwork, action);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        super.onLoadFailed(drawable);
                        Bitmap bitmap = BitmapFactory.decodeResource(MusicServiceExoNotification.this.getResources(),
                                R.drawable.default_music);
                        MusicServiceExoNotification.this.showNotification(bitmap, action);
                    }
                });
            } catch (Exception e) {
                showNotification(BitmapFactory.decodeResource(getResources(), R.drawable.default_music), action);
                AppUtils.logError(e, AppController.getInstance());
            }
        }
    }

    /**
     * On API 26 and up, creates a channel whose ID and name are both the app name before building.
     * Creating a channel with an existing ID updates it and does not fail. Both callers set
     * notificationManager first, so the call inside the branch has a manager.
     */
    private void startForegroundNotification(Notification.Builder builder, String channelId) {
        if (AppUtils.isSdkAtLeast(26)) {
            builder.setColorized(true);
            String channelName = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, 3);
            channel.setSound(null, new AudioAttributes.Builder().setContentType(2).setUsage(5).build());
            channel.setLightColor(-65536);
            channel.setShowBadge(true);
            channel.enableVibration(false);
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(1);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        this.notification = builder.build();
        Notification current = this.notification;
        // Overwrites every flag the builder set, then promotes the service with the fixed id 1111,
        // which updateNotification and cancelNotification also use.
        current.flags = 2;
        startForeground(1111, current);
    }

    /**
     * Posts only while MusicPlaybackManager still holds a notification service. onDestroy and
     * onTaskRemoved clear it, so a late refresh after teardown does not bring the notification
     * back.
     */
    private void updateNotification(Notification notification) {
        if (MusicPlaybackManager.getInstance().getNotificationService() != null && notification != null) {
            NotificationManager manager = notificationManager;
            if (manager != null) {
                manager.notify(1111, notification);
            }
        }
    }

    /**
     * Routes notification taps from buildAction through the media session's transport controls, so
     * they share one code path with media buttons. mediaController exists only after
     * initMediaSession, which onStartCommand runs first on API 21 and up.
     */
    private void handleAction(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.meltedor.android.player.play")) {
                mediaController.getTransportControls().play();
            } else if (action.equalsIgnoreCase("com.meltedor.android.player.pause")) {
                mediaController.getTransportControls().pause();
            } else if (action.equalsIgnoreCase("com.meltedor.android.player.previous")) {
                mediaController.getTransportControls().skipToPrevious();
            } else if (action.equalsIgnoreCase("com.meltedor.android.player.next")) {
                mediaController.getTransportControls().skipToNext();
            }
        }
    }

    /**
     * The pre-Lollipop notification. Radio needs radio data because updateRadioViews reads it. The
     * click handlers are set on the new layout before the text and art are filled in.
     */
    private void showCustomNotification(Bitmap bitmap) {
        if (MusicPlaybackManager.getInstance().getCurrentContent() != null && (!MusicPlaybackManager.getInstance()
                .isRadio() || MusicPlaybackManager.getInstance().getRadioData() != null)) {
            String channelId = getString(R.string.app_name);
            remoteViews = new RemoteViews(AppController.getInstance().getPackageName(),
                    R.layout.custom_music_notification);
            setNotificationClickListeners(remoteViews);
            if (MusicPlaybackManager.getInstance().isRadio()) {
                updateRadioViews();
            } else {
                remoteViews.setTextViewText(R.id.textSongName,
                        MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
                remoteViews.setTextViewText(R.id.textArtistName,
                        MusicPlaybackManager.getInstance().getCurrentContent().getArtistName());
                remoteViews.setViewVisibility(R.id.btnPrev, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.btnNext, View.VISIBLE);
            }
            setAlbumArt(bitmap);
            Notification.Builder builder = new Notification.Builder(AppController.getInstance())
                    .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.mipmap.ic_notification
                    : R.mipmap.ic_launcher);
            builder.setContent(remoteViews);
            builder.setContentTitle(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
            // Stored for startForegroundNotification and for later updateNotification calls.
            // cancelNotification sets it back to null.
            notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            startForegroundNotification(builder, channelId);
        }
    }

    /**
     * The Lollipop-and-up notification. Album art, artist, album and title go into the session
     * metadata, and MediaStyle is tied to the session token. Tapping the body sends the
     * mediaPlayer broadcast to MusicNotificationBroadcast.
     */
    private void showMediaNotification(Bitmap bitmap, Notification.Action action) {
        if (MusicPlaybackManager.getInstance().getCurrentContent() != null && (!MusicPlaybackManager.getInstance()
                .isRadio() || MusicPlaybackManager.getInstance().getRadioData() != null)) {
            mediaSession.setMetadata(new MediaMetadata.Builder().putBitmap("android.media.metadata.ALBUM_ART", bitmap)
                    .putString("android.media.metadata.ARTIST",
                    MusicPlaybackManager.getInstance().getCurrentContent().getArtistName())
                    .putString("android.media.metadata.ALBUM",
                    MusicPlaybackManager.getInstance().getCurrentContent().getAlbumName())
                    .putString("android.media.metadata.TITLE",
                    MusicPlaybackManager.getInstance().getCurrentContent().getTitle()).build());
            Notification.MediaStyle style = new Notification.MediaStyle().setMediaSession(mediaSession.getSessionToken());
            String channelId = getString(R.string.app_name);
            Intent intent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
            intent.setAction("com.meltedor.android.player.mediaPlayer");
            PendingIntent contentIntent = PendingIntent.getBroadcast(AppController.getInstance(), 1, intent, 0);
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.mipmap.ic_notification
                    : R.mipmap.ic_launcher).setContentIntent(contentIntent).setCategory("transport")
                    .setLargeIcon(bitmap).setStyle(style);
            // Compact-view indexes follow the order of addAction. A song gets Previous=0, the
            // passed action=1 and Next=2, all three shown. Radio gets the action=0 and Next=1. An
            // ad shows only the action, with an empty content line.
            if (MusicPlaybackManager.getInstance().isRadio()) {
                if (MusicPlaybackManager.getInstance().isAdPlaying()) {
                    builder.setContentTitle(MusicPlaybackManager.getInstance().getAdContent().getAdTitle());
                    builder.setContentText("");
                    builder.addAction(action);
                    style.setShowActionsInCompactView(0);
                } else {
                    builder.setContentTitle(MusicPlaybackManager.getInstance().getRadioData().getRadioName());
                    builder.setContentText(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
                    builder.addAction(action);
                    builder.addAction(buildAction(android.R.drawable.ic_media_next, "Next", "com.meltedor.android.player.next"));
                    style.setShowActionsInCompactView(0, 1);
                }
            } else {
                builder.setContentTitle(MusicPlaybackManager.getInstance().getCurrentContent().getTitle());
                builder.setContentText(MusicPlaybackManager.getInstance().getCurrentContent().getArtistName());
                builder.addAction(buildAction(android.R.drawable.ic_media_previous, "Previous",
                        "com.meltedor.android.player.previous"));
                builder.addAction(action);
                builder.addAction(buildAction(android.R.drawable.ic_media_next, "Next", "com.meltedor.android.player.next"));
                style.setShowActionsInCompactView(0, 1, 2);
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            startForegroundNotification(builder, channelId);
        }
    }

    /**
     * A null or recycled bitmap shows the default_music drawable, so the layout never references a
     * recycled bitmap.
     */
    private void setAlbumArt(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            remoteViews.setImageViewBitmap(R.id.imageViewAlbumArt, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.imageViewAlbumArt,
                    R.drawable.default_music);
        }
    }

    /**
     * Picks the notification style by API level; the action is used only on API 21 and up.
     */
    private void showNotification(Bitmap bitmap, Notification.Action action) {
        if (AppUtils.isSdkAtLeast(21)) {
            showMediaNotification(bitmap, action);
        } else {
            showCustomNotification(bitmap);
        }
    }

    /**
     * Plays a downloaded or cached file with the key that getOfflinePath stored. With no player it
     * follows the same toast, single-item pause and playNext path as the stream callbacks.
     */
    private void playLocalFile(String path) {
        notifySongLoading();
        PlaybackController current = this.player;
        if (current != null) {
            current.playEncrypted(path, encryptionKey);
        } else {
            Toast.makeText(AppController.getInstance(), getString(R.string.song_play_error), Toast.LENGTH_SHORT).show();
            if (MusicPlaybackManager.getInstance().getQueue().size() == 1) {
                setPlaying(false);
            }
            playNext();
        }
    }

    /**
     * A position equal to the duration counts as 0, and the offset from earlier radio items is
     * added. Example: offset 120000 and position 30000 are formatted as 150000, and with offset 0
     * the position alone is formatted.
     */
    private String formatRadioPosition(long position) {
        PlaybackController current = this.player;
        if (current != null && position == current.getDuration()) {
            position = 0L;
        }
        long offset = elapsedOffset;
        return offset != 0L ? AppUtils.formatDuration(offset + position) : AppUtils.formatDuration(position);
    }

    /**
     * Unlike the other notifiers, this one sends no widget update.
     */
    private void notifyAdCompleted() {
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.adCompleted");
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The action string here is "value.adPlaying", not an "action." name, and receivers must match
     * it exactly.
     */
    private void notifyAdPlaying() {
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "value.adPlaying");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    /**
     * Parses the current item's file size as a long and starts a MusicDownloadTask when
     * needsCleanup accepts that size. The task is stored as the load task so cancelCacheTask can
     * stop it.
     */
    private void startCaching() {
        if (MusicPlaybackManager.getInstance() != null
                && MusicPlaybackManager.getInstance().getCurrentContent() != null
                && SongDownloadManager.needsCleanup(Long.parseLong(MusicPlaybackManager.getInstance().getCurrentContent().getFileSize()))) {
            MusicPlaybackManager.getInstance().setLoadTask(MusicDownloadTask.start(MusicPlaybackManager.getInstance().getCurrentContent()));
        }
    }

    /**
     * Fetches ad details for radio. Success stores the ad content, which playNextInOrder checks to
     * decide whether an ad plays next.
     */
    private void fetchAdDetails() {
        ApiClient.getService(AppController.getInstance(), false, false, false)
                .getAdStreamDetails(33, "get_ad_stream_details",
                Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]), "1",
                Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"}), "1")
                .enqueue(new ApiResponseCallback<RadioBean>() {
            @Override
            public void onErrorResponse(Response<RadioBean> response) {
                super.onErrorResponse(response);
                // Retry while the next position is still an ad slot
                new Handler().postDelayed(() -> {
                    // Checked again after 5 seconds against the current index, so moving past the
                    // ad slot or leaving radio stops the retries.
                    if (MusicPlaybackManager.getInstance().isRadio()
                            && MusicPlaybackManager.getInstance().getPlaylistIds() != null
                            && !MusicPlaybackManager.getInstance().getPlaylistIds().isEmpty()
                            && MusicPlaybackManager.getInstance().getPlaylistIds()
                            .contains(String.valueOf(MusicPlaybackManager.getInstance().getSongIndex() + 1))) {
                        MusicServiceExoNotification.this.fetchAdDetails();
                    }
                }, 5000L);
            }

            @Override
            public void onSuccess(Response<RadioBean> response) {
                super.onSuccess(response);
                MusicPlaybackManager.getInstance().setAdContent(response.body().getAdContent());
            }
        });
    }

    /**
     * Returns the path of the downloaded or cached copy of the current ID, or null if there is
     * none or no storage is available. Before returning, it sets played-from to "3" for a cached
     * copy or "2" for a download, stores the song's encryption key and records the play time.
     */
    private String getOfflinePath() {
        String downloadPath;
        if (AppUtils.getAvailableStorage() > 0 && (SongDownloadManager.isSongDownloaded(MusicPlaybackManager.getInstance().getCurrentPrimaryId())
                || SongDownloadManager.isSongCached(MusicPlaybackManager.getInstance().getCurrentPrimaryId()))) {
            Song song = SongDownloadManager.findSong(MusicPlaybackManager.getInstance().getCurrentPrimaryId());
            String source;
            if (SongDownloadManager.isSongCached(MusicPlaybackManager.getInstance().getCurrentPrimaryId())) {
                source = "3";
            } else {
                source = "2";
            }
            MusicPlaybackManager.getInstance().setPlayedFrom(source);
            downloadPath = song.getDownloadPath();
            encryptionKey = song.getEncryptionKey();
            SongDownloadManager.updatePlayStats(song, System.currentTimeMillis());
        } else {
            downloadPath = null;
        }
        return downloadPath;
    }

    /**
     * Also calls initPlayer, so a new player replaces any earlier one. onCreate and onStartCommand
     * run this only while mediaSessionManager is null, which makes that field the marker that
     * setup has been done.
     */
    private void initMediaSession() {
        initPlayer();
        mediaSessionManager = (MediaSessionManager) getSystemService("media_session");
        mediaSession = new MediaSession(AppController.getInstance(), "simple player session");
        mediaController = new MediaController(AppController.getInstance(), mediaSession.getSessionToken());
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onFastForward() {
                super.onFastForward();
            }

            // During a radio ad, pause requests are ignored. Otherwise the service pauses only if
            // isPlaying confirms audio is actually playing.
            @Override
            public void onPause() {
                super.onPause();
                if (MusicPlaybackManager.getInstance().isRadio() && MusicPlaybackManager.getInstance().isAdPlaying()) {
                    return;
                }
                if (MusicServiceExoNotification.this.isPlaying()) {
                    MusicServiceExoNotification.this.setPlaying(false);
                }
            }

            @Override
            public void onPlay() {
                super.onPlay();
                // Calls setPlaying(true) only when not already playing, so a repeated Play does
                // not restart the current item through playCurrent.
                if (!MusicServiceExoNotification.this.isPlaying()) {
                    MusicServiceExoNotification.this.setPlaying(true);
                }
            }

            @Override
            public void onRewind() {
                super.onRewind();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
            }

            @Override
            public void onSetRating(Rating rating) {
                super.onSetRating(rating);
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                MusicServiceExoNotification.this.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                MusicServiceExoNotification.this.playPrevious();
            }

            // Removes notification 1111 and stops this service. The resulting onDestroy releases
            // the player.
            @Override
            public void onStop() {
                super.onStop();
                MusicServiceExoNotification.this.notificationManager.cancel(1111);
                Intent intent = new Intent(AppController.getInstance(), MusicServiceExoNotification.class);
                MusicServiceExoNotification.this.stopService(intent);
            }
        });
    }

    /**
     * Refreshes the notification with a Pause action on API 21 and up, and with a null action
     * below that.
     */
    private void showPauseNotification() {
        loadArtworkAndNotify(AppUtils.isSdkAtLeast(21) ? buildAction(android.R.drawable.ic_media_pause, "Pause", "com.meltedor.android.player.pause") : null);
    }

    /**
     * Played-from starts at "1" and only getOfflinePath changes it. Non-radio items without a
     * progress-view entry for their ID, whose subscription status is "1" or "6" and pack type is
     * "1", try the local copy and then the full stream. Everything else uses the plain stream. Any
     * exception, such as a CryptoException from token encryption, is only logged, and nothing
     * plays.
     */
    private void preparePlayback() {
        MusicPlaybackManager.getInstance().setPlayedFrom("1");
        try {
            cancelCacheTask();
            encryptionKey = "";
            // Subscribed full-pack users play the offline copy or the full stream
            if (!MusicPlaybackManager.getInstance().isRadio() && !MusicPlaybackManager.getInstance().getProgressViews()
                    .containsKey(MusicPlaybackManager.getInstance().getCurrentPrimaryId()) && (Preferences.getInstance(AppController.getInstance())
                    .getString("subscriptionStatus", new String[0]).equals("1")
                    || Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).equals("6"))
                    && Preferences.getInstance(AppController.getInstance()).getString("packType", new String[0]).equals("1")) {
                String path = getOfflinePath();
                if (path != null && !path.trim().isEmpty()) {
                    playLocalFile(path);
                    return;
                }
                fetchFullStreamUrl();
                return;
            }
            fetchStreamUrl();
            return;
        } catch (Exception e) {
            AppUtils.logError(e, AppController.getInstance());
        }
    }

    /**
     * Runs before the repeat and shuffle handling in playNext. An ad that just ended only clears
     * the ad flag. A finished radio item that is not last reports completion and adds its end
     * position to elapsedOffset, so the radio timer keeps counting across items.
     */
    private void handleRadioNext() {
        if (MusicPlaybackManager.getInstance().isAdPlaying()) {
            MusicPlaybackManager.getInstance().setAdPlaying(false);
        } else if (MusicPlaybackManager.getInstance().getSongIndex()
                < MusicPlaybackManager.getInstance().getQueue().size() - 1) {
            syncAndNotifyCompleted();
            elapsedOffset += player.getPosition();
        }
    }

    /**
     * Reports completion first, then moves through the shuffle order. Repeat mode 1 leaves the
     * index unchanged and replays it. Mode 2 advances through the shuffle order. Any other mode
     * returns without playing.
     */
    private void playShuffled() {
        syncAndNotifyCompleted();
        int repeatMode = MusicPlaybackManager.getInstance().getRepeatMode();
        if (repeatMode != 0) {
            if (repeatMode != 1) {
                if (repeatMode != 2) {
                    return;
                }
                if (MusicPlaybackManager.getInstance().getShuffleOrder() != null
                        && !MusicPlaybackManager.getInstance().getShuffleOrder().isEmpty()) {
                    MusicPlaybackManager.getInstance().advance(shuffleForward);
                    // The song index always comes from AppUtils.getShuffledSongIndex after the
                    // shuffle position moves, never from the previous song index.
                    MusicPlaybackManager.getInstance().setSongIndex(AppUtils.getShuffledSongIndex());
                }
            }
        } else {
            // With repeat off, shuffle stops at the end in the current direction. With 4 shuffled
            // items, index 3 going forward stops and index 0 going back stops. Songs then reset to
            // shuffle position 0 and release the player; radio just returns.
            if ((MusicPlaybackManager.getInstance().getShuffleIndex()
                    >= MusicPlaybackManager.getInstance().getShuffleOrder().size() - 1 || !shuffleForward)
                    && (MusicPlaybackManager.getInstance().getShuffleIndex() <= 0 || shuffleForward)) {
                if (!MusicPlaybackManager.getInstance().isRadio()) {
                    MusicPlaybackManager.getInstance().setShuffleIndex(0);
                    MusicPlaybackManager.getInstance().setSongIndex(AppUtils.getShuffledSongIndex());
                    stopRequested = true;
                    player.release();
                    notifySongChanged();
                }
                return;
            }
            if (MusicPlaybackManager.getInstance().getShuffleOrder() == null
                    || MusicPlaybackManager.getInstance().getShuffleOrder().isEmpty()) {
                return;
            }
            MusicPlaybackManager.getInstance().advance(shuffleForward);
            MusicPlaybackManager.getInstance().setSongIndex(AppUtils.getShuffledSongIndex());
        }
        playCurrent();
    }

    /**
     * For radio, an ending ad reports its duration, broadcasts adCompleted and drops the ad
     * content. A radio item reports nothing here, because handleRadioNext does that. A song
     * reports completion. A stopRequested flag is consumed once instead of advancing.
     */
    @Override
    public void onEnded() {
        if (MusicPlaybackManager.getInstance().isRadio()) {
            if (MusicPlaybackManager.getInstance().isAdPlaying()) {
                MusicPlaybackManager.getInstance()
                        .sendAdEndStream((int) MusicPlaybackManager.getInstance().getNotificationService().getPlayer().getDuration());
                notifyAdCompleted();
                MusicPlaybackManager.getInstance().setAdContent(null);
            }
        } else {
            syncAndNotifyCompleted();
        }
        if (!stopRequested) {
            playNext();
        } else {
            stopRequested = false;
        }
    }

    /**
     * Converts seconds to milliseconds as a long, so large values do not overflow an int.
     */
    public void seekToSeconds(int seconds) {
        PlaybackController current = this.player;
        if (current != null) {
            current.seekTo(seconds * 1000L);
        }
    }

    @Override
    public void onRemainingTime(long time) {}

    /**
     * Converts milliseconds to whole seconds by truncation: duration 215400 gives 215 and position
     * 61999 gives 61. An ad sends remaining time, for example 30 − 12 = 18 formatted. A radio item
     * sends formatRadioPosition text, and a song sends the raw seconds as an int.
     */
    @Override
    public void onProgress(long duration, long position) {
        int totalSeconds = (int) (duration / 1000L);
        long positionSeconds = position / 1000L;
        try {
            int currentSeconds = (int) positionSeconds;
            broadcastIntent = new Intent("com.meltedor.android.music");
            broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.songDuration");
            broadcastIntent.putExtra("value.songTotalDuration", totalSeconds);
            if (MusicPlaybackManager.getInstance().isRadio()) {
                if (MusicPlaybackManager.getInstance().isAdPlaying()) {
                    broadcastIntent.putExtra("value.songCurrentDuration", AppUtils.formatMinutesSeconds(String.valueOf(totalSeconds - currentSeconds)));
                } else {
                    broadcastIntent.putExtra("value.songCurrentDuration", formatRadioPosition(position));
                }
            } else {
                broadcastIntent.putExtra("value.songCurrentDuration", currentSeconds);
            }
            localBroadcastManager.sendBroadcast(broadcastIntent);
            // Counts callbacks, not seconds, so the count depends on how often the player reports
            // progress.
            if (isPlaying() && !MusicPlaybackManager.getInstance().isAdPlaying()) {
                playCount++;
            }
        } catch (Exception e) {
            AppUtils.logError(e, AppController.getInstance());
        }
    }

    /**
     * All buttons use request code 0 with FLAG_UPDATE_CURRENT and stay distinct by
     * action. Taps go to MusicNotificationBroadcast, not to this service.
     */
    public void setNotificationClickListeners(RemoteViews views) {
        // The open intent is shared by the album art, the title, the artist and the whole layout,
        // so any tap outside the buttons opens the player.
        Intent pauseIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        pauseIntent.setAction("com.meltedor.android.player.pause");
        Intent previousIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        previousIntent.setAction("com.meltedor.android.player.previous");
        Intent openIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        openIntent.setAction("com.meltedor.android.player.mediaPlayer");
        Intent playIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        playIntent.setAction("com.meltedor.android.player.play");
        Intent nextIntent = new Intent(AppController.getInstance(), MusicNotificationBroadcast.class);
        nextIntent.setAction("com.meltedor.android.player.next");
        views.setOnClickPendingIntent(R.id.btnPrev,
                PendingIntent.getBroadcast(AppController.getInstance(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.btnPause,
                PendingIntent.getBroadcast(AppController.getInstance(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.btnPlay,
                PendingIntent.getBroadcast(AppController.getInstance(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.btnNext,
                PendingIntent.getBroadcast(AppController.getInstance(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        PendingIntent broadcast = PendingIntent.getBroadcast(AppController.getInstance(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imageViewAlbumArt, broadcast);
        views.setOnClickPendingIntent(R.id.textSongName, broadcast);
        views.setOnClickPendingIntent(R.id.ll_main_layout, broadcast);
        views.setOnClickPendingIntent(R.id.textArtistName, broadcast);
    }

    /**
     * Picks the toast text by whether the current item has a preview URL. It then follows the same
     * single-item pause and playNext as the other failure paths.
     */
    @Override
    public void onError(PlayerError error, String message) {
        int messageId;
        if (MusicPlaybackManager.getInstance().getCurrentContent().getPreviewURL() != null
                && !MusicPlaybackManager.getInstance().getCurrentContent().getPreviewURL().trim().isEmpty()) {
            messageId = R.string.song_play_error;
        } else {
            messageId = R.string.no_preview_msg;
        }
        Toast.makeText(AppController.getInstance(), getString(messageId), Toast.LENGTH_SHORT).show();
        if (MusicPlaybackManager.getInstance().getQueue().size() == 1) {
            setPlaying(false);
        }
        playNext();
    }

    /**
     * Unlike initPlayer, does not call setListener, so callbacks reach this service only if the
     * caller has already wired them.
     */
    public void setPlayer(PlaybackController player) {
        this.player = player;
    }

    /**
     * Does nothing without a player. Otherwise it releases the current item, broadcasts adPlaying
     * and plays the ad URL. Playback errors are only logged.
     */
    public void playAd(String url) {
        PlaybackController current = this.player;
        if (current != null) {
            current.release();
            notifyAdPlaying();
            try {
                if (this.player != null) {
                    this.player.play(url);
                }
            } catch (Exception e) {
                AppUtils.logError(e, AppController.getInstance());
            }
        }
    }

    @Override
    public void onPlayingChanged(boolean playingChanged) {}

    @Override
    public void onPaused() {
        onPlaybackPaused();
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setElapsedOffset(long elapsedOffset) {
        this.elapsedOffset = elapsedOffset;
    }

    /**
     * Resumes with audio focus only when the player is paused partway through an item. A position
     * of 0, a position equal to the duration or a missing player restarts the current index
     * through playCurrent. Pausing always broadcasts and refreshes the notification, even when
     * nothing was playing.
     */
    public void setPlaying(boolean play) {
        if (play) {
            PlaybackController current = this.player;
            if (current != null && !current.isPlaying() && this.player.getPosition() > 0L
                    && this.player.getPosition() != this.player.getDuration()) {
                resumeWithAudioFocus();
            } else {
                playCurrent();
            }
        } else {
            PlaybackController current = this.player;
            if (current != null && current.isPlaying()) {
                this.player.pause();
            }
            onPlaybackPaused();
        }
    }

    @Override
    public void onPlaying() {
        onPlaybackPlaying();
    }

    /**
     * First reports the end of the current item. The cast binds before the division, so a duration
     * of 215400 ms is reported as 215. An index at or past the queue size changes nothing further.
     * A negative index passes the size check, and playCurrent's guard stops it after the release.
     */
    public void playAt(int index) {
        MusicPlaybackManager musicPlayer = MusicPlaybackManager.getInstance();
        PlaybackController current = this.player;
        musicPlayer.sendStreamEnd(current != null ? (int) current.getDuration() / 1000
                : Integer.parseInt(MusicPlaybackManager.getInstance().getCurrentContent().getDuration()), getPlayCount(),
                MusicPlaybackManager.getInstance().getPlayedFrom());
        if (MusicPlaybackManager.getInstance().getQueue().size() > index) {
            MusicPlaybackManager.getInstance().setSongIndex(index);
            playCurrent();
        }
    }

    @Override
    public void onBuffering() {
        notifySongLoading();
    }

    /**
     * Cancels id 1111 after 500 ms, using the stored manager or a fresh one. The manager is set to
     * null either way, so updateNotification does nothing until a show method assigns it again.
     */
    public void cancelNotification() {
        new Handler().postDelayed(() -> {
            NotificationManager manager;
            if (notification != null && (manager = notificationManager) != null) {
                manager.cancel(1111);
                notification = null;
            } else {
                notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationManager created = notificationManager;
                if (created != null) {
                    created.cancel(1111);
                }
            }
            notificationManager = null;
        }, 500L);
    }

    public int getPlayCount() {
        return playCount;
    }

    public PlaybackController getPlayer() {
        return player;
    }

    /**
     * Re-sends the playing or paused broadcast and notification to match what the player reports
     * right now.
     */
    public void refreshPlayState() {
        PlaybackController current = this.player;
        if (current != null && current.isPlaying()) {
            onPlaybackPlaying();
        } else {
            onPlaybackPaused();
        }
    }

    /**
     * Also sets localBroadcastManager, so the notifiers work even when this runs before onCreate's
     * own assignment.
     */
    public void initPlayer() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        player = PlaybackController.create(AppController.getInstance(), null);
        player.setListener(this);
    }

    /**
     * True only when the player is playing, no load is pending and AudioManager.isMusicActive
     * reports active music on the device.
     */
    public boolean isPlaying() {
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        PlaybackController current = this.player;
        if (current != null && current.isPlaying() && !loading) {
            AudioManager manager = this.audioManager;
            if (manager != null && manager.isMusicActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing on a missing or empty queue. Without shuffle it reports completion, then repeat
     * mode 0 steps in order, 1 replays the current item and 2 wraps. Any other mode changes
     * nothing. Shuffle sets the direction to forward. Every path ends with a Pause-action
     * notification refresh.
     */
    public void playNext() {
        if (MusicPlaybackManager.getInstance() != null
                && MusicPlaybackManager.getInstance().getQueue() != null
                && MusicPlaybackManager.getInstance().getQueue().size() > 0) {
            if (MusicPlaybackManager.getInstance().isRadio()) {
                handleRadioNext();
            }
            if (!MusicPlaybackManager.getInstance().isShuffleEnabled()) {
                syncAndNotifyCompleted();
                int repeatMode = MusicPlaybackManager.getInstance().getRepeatMode();
                if (repeatMode != 0) {
                    if (repeatMode != 1) {
                        if (repeatMode == 2) {
                            playNextRepeatAll();
                        }
                    } else {
                        playCurrent();
                    }
                } else {
                    playNextInOrder();
                }
            } else {
                shuffleForward = true;
                playShuffled();
            }
            loadArtworkAndNotify(AppUtils.isSdkAtLeast(21) ? buildAction(android.R.drawable.ic_media_pause, "Pause", "com.meltedor.android.player.pause") : null);
        }
    }

    /**
     * The guard requires current content to be set already, so the first item must be set
     * elsewhere before this method can start anything. On the early return, the player stays
     * released and the notification is still refreshed.
     */
    public void playCurrent() {
        if (this.player == null) {
            initPlayer();
        }
        PlaybackController current = this.player;
        if (current != null) {
            current.release();
            // release() ends no item, so a stop requested before must not swallow this item's end
            stopRequested = false;
            notifySongChanged();
            if (MusicPlaybackManager.getInstance() == null
                    || MusicPlaybackManager.getInstance().getQueue() == null
                    || MusicPlaybackManager.getInstance().getSongIndex() < 0
                    || MusicPlaybackManager.getInstance().getCurrentContent() == null) {
                return;
            }
            // Copies the queue entry at the index into current content and primary ID. The stream
            // callbacks compare against that ID to drop stale responses.
            MusicPlaybackManager.getInstance()
                    .setCurrentContent(MusicPlaybackManager.getInstance().getQueue()
                    .get(MusicPlaybackManager.getInstance().getSongIndex()));
            MusicPlaybackManager.getInstance()
                    .setCurrentPrimaryId(MusicPlaybackManager.getInstance().getCurrentContent().getPrimaryId());
            // Loading continues asynchronously for streams, so showPauseNotification below runs
            // before playback actually starts.
            preparePlayback();
        }
        showPauseNotification();
    }

    /**
     * Mirrors playNext. The non-shuffle path reports completion only from playPreviousInOrder at
     * index 0, and shuffle runs backward.
     */
    public void playPrevious() {
        if (MusicPlaybackManager.getInstance() != null
                && MusicPlaybackManager.getInstance().getQueue() != null
                && MusicPlaybackManager.getInstance().getQueue().size() > 0) {
            if (!MusicPlaybackManager.getInstance().isShuffleEnabled()) {
                int repeatMode = MusicPlaybackManager.getInstance().getRepeatMode();
                if (repeatMode != 0) {
                    if (repeatMode != 1) {
                        if (repeatMode == 2) {
                            playPreviousRepeatAll();
                        }
                    } else {
                        playCurrent();
                    }
                } else {
                    playPreviousInOrder();
                }
            } else {
                shuffleForward = false;
                playShuffled();
            }
            loadArtworkAndNotify(AppUtils.isSdkAtLeast(21) ? buildAction(android.R.drawable.ic_media_pause, "Pause", "com.meltedor.android.player.pause") : null);
        }
    }

    /**
     * Audio focus changes are handled by the app-level focus handler that resumeWithAudioFocus
     * registers, not by this listener.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {}

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the state receiver on the same action this service broadcasts, so its own events
     * drive the custom layout. On API 26 and up it posts a Play notification at once, if current
     * content exists, after the artwork load.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.meltedor.android.music");
        localBroadcastManager.registerReceiver(playerStateReceiver, filter);
        if (AppUtils.isSdkAtLeast(21) && mediaSessionManager == null) {
            initMediaSession();
        }
        if (AppUtils.isSdkAtLeast(26)) {
            loadArtworkAndNotify(buildAction(android.R.drawable.ic_media_play, "Play", "com.meltedor.android.player.play"));
        }
    }

    /**
     * Clears the service registration first, so updateNotification stops posting. It then
     * unregisters the receiver, releases the player and resets the radio offset. The notification
     * itself is not cancelled here.
     */
    @Override
    public void onDestroy() {
        MusicPlaybackManager.getInstance().setNotificationService(null);
        localBroadcastManager.unregisterReceiver(playerStateReceiver);
        PlaybackController current = this.player;
        if (current != null) {
            this.player.release();
            this.player = null;
        }
        elapsedOffset = 0L;
        super.onDestroy();
    }

    /**
     * Below API 21, start intents are not inspected, and taps use the custom layout's broadcasts
     * instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppUtils.isSdkAtLeast(21)) {
            if (mediaSessionManager == null) {
                initMediaSession();
            }
            handleAction(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * When the app's task is swiped away, reports the end of the ad or song, resets the radio
     * offset and marks the app as destroyed in preferences. It then schedules the notification
     * cancel, resets the playback manager and drops the service registration.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelCacheTask();
        if (MusicPlaybackManager.getInstance().isRadio() && MusicPlaybackManager.getInstance().isAdPlaying()) {
            MusicPlaybackManager.getInstance()
                    .sendAdEndStream((int) MusicPlaybackManager.getInstance().getNotificationService().getPlayer().getDuration());
            MusicPlaybackManager.getInstance().setAdPlaying(false);
        } else if (MusicPlaybackManager.getInstance().getNotificationService() != null) {
            MusicPlaybackManager musicPlayer = MusicPlaybackManager.getInstance();
            PlaybackController current = this.player;
            musicPlayer.sendStreamEnd(current != null ? (int) current.getDuration() / 1000
                    : Integer.parseInt(MusicPlaybackManager.getInstance().getCurrentContent().getDuration()), getPlayCount(),
                    MusicPlaybackManager.getInstance().getPlayedFrom());
        }
        elapsedOffset = 0L;
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", true);
        AppController.getInstance().sendWidgetUpdate();
        cancelNotification();
        MusicPlaybackManager.getInstance().reset();
        MusicPlaybackManager.getInstance().setNotificationService(null);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Reports the current item's end, in seconds from the player or from the content's duration
     * string, with the play count and source. It then broadcasts songCompleted and refreshes the
     * widget.
     */
    public void syncAndNotifyCompleted() {
        MusicPlaybackManager musicPlayer = MusicPlaybackManager.getInstance();
        PlaybackController current = this.player;
        musicPlayer.sendStreamEnd(current != null ? (int) current.getDuration() / 1000
                : Integer.parseInt(MusicPlaybackManager.getInstance().getCurrentContent().getDuration()), getPlayCount(),
                MusicPlaybackManager.getInstance().getPlayedFrom());
        broadcastIntent = new Intent("com.meltedor.android.music");
        broadcastIntent.putExtra("com.meltedor.android.music.actions", "action.songCompleted");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        super.unbindService(connection);
    }

    /**
     * Returned from onBind, so a client in the same process can call this service's public methods
     * directly.
     */
    public class MusicServiceBinder extends Binder {
        public MusicServiceExoNotification getService() {
            return MusicServiceExoNotification.this;
        }
    }
}
