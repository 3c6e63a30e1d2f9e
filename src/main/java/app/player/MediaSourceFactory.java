/*
 * Builds the ExoPlayer MediaSource for one URI, choosing DASH, SmoothStreaming, HLS or progressive
 * loading from the URI's last path segment. setMediaUri must run before createMediaSource, since
 * it stores both the URI and the inferred content type that the switch reads. One bandwidth meter
 * is made per factory and handed out through getBandwidthMeter, so the player and the HTTP data
 * sources share one estimate. Progressive content with a non-blank encryption key is loaded
 * through SwitchingDataSourceFactory instead.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import media.crypto.SwitchingDataSourceFactory;

class MediaSourceFactory {


    /**
     * Set only by setMediaUri from Util.inferContentType; for example a last segment of
     * "movie.m3u8" gives C.TYPE_HLS and "clip.mp4" gives C.TYPE_OTHER.
     */
    private int contentType;
    private DefaultBandwidthMeter bandwidthMeter;
    private Uri mediaUri;
    private String encryptionKey;
    private Context context;


    MediaSourceFactory(Context context, String encryptionKey) {
        this.context = context;
        this.encryptionKey = encryptionKey;
        // Built once here so every data source from this factory reports to the same meter the
        // player receives.
        this.bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
    }


    /**
     * Wraps a plain HTTP factory, built without a transfer listener, in SwitchingDataSourceFactory
     * together with the key, context and meter.
     */
    private DataSource.Factory createCustomSourceFactory(String encryptionKey) {
        return new SwitchingDataSourceFactory(encryptionKey, context,
                bandwidthMeter,
                new DefaultHttpDataSourceFactory(
                        Util
                                .getUserAgent(context,
                                "ExoPlayerDemo"))
        );
    }

    /**
     * DefaultDataSourceFactory also serves local file, asset and content URIs and hands network
     * URIs to the HTTP factory; with cache true no transfer listener is attached at either level,
     * so those reads stay out of the bandwidth estimate.
     */
    private DataSource.Factory createBaseDataSourceFactory(boolean cache) {
        return new DefaultDataSourceFactory(
                context, cache ? null : bandwidthMeter,
                createDataSourceFactory(cache));
    }

    /**
     * HTTP-only factory; cache true passes null, so transfers are not reported to the meter.
     */
    private DataSource.Factory createDataSourceFactory(boolean cache) {
        return new DefaultHttpDataSourceFactory(
                Util.getUserAgent(context,
                "ExoPlayerDemo"), cache ? null : bandwidthMeter);
    }


    public DefaultBandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }


    /**
     * DASH and SmoothStreaming use the plain factory, while HLS and progressive use the base
     * factory. Any other type (RTSP) throws.
     */
    MediaSource createMediaSource(boolean isCache) {
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(createDataSourceFactory(isCache)).createMediaSource(mediaUri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(createDataSourceFactory(isCache)).createMediaSource(mediaUri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(createBaseDataSourceFactory(isCache)).createMediaSource((mediaUri));
            case C.TYPE_OTHER: { // other (progressive)
                // A non-blank encryptionKey sends progressive content through
                // SwitchingDataSourceFactory, and isCache is then ignored.
                if (encryptionKey != null && !encryptionKey.trim().isEmpty()) {
                    return new ProgressiveMediaSource.Factory(createCustomSourceFactory(encryptionKey)).createMediaSource(mediaUri);
                } else {
                    return new ProgressiveMediaSource.Factory(createBaseDataSourceFactory(isCache)).createMediaSource(
                            mediaUri);
                }

            }
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }


    void setMediaUri(Uri uri) {
        this.mediaUri = uri;
        this.contentType = Util.inferContentType(mediaUri.getLastPathSegment());
    }
}
