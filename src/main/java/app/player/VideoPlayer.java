package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.t;

import d.c.a.b.a0;
import d.c.a.b.b1;
import d.c.a.b.c1;
import d.c.a.b.g0;
import d.c.a.b.n1.b0;
import d.c.a.b.n1.k0;
import d.c.a.b.n1.m0;
import d.c.a.b.p0;
import d.c.a.b.p1.h_2;
import d.c.a.b.q1.f_2;
import d.c.a.b.q1.i0;
import d.c.a.b.q1.p;
import d.c.a.b.r0;
import d.c.a.b.s0;
import d.c.a.b.x;
import d.c.a.b.z;

import java.util.ArrayList;
import java.util.List;

import media.model.MediaItem;

/**
 * Wraps one player that is rebuilt on every prepare(). create() keeps a single instance and shuts
 * down the previous player before replacing it.
 */
public class VideoPlayer {

    private final Context context;

    private final MediaSourceFactory sourceFactory;

    private final PlayerView playerView;
    private final List<MediaItem> subtitleTracks;

    private b1 exoPlayer;

    private d.c.a.b.p1.c_2 trackSelector;

    private final r0.b_2 eventListener = new r0.b_2() {
        @Override
        public void a() {
            s0.a(this);
        }

        @Override
        @Deprecated
        public void a(c1 timeline, Object manifest, int reason) {
            s0.a(this, timeline, manifest, reason);
        }

        @Override
        public void a(c1 timeline, int reason) {
            s0.a(this, timeline, reason);
        }

        @Override
        public void b(boolean isLoading) {
            s0.c(this, isLoading);
        }

        @Override
        public void a(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void b(int reason) {
            s0.a(this, reason);
        }

        @Override
        public void c(boolean isPlaying) {
            s0.a(this, isPlaying);
        }

        @Override
        public void a(boolean playWhenReady) {
            s0.b(this, playWhenReady);
        }

        @Override
        public void a(int repeatMode) {
            s0.c(this, repeatMode);
        }

        @Override
        public void c(int reason) {
            s0.b(this, reason);
        }

        @Override
        public void a(m0 trackGroups, h_2 trackSelections) {
            s0.a(this, trackGroups, trackSelections);
        }

        @Override
        public void a(p0 playbackParameters) {
            s0.a(this, playbackParameters);
        }

        @Override
        public void a(a0 error) {
            String reason = error.getMessage();
            p.b("" , reason);
        }
    };

    private VideoPlayer(final Context context, final PlayerView playerView, final ImageView imageView, final String title, ArrayList<MediaItem> subtitleTracks, ArrayList<Object> logoTracks, String customUrl) {
        this.context = context;
        this.playerView = playerView;
        this.subtitleTracks = null;
        // The source factory takes the PlayerView's context rather than the context argument.
        sourceFactory = new MediaSourceFactory(this.playerView.getContext(), customUrl);
    }

    private static VideoPlayer instance;

    public static synchronized VideoPlayer create(final Context context, final PlayerView playerView, final ImageView imageView, final String title, ArrayList<MediaItem> subtitleTracks, ArrayList<Object> logoTracks, String customUrl) {
        if (instance != null) {
            if (instance.getExoPlayer() != null) {
                // The old player gets the same B-then-F sequence as PlaybackController.release
                // before it is dropped.
                instance.getExoPlayer().B();
                instance.getExoPlayer().F();
            }
            instance = null;
        }
        instance = new VideoPlayer(context, playerView, imageView, title, subtitleTracks, logoTracks, customUrl);
        return instance;

    }

    private void initPlayer() {
        d.c.a.b.p1.a.d_2 videoTrackSelectionFactory = new d.c.a.b.p1.a.d_2();
        trackSelector = new d.c.a.b.p1.c_2(context, videoTrackSelectionFactory);


        x loadControl = new x();
        // The player binds to the calling thread's looper. myLooper is null on a thread without
        // one, so prepare must run on a Looper thread.
        Looper myLooper = Looper.myLooper();
        exoPlayer = new b1.b_2(
                context,
                new z(context),
                trackSelector,
                loadControl,
                sourceFactory.getBandwidthMeter(),
                myLooper,
                new d.c.a.b.e1.a(f_2.a),
                true,
                f_2.a)
                .a();


        exoPlayer.a(true);
        // Needs load() to have set the URI; an unsupported type throws here.
        d.c.a.b.n1.x mediaSource = sourceFactory.createMediaSource(false);
        if (subtitleTracks != null && !subtitleTracks.isEmpty()) {

            t dataSourceFactory =
                    new t(context, i0
                            .a(context, context.getPackageName()));

            for (MediaItem l : subtitleTracks) {
                // Each subtitle is merged with the current source, so the sources nest one level
                // per track, with mime type text/vtt.
                k0 textMediaSource = new k0.b_2(dataSourceFactory)
                        .a(l.getUri(),
                                g0.a(l.getName(), "text/vtt", -1,
                                        l.getPath(), null), -9223372036854775807L);
                mediaSource = new b0(mediaSource, textMediaSource);
            }
        }
        exoPlayer.a(mediaSource);

        exoPlayer.a(eventListener);
    }

    /**
     * Shuts down the old player before building a new one. The new player and track selector must
     * then be re-attached to the view.
     */
    private void rebuildPlayer() {
        if (exoPlayer != null) {
            exoPlayer.F();
        }
        initPlayer();
        playerView.setPlayer(exoPlayer);
    }

    /**
     * Null until prepare() has run.
     */
    b1 getExoPlayer() {
        return exoPlayer;
    }


    /**
     * Only records the URI and its type; nothing is built until prepare().
     */
    void load(final String url) {
        sourceFactory.setMediaUri(Uri.parse(url));
    }

    void prepare() {
        rebuildPlayer();
    }

}
