/*
 * Plays VideoPlaybackState's queue one title at a time. fetchStreamUrl asks the server for a URL
 * for the current id, loadVideo prepares the player from the reply and posts the notification, and
 * an ended or failed title moves on to the next index. A one-second ticker broadcasts the position
 * and counts playing ticks in playCount, which is reported through recordPlayback and reset after
 * each title. Play and pause requests go through the shared audio-focus handler on AppController.
 * onCreate builds the player and starts the ticker, so the other methods rely on it having run.
 */
package com.meltedor.android.player.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.VideoStreamBean;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

/**
 * Owns the player and the foreground notification. It reports state to the UI as local broadcasts
 * of "com.meltedor.android.video", with the kind of event in the "...video.actions" extra.
 */
public class VideoService extends Service implements Player.EventListener, VideoListener {

    /**
     * Returned from onBind so that clients in the same process get this instance through
     * LocalBinder.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created on the thread that builds the service, and runs every progress tick.
     */
    private Handler handler = new Handler();
    private SimpleExoPlayer player;
    private Intent broadcastIntent;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reposts itself every second through updateProgress until onDestroy removes it.
     */
    private ProgressTicker progressTicker;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * One id is shared by startForeground, notify and cancel, so each post replaces the single
     * notification.
     */
    private int notificationId = 1111;
    private RemoteViews remoteViews;
    /**
     * When true, the next paused ready state starts playback with focus and then clears this flag.
     */
    private boolean resumeOnFocus;
    /**
     * Goes up once per tick while playing, which is roughly the number of seconds played.
     */
    private int playCount = 0;
    private MediaSource mediaSource;
    /**
     * Set by fetchStreamUrl and read in its callback to choose which URL of the response to play.
     */
    private String urlMode;

    /**
     * Turns seconds into "-MM:SS", padding minutes and seconds below 10 and never wrapping into
     * hours. For example, 125 gives "-02:05" and 3725 gives "-62:05"; a negative input gives the
     * zero_duration string.
     */
    private String formatDuration(long duration) {
        if (duration < 0) {
            return getString(R.string.zero_duration);
        } else {
            String formatted = duration / 60 > 9 ? "" : "0";
            formatted = "-" + formatted + (duration / 60);
            formatted += ((duration % 60) > 9 ? ":" : ":0") + (duration % 60);
            if (duration / 60 < 0 || duration % 60 < 0) {
                formatted = getString(R.string.zero_duration);
            }
            return formatted;
        }
    }

    private void postNotification(Notification notification) {
        // Posts nothing unless the inVideoBound flag is set and startForegroundNotification has
        // obtained a manager.
        if (!VideoPlaybackState.getInstance().isInVideoBound() || notification == null) return;
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Loading and changed are broadcast before the old stream is stopped, so the UI updates first.
     */
    private void loadVideo(String url) {
        //initialize the video
        broadcastVideoLoading();
        broadcastVideoChanged();

        //set player not playing as default state
        player.stop(true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                AppController.getInstance(),
                Util.getUserAgent(AppController.getInstance(), AppController.getInstance().getPackageName()));

        // Any URL containing ".m3u8", including in its query, is treated as HLS; everything else
        // uses a progressive source.
        if (url.contains(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
        }
        // Resets the position so each title starts from the beginning.
        player.prepare(mediaSource, true, false);
        //post notification
        startForegroundNotification();
    }


    /**
     * Does nothing without a current title. It builds the custom view with the title, artist and
     * tap targets, enters the foreground with it, and then loads the thumbnail in the background.
     */
    private void startForegroundNotification() {
        if (VideoPlaybackState.getInstance().getCurrentContent() == null) {
            return;
        }
        // The app name serves as both the channel id and the channel name.
        String CHANNEL_ID = getString(R.string.app_name);
        remoteViews = new RemoteViews(AppController.getInstance().getPackageName(),
                R.layout.custom_video_notification);
        attachClickIntents(remoteViews);
        remoteViews.setTextViewText(R.id.textSongName, VideoPlaybackState.getInstance().getCurrentContent().getTitle());
        remoteViews.setTextViewText(R.id.textArtistName, VideoPlaybackState.getInstance().getCurrentContent().getArtistName());

        Notification.Builder builder = new Notification.Builder(AppController.getInstance())
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.mipmap.ic_notification : R.mipmap.ic_launcher);
        builder.setContent(remoteViews);
        builder.setContentTitle(VideoPlaybackState.getInstance().getCurrentContent().getTitle());
        String channelName = getString(R.string.app_name);
        notificationManager = (NotificationManager) AppController.getInstance().getSystemService(NOTIFICATION_SERVICE);
        // From Android O on, a silent, non-vibrating public channel is created before the
        // notification can use it.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setBypassDnd(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(CHANNEL_ID);
        }
        notification = builder.build();
        // Assigning rather than OR-ing replaces any builder flags; ongoing keeps the notification
        // from being swiped away while it plays.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        startForeground(notificationId, notification);
        try {
            RequestBuilder<Bitmap> bitmapImageRequest = Glide.with(getApplication()).asBitmap();
            bitmapImageRequest.load(VideoPlaybackState.getInstance().getCurrentContent().getImageUrlThumbnail());
            // Skipping the disk cache means the thumbnail is fetched again each time a title
            // loads.
            bitmapImageRequest.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
            // The loaded bitmap is shown only through postNotification, so it needs the
            // inVideoBound flag.
            bitmapImageRequest.into(new SimpleTarget<Bitmap>(200, 200) {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (notification != null) {
                        if (!resource.isRecycled()) {
                            //set the image on notification
                            notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, resource);
                        } else notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.default_video);

                        postNotification(notification);
                    }
                }

                // On failure, the default image is set but the notification is not reposted, so
                // the change appears at the next post.
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (notification != null && notification.contentView != null) {
                        notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.default_video);
                    }
                }
            });
        } catch (Exception error) {
            AppUtils.logError(error, AppController.getInstance());
        }
    }

    /**
     * The ticker starts at once, with no track loaded yet.
     */
    private void registerListeners() {
        player.addListener(this);
        player.addVideoListener(this);
        startProgressUpdates();
    }


    /**
     * If broadcastProgress throws, the repost below is skipped and the ticker stops until
     * startProgressUpdates runs again.
     */
    private void updateProgress() {
        if (player != null) {
            try {
                broadcastProgress();
                handler.postDelayed(progressTicker, 1000);
            } catch (Exception error) {
                AppUtils.logError(error, AppController.getInstance());
            }
        }
    }


    /**
     * Removing any pending tick first keeps a single tick chain; a second chain would double the
     * broadcasts and playCount.
     */
    private void startProgressUpdates() {
        handler.removeCallbacks(progressTicker);
        handler.postDelayed(progressTicker, 0);
    }


    /**
     * Also refreshes the widget, which broadcastVideoLoading does not do.
     */
    private void broadcastVideoChanged() {
        broadcastIntent = new Intent("com.meltedor.android.video");
        broadcastIntent.putExtra("com.meltedor.android.video.actions", "action.videoChanged");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    private void broadcastVideoLoading() {
        broadcastIntent = new Intent("com.meltedor.android.video");
        broadcastIntent.putExtra("com.meltedor.android.video.actions", "action.videoLoading");
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * From Android N on, this leaves the foreground and removes the notification. It is then
     * reposted with ONLY_ALERT_ONCE in place of ongoing, so the user can swipe it away while
     * paused.
     */
    private void broadcastVideoPaused() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        //set flag to swipe off the notification
        if (notification != null && notificationManager != null) {
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
            postNotification(notification);
        }
        broadcastIntent = new Intent("com.meltedor.android.video");
        broadcastIntent.putExtra("com.meltedor.android.video.actions", "action.videoPaused");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }

    /**
     * Restores the ongoing flag but does not call startForeground; the service stays out of the
     * foreground until the next loadVideo.
     */
    private void broadcastVideoPlaying() {
        if (notification != null && notificationManager != null) {
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            postNotification(notification);
        }
        broadcastIntent = new Intent("com.meltedor.android.video");
        broadcastIntent.putExtra("com.meltedor.android.video.actions", "action.videoPlaying");
        localBroadcastManager.sendBroadcast(broadcastIntent);
        AppController.getInstance().sendWidgetUpdate();
    }


    /**
     * Each tick while playing re-sends the playing event, reposts the notification, and counts one
     * tick.
     */
    private void broadcastProgress() {
        if (isPlaying()) {
            broadcastVideoPlaying();
            playCount++;
        }
        broadcastIntent = new Intent("com.meltedor.android.video");
        broadcastIntent.putExtra("com.meltedor.android.video.actions", "action.videoDuration");
        // Total, buffered and current values are in milliseconds. The remaining time is formatted
        // from seconds, so 300000 ms total at 175000 ms gives 125 s, shown as "-02:05".
        broadcastIntent.putExtra("value.videoTotalDuration", player.getDuration());
        broadcastIntent.putExtra("value.videoBufferDuration", player.getContentBufferedPosition());
        broadcastIntent.putExtra("value.videoCurrentDuration", player.getCurrentPosition());
        broadcastIntent.putExtra("value.videoRemainingDuration", formatDuration((player.getDuration() - player.getCurrentPosition()) / 1000));
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The position is in milliseconds; the call is ignored before a player exists.
     */
    public void seekTo(int position) {
        if (player != null) {
            player.seekTo((long) position);
        }
    }

    /**
     * The shared focus handler receives this player and video mode before the request, and is the
     * listener passed to it.
     */
    public void requestFocusAndPlay(boolean shouldPlay) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Notify shared AppState about the current player instance.
        AppController.getInstance().getAudioFocusHandler().setExoPlayer(player);
        AppController.getInstance().getAudioFocusHandler().setVideoMode(true);

        if (audioManager.requestAudioFocus(AppController.getInstance().getAudioFocusHandler(),
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // When the state is not STATE_READY, even a call with false fetches and loads the
            // stream again, as it does from onDestroy. If focus is denied, nothing happens.
            if (player != null && player.getPlaybackState() == Player.STATE_READY) {
                player.setPlayWhenReady(shouldPlay);
            } else {
                fetchStreamUrl();
            }
        }
    }

    public SimpleExoPlayer getPlayer() {
        return this.player;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setResumeOnFocus(boolean resumeOnFocus) {
        this.resumeOnFocus = resumeOnFocus;
    }

    /**
     * Builds the stream request for the id current at call time. A negative or unchanged id is
     * still sent as it is.
     */
    public void fetchStreamUrl() {
        // "0" requests the full content URL, "1" the preview URL
        if ((Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("1") ||
                Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus").equals("6"))
                && Preferences.getInstance(AppController.getInstance()).getString("packType").equals("1")) {
            urlMode = "0";
        } else {
            urlMode = "1";
        }
        // String.valueOf turns a null id into "null", so the comparison in the callback cannot
        // fail on null.
        final String requestedId = String.valueOf(VideoPlaybackState.getInstance().getCurrentId());
        ApiClient.createService(AppController.getInstance(), false, false,
                false).streamVideo(
                19, "stream_video", Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                Preferences.getInstance(AppController.getInstance()).getString("userId"),
                "1", Preferences.getInstance(AppController.getInstance()).getString("sessionId"),
                Preferences.getInstance(AppController.getInstance()).getString("langId", "1"),
                "2", VideoPlaybackState.getInstance().getCurrentId(), urlMode).enqueue(new ApiResponseCallback<VideoStreamBean>() {

            @Override
            public void onErrorResponse(Response<VideoStreamBean> response) {
                super.onErrorResponse(response);
            }

            @Override
            public void onSuccess(Response<VideoStreamBean> resp) {
                super.onSuccess(resp);
                // A reply is played only while the queue is non-empty and the current id still
                // equals the requested one. A reply for a title the user has already left is
                // dropped.
                if (VideoPlaybackState.getInstance() != null && VideoPlaybackState.getInstance().getContentList() != null) {
                    if (!VideoPlaybackState.getInstance().getContentList().isEmpty()
                            && requestedId.equals(String.valueOf(VideoPlaybackState.getInstance().getCurrentId()))) {
                        // The chosen URL gets the signed-link suffix built from the user id,
                        // content id and session id appended.
                        loadVideo((urlMode.equals("0") ? resp.body().getContent_url() : resp.body().getPreview_url()) +
                                AppUtils.buildSignedLinkShort(Preferences.getInstance(AppController.getInstance()).getString("userId"),
                                        VideoPlaybackState.getInstance().getCurrentId(),
                                        Preferences.getInstance(AppController.getInstance()).getString("sessionId")));
                    }
                }
            }
        });

    }


    /**
     * Runs on handler and delegates each tick to updateProgress.
     */
    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            updateProgress();
        }
    }

    /**
     * Only the start of loading is broadcast; the end shows up through the ready and ended states.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            broadcastVideoLoading();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean isShuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * The idle state has no case and sends nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                if (playWhenReady) {
                    broadcastVideoPlaying();
                } else {
                    broadcastVideoPaused();
                    // A pause that arrives while resumeOnFocus is set is turned straight back into
                    // play, once.
                    if (resumeOnFocus) {
                        requestFocusAndPlay(true);
                        resumeOnFocus = false;
                    }
                }
                break;
            case Player.STATE_ENDED:
                // Reports the whole duration in seconds, so 185400 ms becomes 185.
                VideoPlaybackState.getInstance().recordPlayback((int) (player.getDuration() / 1000), getPlayCount());
                setPlayCount(0);
                // playNext wraps around: index 2 of 3 becomes (2 + 1) % 3 = 0, so the queue loops.
                playNext();
                break;
            case Player.STATE_BUFFERING:
                broadcastVideoLoading();
                break;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // With two or more titles the failed one is skipped. With one, the player is reset and the
        // completed event is sent; the toast shows in both cases.
        if (VideoPlaybackState.getInstance().getContentList() != null &&
                !VideoPlaybackState.getInstance().getContentList().isEmpty() &&
                VideoPlaybackState.getInstance().getContentList().size() > 1) {
            playNext();
        } else {
            player.stop(true);
            onPlaybackCompleted();
        }
        Toast.makeText(AppController.getInstance(), getString(R.string.play_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    /**
     * The outgoing title is recorded before the index changes. Without a player, its stored
     * duration string is parsed as whole seconds.
     */
    public void playQueueItem(int position) {
        //save the progress of previous track
        VideoPlaybackState.getInstance().recordPlayback(player != null ?
                (int) (player.getDuration() / 1000) : Integer.parseInt(VideoPlaybackState.getInstance().getCurrentContent().getDuration()), getPlayCount());
        setPlayCount(0);
        // Only the upper bound is checked here; setCurrentIndex also rejects negative positions.
        if (VideoPlaybackState.getInstance().getContentList().size() > position) {
            VideoPlaybackState.getInstance().setCurrentIndex(position);
            fetchStreamUrl();
        }
    }

    /**
     * Other classes use this check: release, for example, only pauses when it returns true.
     */
    public boolean isPlaying() {
        // True only in STATE_READY with the play flag set. Buffering or a paused ready
        // player counts as not playing.
        return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    public void playNext() {
        VideoPlaybackState.getInstance().setCurrentIndex((VideoPlaybackState.getInstance().getCurrentIndex() + 1) %
                VideoPlaybackState.getInstance().getContentList().size());
        fetchStreamUrl();
    }

    /**
     * Records the title, resets the counter, and tells the UI it completed. It does not stop the
     * player; release and onPlayerError do that.
     */
    public void onPlaybackCompleted() {
        VideoPlaybackState.getInstance().recordPlayback(player != null ?
                (int) (player.getDuration() / 1000) : Integer.parseInt(VideoPlaybackState.getInstance().getCurrentContent().getDuration()), getPlayCount());
        setPlayCount(0);
        broadcastIntent = new Intent("com.meltedor.android.video");
        broadcastIntent.putExtra("com.meltedor.android.video.actions", "action.videoCompleted");
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Lets a bound client in the same process call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager and ticker must exist before registerListeners posts the first
        // tick, which broadcasts.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (progressTicker == null) {
            progressTicker = new ProgressTicker();
        }
        // The player is built once per service instance and released in onDestroy.
        player = new SimpleExoPlayer.Builder(AppController.getInstance()).build();
        registerListeners();
    }

    @Override
    public void onDestroy() {
        // With the inVideoBound flag set, the queue and index are saved, and focus is requested
        // with false for the registered service.
        if (VideoPlaybackState.getInstance().isInVideoBound()) {
            VideoPlaybackState.getInstance().saveState(false);
            if (VideoPlaybackState.getInstance().getVideoService() != null) {
                VideoPlaybackState.getInstance().getVideoService().requestFocusAndPlay(false);
            }
        }
        // The ticker is stopped before the player is released, so no tick reads a released player.
        handler.removeCallbacks(progressTicker);
        player.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs when the app's task is swiped away. The title is recorded first, and release then stops
     * this service and clears the queue. Because the count is already zero, the recordPlayback
     * call inside release returns at once, so the title is reported only once.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (VideoPlaybackState.getInstance().getVideoService() != null) {
            VideoPlaybackState.getInstance().recordPlayback(player != null ?
                    (int) (player.getDuration() / 1000) : Integer.parseInt(VideoPlaybackState.getInstance().getCurrentContent().getDuration()), getPlayCount());
            VideoPlaybackState.getInstance().getVideoService().setPlayCount(0);
        }
        // The persisted "app_destroyed" flag is set before the widget refresh.
        Preferences.getInstance(AppController.getInstance()).putBoolean("app_destroyed", true);
        AppController.getInstance().sendWidgetUpdate();
        cancelNotificationDelayed();
        VideoPlaybackState.getInstance().release();
        VideoPlaybackState.getInstance().setVideoService(null);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Cancels after 500 ms. If the fields were cleared, a fresh manager still cancels by id.
     * Nulling the manager afterwards makes postNotification skip posts until
     * startForegroundNotification gets a new one.
     */
    public void cancelNotificationDelayed() {
        new Handler().postDelayed(() -> {
            if (notification != null && notificationManager != null) {
                notificationManager.cancel(notificationId);
                notification = null;
            } else {
                notificationManager = (NotificationManager) AppController.getInstance().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
            notificationManager = null;
        }, 500);
    }

    /**
     * All four views share one broadcast intent carrying the action VideoNotificationBroadcast
     * checks. Request code 0 with UPDATE_CURRENT makes each rebuild update the same PendingIntent.
     */
    public void attachClickIntents(RemoteViews remoteViews) {
        Intent intent = new Intent(getApplicationContext(), VideoNotificationBroadcast.class);
        intent.setAction("com.meltedor.android.player.videoPlayer");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageViewAlbumArt, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.textSongName, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.ll_main_layout, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.textArtistName, pendingIntent);
    }

}
