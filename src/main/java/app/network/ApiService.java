/*
 * Declares the server's HTTP endpoints as a Retrofit interface. ApiClient.createService turns it
 * into a proxy whose methods each return a Call, and Gson parses the JSON answer into the bean
 * named in Call<...>. Every method sends the int header_tag header and a METHOD value, and several
 * methods share one path while differing in fields and response bean. The paths have no leading
 * slash, so they resolve under the base URL that ApiClient always ends with "/"; a leading slash
 * would drop any path the base URL carries.
 */
package app.network;

import com.meltedor.android.database.models.PlaylistSyncResponse;
import com.meltedor.android.database.models.SyncUpdateCollection;
import com.meltedor.android.database.models.SyncUpdatePlaylist;
import com.meltedor.android.models.AgendaDetailBean;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ArtistBean;
import com.meltedor.android.models.ArtistSubBean;
import com.meltedor.android.models.BaseBean;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.CategoryDetailBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.DashboardBean;
import com.meltedor.android.models.DeviceRegistrationBean;
import com.meltedor.android.models.DownloadValidityBean;
import com.meltedor.android.models.ExploreBean;
import com.meltedor.android.models.FeatureBean;
import com.meltedor.android.models.FixedCategoryBean;
import com.meltedor.android.models.OTPGenerateBean;
import com.meltedor.android.models.OTPValidateBean;
import com.meltedor.android.models.PackDataListBean;
import com.meltedor.android.models.RadioBean;
import com.meltedor.android.models.SearchBean;
import com.meltedor.android.models.SongUrlBean;
import com.meltedor.android.models.SubscriptionBean;
import com.meltedor.android.models.SubscriptionStatusBean;
import com.meltedor.android.models.SyncBean;
import com.meltedor.android.models.TransactionStatusBean;
import com.meltedor.android.models.VideoStreamBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

/**
 * In the form-encoded methods each String argument becomes one URL-encoded form field, and
 * Retrofit leaves a field out when its argument is null, so callers can omit optional keys by
 * passing null. A returned Call sends nothing until it is executed or enqueued, and a single Call
 * can run only once, so a retry needs a clone or a new call.
 */
public interface ApiService {
    
    // Common parts
    String METHOD = "method";
    /**
     * These values are the key strings put on the wire, used as form field, multipart part or
     * query names depending on each method's annotations. Renaming a constant changes nothing on
     * the wire, but editing its value changes every method that names it.
     */
    String APP_KEY = "app_key";
    String USER_ID = "user_id";
    /**
     * Every method sends interface_id, but at different argument positions, for example last in
     * getTransactionStatus, syncEndStream, payWithAirtime and unsubscribe, so each call has to
     * follow its own signature.
     */
    String INTERFACE_ID = "interface_id";
    /**
     * generateOtp, validateOtp, registerDevice and syncEndStream send no session_id; every other
     * method here includes it.
     */
    String SESSION_ID = "session_id";
    String LANG_ID = "lang_id";
    /**
     * msisdn is sent by both OTP calls, syncEndStream, appEndStream, redeemVoucher,
     * confirmDownload, getDownloadValidity, payWithAirtime, addFeedback and unsubscribe.
     */
    String MSISDN = "msisdn";
    String CONTENT_ID = "content_id";
    String CONTENT_TYPE = "content_type";
    
    /**
     * The keys from here to DEVICE_TOKEN are read only by registerDevice, which takes each one as
     * a String, so the caller turns numbers such as screen width, height or version code into text
     * first.
     */
    String APP_VERSION = "app_version";
    String OS_TYPE = "os_type";
    String OS_VERSION = "os_version";
    String DEVICE_NAME = "device_name";
    String DEVICE_SCREEN_WIDTH = "device_screen_width";
    String DEVICE_SCREEN_HEIGHT = "device_screen_height";
    String ANDROID_VERSION_CODE = "android_version_code";
    String DEVICE_TOKEN = "device_token";
    
    /**
     * Only generateOtp and validateOtp send mode and country_code.
     */
    String OTP_MODE = "mode";
    String OTP_COUNTRY_CODE = "country_code";
    /**
     * generateOtp and validateOtp share otp_management/otp. validateOtp also sends the otp field,
     * and METHOD comes from the caller in both. header_tag is an int and is sent as its decimal
     * string, the same as in every call here.
     */
    @FormUrlEncoded
    @POST("otp_management/otp")
    Call<OTPGenerateBean> generateOtp(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(OTP_MODE) String mode,
            @Field(MSISDN) String msisdn,
            @Field(OTP_COUNTRY_CODE) String countryCode,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(LANG_ID) String lang);
    
    /**
     * Only validateOtp sends otp.
     */
    String OTP_VALUE = "otp";
    /**
     * OTP_USER_NAME and OTP_EMAIL are not used by the OTP calls: updateProfile sends both as
     * multipart parts, and getUserProfile sends user_name as a form field.
     */
    String OTP_USER_NAME = "user_name";
    String OTP_EMAIL = "email";
    
    
    /**
     * Takes the same arguments as generateOtp with otp inserted before interfaceId. Arguments are
     * positional, so code moving from one call to the other has to shift the last two strings
     * along.
     */
    @FormUrlEncoded
    @POST("otp_management/otp")
    Call<OTPValidateBean> validateOtp(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(OTP_MODE) String mode,
            @Field(MSISDN) String msisdn,
            @Field(OTP_COUNTRY_CODE) String countryCode,
            @Field(OTP_VALUE) String otp,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(LANG_ID) String lang);
    
    /**
     * Sends no session_id or msisdn and parses into DeviceRegistrationBean. Each device value,
     * device_token included, is a plain string field that Retrofit URL-encodes.
     */
    @FormUrlEncoded
    @POST("registration/device_management")
    Call<DeviceRegistrationBean> registerDevice(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(APP_VERSION) String appVersion,
            @Field(OS_TYPE) String osType,
            @Field(OS_VERSION) String osVersion,
            @Field(DEVICE_SCREEN_WIDTH) String deviceScreenWidth,
            @Field(DEVICE_SCREEN_HEIGHT) String deviceScreenHeight,
            @Field(ANDROID_VERSION_CODE) String androidCode,
            @Field(DEVICE_TOKEN) String deviceToken,
            @Field(DEVICE_NAME) String deviceName,
            @Field(LANG_ID) String lang);
    
    /**
     * login, validateOtp, updateProfileWithImage and updateUserName all parse into
     * OTPValidateBean. A change to that bean affects all four responses.
     */
    @FormUrlEncoded
    @POST("login_management/login")
    Call<OTPValidateBean> getMsisdn(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(LANG_ID) String lang);
    
    
    /**
     * Six methods post to login_management/profile, and updateProfile is the only multipart one
     * among them. logoutUser puts interfaceId before sessionId while getMsisdn puts sessionId
     * first; both are Strings, so the compiler cannot tell a swapped pair, and callers must follow
     * each method's own order.
     */
    @FormUrlEncoded
    @POST("login_management/profile")
    Call<BaseBean> logoutUser(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang);
    
    // multipart API calls
    @Multipart
    @POST("login_management/profile")
    Call<OTPValidateBean> updateProfile(
            @Header("header_tag") int headerTag,
            @Part(METHOD) RequestBody method,
            @Part(APP_KEY) RequestBody appKey,
            @Part(USER_ID) RequestBody userId,
            @Part(INTERFACE_ID) RequestBody interfaceId,
            @Part(SESSION_ID) RequestBody sessionId,
            @Part("is_profile_pic_update") RequestBody isProfileUpdate,
            @Part(OTP_USER_NAME) RequestBody userName,
            @Part(OTP_EMAIL) RequestBody email,
            @Part(LANG_ID) RequestBody lang,
            @Part("profile_orientation") RequestBody orientation,
            @Part MultipartBody.Part image);
    
    /**
     * Sends the same fields in the same order as logoutUser and differs only in parsing into
     * FeatureBean, so the two requests can differ only in their header_tag and method values.
     */
    @FormUrlEncoded
    @POST("login_management/profile")
    Call<FeatureBean> getFeatureList(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang);
    
    // Update user lang id
    String USER_LANG_ID = "user_lang_id";
    /**
     * lang_id is sent on every call here. user_lang_id is the extra field this call adds, so the
     * two values can differ.
     */
    @FormUrlEncoded
    @POST("login_management/profile")
    Call<BaseBean> changeLanguage(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(USER_LANG_ID) String userLangId);
    
    
    // Update user name
    @FormUrlEncoded
    @POST("login_management/profile")
    Call<OTPValidateBean> getUserProfile(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(OTP_USER_NAME) String userName,
            @Field(LANG_ID) String lang);
    
    // Transaction status
    String OPERATION_TYPE = "operation_type";
    /**
     * PACK_PURCHASE_TYPE, IS_CHANGE_PLAN and IS_CALLBACK_PENDING are used only by
     * getTransactionStatus, and OPERATION_TYPE above is used only there as well.
     */
    String PACK_PURCHASE_TYPE = "pack_purchase_type";
    String IS_CHANGE_PLAN = "is_change_plan";
    String IS_CALLBACK_PENDING = "is_callback_pending";
    /**
     * PACK_TYPE and PACK_ID are declared further down. The flags isChangePlan and
     * isCallbackPending are strings that the caller formats, and a null one is left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("clm_subscription")
    Call<TransactionStatusBean> getTransactionStatus(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(OPERATION_TYPE) String operationType,
            @Field(PACK_TYPE) String packType,
            @Field(PACK_ID) String packId,
            @Field(PACK_PURCHASE_TYPE) String packPurchaseType,
            @Field(IS_CHANGE_PLAN) String isChangePlan,
            @Field(IS_CALLBACK_PENDING) String isCallbackPending,
            @Field(INTERFACE_ID) String interfaceId);
    
    
    /**
     * sendStreamData posts to "stream" like getRadioStream but parses into SyncBean. streamData is
     * a single form field that Retrofit URL-encodes, so a serialised payload is escaped on the
     * wire.
     */
    @FormUrlEncoded
    @POST("stream")
    Call<SyncBean> syncEndStream(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(LANG_ID) String lang,
            @Field("stream_data") String streamData,
            @Field(MSISDN) String msisdn,
            @Field(INTERFACE_ID) String interfaceId);
    
    /**
     * The only call on content/explore_kisom, a different path from explore_kisom_list used by
     * getCategoryData and getContentList. It sends just the common fields and parses into
     * ExploreBean.
     */
    @FormUrlEncoded
    @POST("content/explore_kisom")
    Call<ExploreBean> getContentData(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang);
    
    
    /**
     * Sent by getPlaylistSyncSpecific and retrieveCollectionSync. It is a String, so its format is
     * whatever the caller writes, and a null value drops the key from the form.
     */
    String LAST_SYNC_TIME = "last_sync_time";
    /**
     * syncPlaylists and syncFavourites send last_sync_time and parse into the SyncUpdate types.
     * savePlaylists and saveFavourites upload playlist_data or collection_data instead.
     */
    @FormUrlEncoded
    @POST("my_zone/playlist")
    Call<SyncUpdatePlaylist> getPlaylistSyncSpecific(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(LAST_SYNC_TIME) String lastSyncTime);
    
    /**
     * Uploads the playlists as a single playlist_data text field, which the caller serialises
     * beforehand, and parses the answer into PlaylistSyncResponse.
     */
    @FormUrlEncoded
    @POST("my_zone/playlist")
    Call<PlaylistSyncResponse> addPlaylistSync(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field("playlist_data") String playlistData);
    
    /**
     * The favourite counterpart of getPlaylistSyncSpecific, with the same fields in the same order
     * on my_zone/favourite, parsed into SyncUpdateCollection.
     */
    @FormUrlEncoded
    @POST("my_zone/favourite")
    Call<SyncUpdateCollection> retrieveCollectionSync(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(LAST_SYNC_TIME) String lastSyncTime);
    
    /**
     * current_count is sent through this constant by getFavourites, getAlbumContent,
     * retrieveSongPlaylist, getSubcategoryData, getMoreItems, callApi, getContentList,
     * getArtistsCategoryMore and getAgendas. The value is a String, so a count of 20 goes out as
     * "20".
     */
    String COLLECTION_INCREMENT = "current_count";
    /**
     * Only addCollectionSync sends collection_data, the favourite counterpart of playlist_data in
     * addPlaylistSync.
     */
    String COLLECTION_DATA = "collection_data";
    /**
     * The key sent is "favourite_category_type", whatever the constant name suggests.
     * getFavourites is its only user.
     */
    String CONTENT_CATEGORY_TYPE = "favourite_category_type";
    /**
     * Parses into plain BaseBean, unlike addPlaylistSync's PlaylistSyncResponse, so only base
     * fields such as the message that ApiResponseCallback.onErrorResponse shows are read from the
     * answer.
     */
    @FormUrlEncoded
    @POST("my_zone/favourite")
    Call<BaseBean> addCollectionSync(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(COLLECTION_DATA) String collectionData);
    
    
    /**
     * getFavourites, saveFavourites and syncFavourites share my_zone/favourite. Only this call
     * sends current_count and favourite_category_type.
     */
    @FormUrlEncoded
    @POST("my_zone/favourite")
    Call<CollectionDataBean> getFavourites(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(COLLECTION_INCREMENT) String currentCount,
            @Field(CONTENT_CATEGORY_TYPE) String categoryType);
    
    
    /**
     * PLAYLIST_INCREMENT has the same key as COLLECTION_INCREMENT, "current_count".
     * getSortedPlaylist uses this one, and the other calls that take currentCount use
     * COLLECTION_INCREMENT.
     */
    String PLAYLIST_INCREMENT = "current_count";
    /**
     * Only getPlaylists sends is_sorted. It is a caller-chosen string, and passing null omits it.
     */
    String PLAYLIST_SORT = "is_sorted";
    
    /**
     * getSortedPlaylist, getUserPlaylist, syncPlaylists and savePlaylists all post to
     * my_zone/playlist, each with its own fields and response type.
     */
    @FormUrlEncoded
    @POST("my_zone/playlist")
    Call<CollectionDataBean> getPlaylists(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(PLAYLIST_SORT) String sort,
            @Field(PLAYLIST_INCREMENT) String currentCount);
    
    /**
     * radio_id is sent by getRadioContents and appEndStream.
     */
    String RADIO_ID = "radio_id";
    /**
     * The wire key is client_time. Only getRadioContents sends it, as a string formatted by the
     * caller.
     */
    String RADIO_TIME = "client_time";
    
    /**
     * is_preview_content goes as a form field in appEndStream and as a query parameter in
     * streamVideo and streamSong.
     */
    String STREAM_PREVIEW = "is_preview_content";
    /**
     * play_duration is sent by appEndStream and adEndStream, as a string passed through with no
     * conversion.
     */
    String STREAM_DURATION = "play_duration";
    /**
     * playlist_id under this name is sent by appEndStream and retrieveSongPlaylist.
     */
    String STREAM_PLAYLIST_ID = "playlist_id";
    /**
     * STREAM_PACK_ID and STREAM_PACK_TYPE hold the same keys as PACK_ID and PACK_TYPE, "pack_id"
     * and "pack_type". They are separate constants, so editing one set changes the stream and ad
     * calls but not the subscription calls.
     */
    String STREAM_PACK_ID = "pack_id";
    /**
     * appEndStream and adEndStream are the only users of STREAM_PACK_ID and STREAM_PACK_TYPE.
     */
    String STREAM_PACK_TYPE = "pack_type";
    /**
     * Sends RADIO_ID together with CONTENT_ID and CONTENT_TYPE. Any of them can be null, and a
     * null one is dropped from the form.
     */
    @FormUrlEncoded
    @POST("stream")
    Call<RadioBean> appEndStream(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(MSISDN) String msisdn,
            @Field(RADIO_ID) String radioId,
            @Field(CONTENT_ID) String contentId,
            @Field(CONTENT_TYPE) String contentType,
            @Field(STREAM_PREVIEW) String isPreview,
            @Field(STREAM_DURATION) String duration,
            @Field(STREAM_PACK_ID) String packId,
            @Field(STREAM_PACK_TYPE) String packType,
            @Field(STREAM_PLAYLIST_ID) String playListId);
    
    
    /**
     * AD_CONTENT_TYPE, DASHBOARD_TYPE and URL_DOWNLOAD_CONTENT_TYPE all repeat the key of
     * CONTENT_TYPE, "content_type". An edit to one alias reaches only the calls that name that
     * alias.
     */
    String AD_CONTENT_TYPE = "content_type";
    /**
     * Sends the common fields plus content_type under the AD_CONTENT_TYPE name. It parses into
     * RadioBean, the same bean as adEndStream, appEndStream, getRadioContents and callApi.
     */
    @FormUrlEncoded
    @POST("content/ad")
    Call<RadioBean> getAdStreamDetails(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(AD_CONTENT_TYPE) String contentType);
    
    /**
     * getAdContent and getAdContentByType share content/ad and both parse into RadioBean. "ad_id"
     * and "ad_type" are literal keys.
     */
    @FormUrlEncoded
    @POST("content/ad")
    Call<RadioBean> adEndStream(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field("ad_id") String adId,
            @Field("ad_type") String adType,
            @Field(STREAM_PACK_ID) String packId,
            @Field(STREAM_PACK_TYPE) String packType,
            @Field(STREAM_DURATION) String duration);
    
    /**
     * This is a GET, so every argument becomes a URL query parameter, URL-encoded and appended in
     * parameter order. It shares the "stream" path with the POST calls, which send form fields
     * instead.
     */
    @GET("stream")
    Call<VideoStreamBean> streamVideo(
            @Header("header_tag") int headerTag,
            @Query(METHOD) String method,
            @Query(APP_KEY) String appKey,
            @Query(USER_ID) String userId,
            @Query(INTERFACE_ID) String interfaceId,
            @Query(SESSION_ID) String sessionId,
            @Query(LANG_ID) String lang,
            @Query(CONTENT_TYPE) String contentType,
            @Query(CONTENT_ID) String contentId,
            @Query(STREAM_PREVIEW) String isPreview);
    
    /**
     * expires, is_smil_feature_enable and signature are query keys used only by streamSong.
     */
    String STREAM_EXPIRES = "expires";
    String IS_SMIL_FEATURE = "is_smil_feature_enable";
    String SIGNATURE = "signature";
    /**
     * getSongUrl passes expires and signature through unchanged as query values. Nothing in this
     * interface computes them. The query string keeps the parameter order written here.
     */
    @GET("stream")
    Call<SongUrlBean> streamSong(
            @Header("header_tag") int headerTag,
            @Query(METHOD) String method,
            @Query(APP_KEY) String appKey,
            @Query(USER_ID) String userId,
            @Query(INTERFACE_ID) String interfaceId,
            @Query(SESSION_ID) String sessionId,
            @Query(LANG_ID) String lang,
            @Query(CONTENT_TYPE) String contentType,
            @Query(STREAM_PREVIEW) String isPreview,
            @Query(CONTENT_ID) String contentId,
            @Query(STREAM_EXPIRES) String expires,
            @Query(IS_SMIL_FEATURE) String isSmil,
            @Query(SIGNATURE) String signature);
    
    /**
     * getRadio and getRadioPage share content/radio. getRadio sends radio_id and client_time, and
     * getRadioPage sends current_count.
     */
    @FormUrlEncoded
    @POST("content/radio")
    Call<RadioBean> getRadioContents(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(RADIO_ID) String radioId,
            @Field(RADIO_TIME) String time,
            @Field(CONTENT_TYPE) String contentType);
    
    /**
     * getCollectionSongs, getContent and getAlbumSongs share content/songlist with different
     * fields and response types.
     */
    @FormUrlEncoded
    @POST("content/songlist")
    Call<CollectionDataBean> getCollectionSongs(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang);
    
    /**
     * Posts content_type and then content_id to content/songlist and parses into ContentBean;
     * getCollectionSongs on the same path sends neither field.
     */
    @FormUrlEncoded
    @POST("content/songlist")
    Call<ContentBean> getContentDetails(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(CONTENT_TYPE) String contentType,
            @Field(CONTENT_ID) String contentId);
    
    
    /**
     * album_id is sent here by getAlbumContent and, under URL_DOWNLOAD_ALBUM_ID, by the download
     * calls. ApiClient.buildDownloadUrl writes album_id, content_id, playlist_id, lang_id and
     * app_key by hand in its query string, so editing these constants does not change that URL.
     */
    String ALBUM_ID = "album_id";
    /**
     * Sends content_type, current_count and album_id in that order, and a null albumId leaves the
     * key out. The answer goes into AlbumDataBean, which retrieveSongPlaylist shares.
     */
    @FormUrlEncoded
    @POST("content/songlist")
    Call<AlbumDataBean> getAlbumContent(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(CONTENT_TYPE) String contentType,
            @Field(COLLECTION_INCREMENT) String currentCount,
            @Field(ALBUM_ID) String albumId);
    
    /**
     * "is_user_playlist" is written as a literal. The call parses into AlbumDataBean, the same as
     * getAlbumSongs.
     */
    @FormUrlEncoded
    @POST("my_zone/playlist")
    Call<AlbumDataBean> retrieveSongPlaylist(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(COLLECTION_INCREMENT) String currentCount,
            @Field(CONTENT_TYPE) String contentType,
            @Field("is_user_playlist") String userPlaylist,
            @Field(STREAM_PLAYLIST_ID) String playlistId);
    
    /**
     * Used only by getSubcategoryData.
     */
    String DASHBOARD_CATEGORY_ID = "category_id";
    /**
     * Only getSubcategoryData sends is_playlist_cat, taken as a string.
     */
    String DASHBOARD_PLAYLIST_CAT = "is_playlist_cat";
    /**
     * getDashboardCategory, getFixedCategories and getDashboard share content/dashboard with
     * different response types.
     */
    @FormUrlEncoded
    @POST("content/dashboard")
    Call<CategoryBean> getSubcategoryData(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(DASHBOARD_CATEGORY_ID) String mainCategoryId,
            @Field(CONTENT_TYPE) String contentType,
            @Field(DASHBOARD_PLAYLIST_CAT) String isPlayListCategory,
            @Field(COLLECTION_INCREMENT) String currentCount);

    /**
     * redeemVoucher sends voucher_id together with msisdn and parses into SubscriptionBean, the
     * same bean as payWithAirtime and unsubscribe.
     */
    String VOUCHER_ID="voucher_id";

    /**
     * VOUCHER_ID is shared with subscribePack.
     */
    @FormUrlEncoded
    @POST("voucher")
    Call<SubscriptionBean> redeemVoucher(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(LANG_ID) String lang,
            @Field(SESSION_ID) String sessionId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(MSISDN) String msisdn,
            @Field(VOUCHER_ID) String voucherId);
    
    
    /**
     * Each URL_DOWNLOAD_ key repeats a general constant. content_id matches CONTENT_ID,
     * content_type matches CONTENT_TYPE, album_id matches ALBUM_ID, and playlist_id matches
     * STREAM_PLAYLIST_ID.
     */
    String URL_DOWNLOAD_CONTENT_ID = "content_id";
    String URL_DOWNLOAD_CONTENT_TYPE = "content_type";
    String URL_DOWNLOAD_ALBUM_ID = "album_id";
    String URL_DOWNLOAD_PLAYLIST_ID = "playlist_id";
    /**
     * Only confirmDownload sends successful_download, carrying the caller's flag string unchanged.
     */
    String URL_DOWNLOAD_SUCCESS = "successful_download";
    @POST("download")
    @FormUrlEncoded
    Call<BaseBean> confirmDownload(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(URL_DOWNLOAD_CONTENT_ID) String contentId,
            @Field(URL_DOWNLOAD_CONTENT_TYPE) String contentType,
            @Field(URL_DOWNLOAD_ALBUM_ID) String albumId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(URL_DOWNLOAD_PLAYLIST_ID) String playlistId,
            @Field(MSISDN) String msisdn,
            @Field(URL_DOWNLOAD_SUCCESS) String flag);
    
    /**
     * Sends the same fields as recordDownload without the success flag, and parses into
     * DownloadValidityBean.
     */
    @FormUrlEncoded
    @POST("download")
    Call<DownloadValidityBean> getDownloadValidity(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(URL_DOWNLOAD_CONTENT_ID) String contentId,
            @Field(URL_DOWNLOAD_CONTENT_TYPE) String contentType,
            @Field(URL_DOWNLOAD_ALBUM_ID) String albumId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(URL_DOWNLOAD_PLAYLIST_ID) String playlistId,
            @Field(MSISDN) String msisdn);
    
    /**
     * PACK_TYPE and PACK_ID are also used by getTransactionStatus, which is declared earlier in
     * this file. Interface constants are compile-time values, so the earlier use compiles.
     * Renaming or changing either one affects getTransactionStatus, subscribePack and requestPack
     * together.
     */
    String PACK_TYPE = "pack_type";
    String PACK_ID = "pack_id";
    /**
     * subscribePack sends voucher_id as well, and a null voucherId leaves the field out.
     * "pack_price" is a literal key.
     */
    @FormUrlEncoded
    @POST("clm_subscription")
    Call<SubscriptionBean> payWithAirtime(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(PACK_TYPE) String packType,
            @Field(PACK_ID) String packId,
            @Field("pack_price") String packPrice,
            @Field(MSISDN) String msisdn,
            @Field(VOUCHER_ID) String voucherId,
            @Field(INTERFACE_ID) String interfaceId);
    
    
    /**
     * search_string is sent by getSuggestions, getMoreItems and search. Retrofit URL-encodes form
     * fields, so the caller passes the user's raw text; an & typed by the user is sent as %26 and
     * cannot split the field.
     */
    String SEARCH_STRING = "search_string";
    /**
     * Only getMoreItems sends search_category.
     */
    String SEARCH_CATEGORY = "search_category";
    /**
     * search, searchByCategory and quickSearch share the "search" path. search parses into
     * SearchBean, and the other two parse into DashboardBean.
     */
    @FormUrlEncoded
    @POST("search")
    Call<SearchBean> getSuggestions(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(SEARCH_STRING) String searchString);
    
    /**
     * Adds search_category and current_count to the fields sent by search.
     */
    @FormUrlEncoded
    @POST("search")
    Call<DashboardBean> getMoreItems(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(SEARCH_STRING) String searchString,
            @Field(SEARCH_CATEGORY) String searchCategory,
            @Field(COLLECTION_INCREMENT) String currentCount);
    
    
    /**
     * Sends the same fields in the same order as getSuggestions and differs only in parsing into
     * DashboardBean instead of SearchBean, so the two requests can differ only in header_tag and
     * method.
     */
    @FormUrlEncoded
    @POST("search")
    Call<DashboardBean> search(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(SEARCH_STRING) String searchString);
    
    
    /**
     * SUBCATEGORY_ID and DASHBOARD_CATEGORY_ID both map to "category_id", and getExploreKisomPage
     * writes that key as a literal. All three have to change together to keep these calls
     * consistent.
     */
    String SUBCATEGORY_ID = "category_id";
    
    /**
     * getCategoryDetail and getExploreKisomPage share explore_kisom_list.
     */
    @FormUrlEncoded
    @POST("explore_kisom_list")
    Call<CategoryDetailBean> getCategoryData(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(SUBCATEGORY_ID) String subCategoryId);
    
    /**
     * Posts to content/dashboard with only the common fields and parses into FixedCategoryBean;
     * getSubcategoryData and getDashboardData use the same path but add category or type fields.
     */
    @FormUrlEncoded
    @POST("content/dashboard")
    Call<FixedCategoryBean> getFixedCategory(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang);

    /**
     * Posts to content/radio like getRadioContents but sends current_count in place of radio_id,
     * client_time and content_type. Both parse into RadioBean.
     */
    @FormUrlEncoded
    @POST("content/radio")
    Call<RadioBean> callApi(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(COLLECTION_INCREMENT) String currentCount);


    /**
     * The literal "category_id" is the same key as SUBCATEGORY_ID.
     */
    @FormUrlEncoded
    @POST("explore_kisom_list")
    Call<CategoryBean> getContentList(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field("category_id") String categoryId,
            @Field(COLLECTION_INCREMENT) String currentCount);
    
    
    /**
     * report_id and feedback_message are sent only by addFeedback.
     */
    String REPORT_ID = "report_id";
    String FEEDBACK_MESSAGE = "feedback_message";
    /**
     * feedback_message is URL-encoded as a form field, so free text needs no escaping by the
     * caller.
     */
    @FormUrlEncoded
    @POST("app_info/feedback")
    Call<BaseBean> addFeedback(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(MSISDN) String msisdn,
            @Field(REPORT_ID) String reportId,
            @Field(FEEDBACK_MESSAGE) String message);

    /**
     * ARTIST_ID is sent by every call to the "artist" path and by getAgendaDetail.
     */
    String ARTIST_ID = "artist_id";


    // Artist main category
    @FormUrlEncoded
    @POST("artist")
    Call<ArtistBean> getArtistDetails(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(ARTIST_ID) String artistId);


    // Artist category
    @FormUrlEncoded
    @POST("artist")
    Call<CategoryBean> getArtistsCategoryMore(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(ARTIST_ID) String artistId,
            @Field(SUBCATEGORY_ID) String categoryId,
            @Field(COLLECTION_INCREMENT) String currentCount);


    /**
     * Sends the same fields as getArtistsCategoryMore without current_count, but parses into
     * ArtistSubBean rather than CategoryBean.
     */
    @FormUrlEncoded
    @POST("artist")
    Call<ArtistSubBean> getArtistsCategory(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(ARTIST_ID) String artistId,
            @Field(SUBCATEGORY_ID) String categoryId);


    /**
     * getArtistContent and getArtistSubCategory both parse into ArtistSubBean. "is_generic" is a
     * literal key.
     */
    @FormUrlEncoded
    @POST("artist")
    Call<ArtistSubBean> getAgendas(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(ARTIST_ID) String artistId,
            @Field(COLLECTION_INCREMENT) String currentCount,
            @Field("is_generic") String isGeneric);


    /**
     * "agenda_id" and "agenda_type" are literal keys.
     */
    @FormUrlEncoded
    @POST("agendas")
    Call<AgendaDetailBean> getAgendaDetail(
            @Header("header_tag") int headerTag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String lang,
            @Field(ARTIST_ID) String artistId,
            @Field("agenda_id") String refId,
            @Field("agenda_type") String agendaType);

    
    /**
     * This call posts to login_management/profile as well. "push_notify_enabled" is a literal key.
     */
    @FormUrlEncoded
    @POST("login_management/profile")
    Call<BaseBean> notificationSetting(
            @Header("header_tag") int tag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String langId,
            @Field("push_notify_enabled") String pushNotification);
    
    
    
    String DASHBOARD_TYPE = "content_type";
    /**
     * Sends the dashboard type as content_type. The parameter names tag and langId have no effect
     * on the request, because Retrofit takes each key from its annotation and not from the Java
     * parameter name.
     */
    @FormUrlEncoded
    @POST("content/dashboard")
    Call<DashboardBean> getDashboardData(
            @Header("header_tag") int tag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String langId,
            @Field(DASHBOARD_TYPE) String dashboardType);
    
    
    /**
     * "has_free_subs" and "is_change_subs" are literal keys.
     */
    @FormUrlEncoded
    @POST("subscription")
    Call<PackDataListBean> getPackInfo(
            @Header("header_tag") int tag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field("has_free_subs") String hasFreeSubs,
            @Field(LANG_ID) String langId,
            @Field("is_change_subs") String isChangeSubs);
    
    
    /**
     * Shares the "subscription" path with getSubscriptionPacks.
     */
    @FormUrlEncoded
    @POST("subscription")
    Call<SubscriptionStatusBean> getUserSubscription(
            @Header("header_tag") int tag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(INTERFACE_ID) String interfaceId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String langId);
    
    
    /**
     * requestPack posts to clm_subscription like subscribePack, but without pack_price or
     * voucher_id.
     */
    @FormUrlEncoded
    @POST("clm_subscription")
    Call<SubscriptionBean> unsubscribe(
            @Header("header_tag") int tag,
            @Field(METHOD) String method,
            @Field(APP_KEY) String appKey,
            @Field(USER_ID) String userId,
            @Field(SESSION_ID) String sessionId,
            @Field(LANG_ID) String langId,
            @Field(PACK_TYPE) String packType,
            @Field(PACK_ID) String packId,
            @Field(MSISDN) String msisdn,
            @Field(INTERFACE_ID) String interfaceId);
}
