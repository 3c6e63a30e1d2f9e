/*
 * Owns the SimpleExoPlayer shown in a PlayerView and rebuilds it from scratch on every prepare.
 * create keeps one instance and stops and releases the previous player first. load then stores the
 * URL in a MediaSourceFactory. prepare releases any current player, builds a new one that shares
 * the factory's bandwidth meter, prepares it with the media source merged with any subtitle
 * tracks, and attaches it to the view. getExoPlayer returns null until prepare has run once.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;

import java.util.ArrayList;
import java.util.List;

import media.model.MediaItem;

public class VideoPlayer {

    private final Context context;

    /**
     * Created per VideoPlayer with the encryption key, so the key given to create applies to every
     * later load.
     */
    private final MediaSourceFactory sourceFactory;

    private final PlayerView playerView;
    private final List<MediaItem> subtitleTracks;

    private SimpleExoPlayer exoPlayer;

    private DefaultTrackSelector trackSelector;

    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String reason = error.getMessage();
            Log.e("" , reason);
        }
    };

    private VideoPlayer(final Context context, final PlayerView playerView, final ImageView imageView, final String title, ArrayList<MediaItem> subtitleTracks, ArrayList<Object> logoTracks, String encryptionKey) {
        this.context = context;
        this.playerView = playerView;
        this.subtitleTracks = subtitleTracks;
        // The factory gets the view's context, while the player itself is built from the context
        // argument.
        sourceFactory = new MediaSourceFactory(this.playerView.getContext(), encryptionKey);
    }

    private static VideoPlayer instance;

    public static synchronized VideoPlayer create(final Context context, final PlayerView playerView, final ImageView imageView, final String title, ArrayList<MediaItem> subtitleTracks, ArrayList<Object> logoTracks, String encryptionKey) {
        if (instance != null) {
            if (instance.getExoPlayer() != null) {
                // The old player is stopped and released, as in PlaybackController.release,
                // before it is dropped.
                instance.getExoPlayer().stop();
                instance.getExoPlayer().release();
            }
            instance = null;
        }
        instance = new VideoPlayer(context, playerView, imageView, title, subtitleTracks, logoTracks, encryptionKey);
        return instance;

    }

    private void initPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);


        DefaultLoadControl loadControl = new DefaultLoadControl();
        // The player is bound to the calling thread's looper, so its callbacks,
        // PlaybackController's listener included, arrive on that thread, and it must be used from
        // there.
        Looper myLooper = Looper.myLooper();
        // Passing the factory's meter lets adaptive track selection use the same bandwidth
        // estimate that the data sources update.
        exoPlayer = new SimpleExoPlayer.Builder(
                context,
                new DefaultRenderersFactory(context))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(sourceFactory.getBandwidthMeter())
                .setLooper(myLooper)
                .setAnalyticsCollector(new AnalyticsCollector(Clock.DEFAULT))
                .setUseLazyPreparation(true)
                .setClock(Clock.DEFAULT)
                .build();


        // Set before prepare so playback starts as soon as the player reaches READY.
        exoPlayer.setPlayWhenReady(true);
        // false keeps the bandwidth meter attached to the data sources.
        MediaSource mediaSource = sourceFactory.createMediaSource(false);
        if (subtitleTracks != null && !subtitleTracks.isEmpty()) {

            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(context, Util
                            .getUserAgent(context, context.getPackageName()));

            for (MediaItem subtitle : subtitleTracks) {
                // Each track is a WebVTT sample loaded whole with unknown duration; the name
                // becomes the format id and the path is passed as the language argument.
                SingleSampleMediaSource textMediaSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(subtitle.getUri(),
                                Format.createTextSampleFormat(subtitle.getName(), "text/vtt", -1,
                                        subtitle.getPath()), C.TIME_UNSET);
                // Each subtitle wraps the previous result, so two subtitles give
                // MergingMediaSource(MergingMediaSource(main, s1), s2), and the merged sources
                // play in parallel.
                mediaSource = new MergingMediaSource(mediaSource, textMediaSource);
            }
        }
        exoPlayer.prepare(mediaSource);

        exoPlayer.addListener(eventListener);
    }

    /**
     * Releasing before initPlayer frees the old player's resources; the new player must then be
     * set on the view, which otherwise keeps showing the released one.
     */
    private void rebuildPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        initPlayer();
        playerView.setPlayer(exoPlayer);
    }

    SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }


    void load(final String url) {
        // Only stores the URI and infers its type; nothing loads until prepare.
        sourceFactory.setMediaUri(Uri.parse(url));
    }

    void prepare() {
        rebuildPlayer();
    }

}
