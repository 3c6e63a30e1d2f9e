package app.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.r;
import com.google.android.exoplayer2.upstream.t;
import com.google.android.exoplayer2.upstream.v;

import d.c.a.b.n1.x;
import d.c.a.b.q1.i0;

import f.d0;

import media.crypto.SwitchingDataSourceFactory;

/**
 * Builds the media source for the URI last passed to setMediaUri, so setMediaUri must run before
 * createMediaSource.
 */
class MediaSourceFactory {


    private int contentType;
    private r bandwidthMeter;
    private Uri mediaUri;
    private String customUrl;
    private Context context;


    MediaSourceFactory(Context context, String customUrl) {
        this.context = context;
        this.customUrl = customUrl;
        this.bandwidthMeter = new r.b_2(context).a();
    }


    private m.a createCustomSourceFactory(String originalUrl) {
        return new SwitchingDataSourceFactory(originalUrl, context,
                bandwidthMeter,
                new d.c.a.b.i1.a.b_2(
                        new d0(),
                        i0
                                .a(context,
                                "ExoPlayerDemo"))
        );
    }

    /**
     * With cache true the bandwidth meter is left out; only non-cache factories share it.
     */
    private m.a createBaseDataSourceFactory(boolean cache) {
        return new t(
                context, cache ? null : bandwidthMeter,
                createDataSourceFactory(cache));
    }

    private m.a createDataSourceFactory(boolean cache) {
        return new v(
                i0.a(context,
                "ExoPlayerDemo"), cache ? null : bandwidthMeter);
    }


    public r getBandwidthMeter() {
        return bandwidthMeter;
    }


    /**
     * DASH and SmoothStreaming use the plain factory, while HLS and progressive use the base
     * factory. A type outside 0 to 3 throws.
     */
    x createMediaSource(boolean isCache) {
        switch (contentType) {
            case 0: // DASH
                return new DashMediaSource.Factory(createDataSourceFactory(isCache)).a(mediaUri);
            case 1: // SmoothStreaming
                return new SsMediaSource.Factory(createDataSourceFactory(isCache)).a(mediaUri);
            case 2: // HLS
                return new HlsMediaSource.Factory(createBaseDataSourceFactory(isCache)).a((mediaUri));
            case 3: { // other (progressive)
                // A non-blank customUrl sends progressive content through
                // SwitchingDataSourceFactory, and isCache is then ignored.
                if (customUrl != null && !customUrl.trim().isEmpty()) {
                    return new d.c.a.b.n1.d0.a(createCustomSourceFactory(customUrl)).a(mediaUri);
                } else {
                    return new d.c.a.b.n1.d0.a(createBaseDataSourceFactory(isCache)).a(
                            mediaUri);
                }

            }
            default:
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }


    void setMediaUri(Uri uri) {
        this.mediaUri = uri;
        // A null uri throws here. The type is recomputed on every call, so each new URI replaces
        // the previous type.
        this.contentType = i0.d(mediaUri.getLastPathSegment());
    }
}
