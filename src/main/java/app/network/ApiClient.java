package app.network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;

import app.dialogs.AppUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.nio.charset.StandardCharsets;

/**
 * Builds the Retrofit proxy of ApiService on the server's base URL: the system property
 * "api.base.url" when it is set, else the string resource api_base_url. The proxy is kept and
 * reused for as long as the base URL stays the same.
 */
public class ApiClient {

    private static ApiService service;
    private static String serviceUrl;

    /**
     * The first two flags are false at every call and the last one is what ArtistAgendaFragment
     * calls isRealTime. None of them changes the request: the client keeps no HTTP cache, so every
     * call goes to the network.
     */
    public static synchronized ApiService createService(Context context, boolean first, boolean second,
                                                        boolean isRealTime) {
        String baseUrl = getBaseUrl(context);
        if (service == null || !baseUrl.equals(serviceUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            service = retrofit.create(ApiService.class);
            serviceUrl = baseUrl;
        }
        return service;
    }

    public static ApiService getService(Context context, boolean first, boolean second, boolean isRealTime) {
        return createService(context, first, second, isRealTime);
    }

    /**
     * A plain text part of a multipart request.
     */
    public static RequestBody createTextBody(String value) {
        byte[] content = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content, 0, content.length);
    }

    /**
     * The song file's URL, signed for 20 minutes like the stream links.
     */
    public static String buildDownloadUrl(String userId, String sessionId, String contentId, String langId,
                                          String appKey, String playlistId, String albumId) {
        return getBaseUrl(AppController.getInstance()) + "download/song"
                + AppUtils.buildSignedLinkLong(userId, contentId, sessionId)
                + "&content_id=" + encode(contentId) + "&lang_id=" + encode(langId)
                + "&app_key=" + encode(appKey) + "&playlist_id=" + encode(playlistId)
                + "&album_id=" + encode(albumId);
    }

    private static String getBaseUrl(Context context) {
        String baseUrl = System.getProperty("api.base.url");
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            baseUrl = (context != null ? context : AppController.getInstance()).getString(R.string.api_base_url);
        }
        // Retrofit resolves the relative paths of ApiService only against a base ending in "/".
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
