/*
 * Runs app startup. It stores the device's Android id as appKey, stops on rooted devices, and
 * reads any pending dynamic link. After one second it sends a feature-list request and a
 * device-registration request. Both use one callback that picks its handling from the request's
 * header_tag header. The feature response writes server configuration and a default language into
 * Preferences. The registration response either shows an update dialog or checks for a stored
 * session: with one, the user profile is fetched, stored, and used to open SubscriptionActivity or
 * HomeActivity; without one, LoginActivity opens. Any failed or error response shows a no-network
 * view with a retry button.
 */
package com.meltedor.android.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.meltedor.android.R;
import com.meltedor.android.models.DeviceRegistrationBean;
import com.meltedor.android.models.FeatureBean;
import com.meltedor.android.models.LanguageBean;
import com.meltedor.android.models.OTPValidateBean;
import com.meltedor.android.models.ReportBean;
import com.meltedor.android.models.UserProfileBean;

import com.google.android.gms.tasks.Task;
import app.prefs.Preferences;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.dialogs.AppUtils;
import app.content.store.SongDownloadManager;

import retrofit2.Response;
import retrofit2.Call;

import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * This is set when the dynamic link lookup succeeds with data, and it stays null otherwise.
     */
    private Uri deepLinkUri = null;

    /**
     * Network call response callback.
     */
    private ApiResponseCallback responseCallback = new ApiResponseCallback() {

        @Override
        public void onFailure(Call call, Throwable t) {
            super.onFailure(call, t);
            // All requests share this callback, so a failure of any one of them reveals the
            // no-network view and its try-again button.
            findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
        }

        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // The tag is read back from the sent request's headers. The feature-list and
            // registration calls pass 9 and 1 as their first argument. A tag that has no case here
            // is ignored.
            switch (Integer.parseInt(response.raw().request().header("header_tag"))) {
                // app_feature_list
                case 9: {
                    FeatureBean data = (FeatureBean) response.body();
                    // Only the first feature entry is read. The wait, check and sync values arrive
                    // as strings and are parsed into numbers before they are stored.
                    Preferences.getInstance(context).putInt("waitTime", Integer.parseInt(data.getFeatures().get(0).getWaitTime()));
                    Preferences.getInstance(context).putInt("checkTime", Integer.parseInt(data.getFeatures().get(0).getCheckTime()));
                    Preferences.getInstance(context).putString("tnc_url", data.getFeatures().get(0).getTncUrl());
                    Preferences.getInstance(context).putString("help_url", data.getFeatures().get(0).getHelpUrl());
                    Preferences.getInstance(context).putString("about_url", data.getFeatures().get(0).getAboutUrl());
                    Preferences.getInstance(context).putLong("sync_interval", Long.parseLong(data.getFeatures().get(0).getSyncTime()));
                    Preferences.getInstance(context).putString("rbt_number", data.getFeatures().get(0).getRbtNumber());
                    Preferences.getInstance(context).putString("rbt_text", data.getFeatures().get(0).getRbtText());
                    Preferences.getInstance(context).putString("share_song_message_text", data.getFeatures().get(0).getShareSongMsg());
                    Preferences.getInstance(context).putString("share_video_message_text", data.getFeatures().get(0).getShareVideoMsg());
                    Preferences.getInstance(context).putString("share_album_message_text", data.getFeatures().get(0).getShareAlbumMsg());
                    Preferences.getInstance(context).putString("share_artist_message_text", data.getFeatures().get(0).getShareArtistMsg());
                    Preferences.getInstance(context).putString("share_playlist_message_text", data.getFeatures().get(0).getSharePlaylistMsg());
                    Preferences.getInstance(context).putString("share_message_text", data.getFeatures().get(0).getShareGenericMsg());
                    Preferences.getInstance(context).putString("share_category_message_text", data.getFeatures().get(0).getShareCategoryMsg());
                    Preferences.getInstance(context).putString("share_radio_message_text", data.getFeatures().get(0).getShareRadioMsg());
                    Preferences.getInstance(context).putString("share_agenda_message_text", data.getFeatures().get(0).getShareAgendaMsg());
                    Preferences.getInstance(context).putString("stream_duration_factor", data.getFeatures().get(0).getStreamDurationFactor());
                    Preferences.getInstance(context).putInt("search_limit", data.getFeatures().get(0).getSearchKeyLimit());

                    // The report and language lists are stored as JSON strings. Reading them back
                    // requires the same list TypeToken.
                    String reports = new com.google.gson.Gson().toJson(data.getReports(), new com.google.gson.reflect.TypeToken<List<ReportBean>>() {
                    }.getType());
                    Preferences.getInstance(context).putString("report_reasons", reports);

                    String langs = new com.google.gson.Gson().toJson(data.getLanguages(), new com.google.gson.reflect.TypeToken<List<LanguageBean>>() {
                    }.getType());
                    Preferences.getInstance(context).putString("lang_list", langs);
                    // The server default applies only when no langId is stored yet. The language
                    // list is then searched for that id, and the first match supplies the code
                    // that is saved and applied. If nothing matches, langCode and the locale stay
                    // unchanged.
                    String langId = Preferences.getInstance(context).getString("langId", "");
                    if (langId == null || langId.trim().isEmpty()) {
                        Preferences.getInstance(context).putString("langId", data.getFeatures().get(0).getDefaultLang());
                        for (LanguageBean language : data.getLanguages()) {
                            if (language.getLang_id().equals(Preferences.getInstance(context).getString("langId"))) {
                                Preferences.getInstance(context).putString("langCode", language.getLang_code());
                                AppUtils.setLocale(context, language.getLang_code());
                                break;
                            }
                        }
                    }
                }
                break;

                // user profile
                case 8:
                    OTPValidateBean otpValidateData = (OTPValidateBean) response.body();
                    UserProfileBean profileBean = otpValidateData.getUser_data();
                    Preferences.getInstance(context).putString("email", profileBean.getEmail());
                    Preferences.getInstance(context).putString("msisdn", profileBean.getMsisdn());
                    Preferences.getInstance(context).putString("packName", profileBean.getPack_name());
                    Preferences.getInstance(context).putString("packId", profileBean.getPack_id());
                    Preferences.getInstance(context).putString("packPurchaseType", profileBean.getPack_purchase_type());
                    Preferences.getInstance(context).putString("packType", profileBean.getPack_type());
                    Preferences.getInstance(context).putString("expiryDate", profileBean.getExpiry_date());
                    Preferences.getInstance(context).putString("profileImage", profileBean.getProfile_image());
                    Preferences.getInstance(context).putString("subscriptionStatus", profileBean.getSubscription_status());
                    // A blank or null language from the profile leaves the stored langId and
                    // langCode unchanged.
                    if (profileBean.getUser_lang_id() != null && !profileBean.getUser_lang_id().trim().isEmpty()) {
                        Preferences.getInstance(context).putString("langId", profileBean.getUser_lang_id());
                        Preferences.getInstance(context).putString("langCode", AppUtils.getLanguageCode(profileBean.getUser_lang_id()));
                    }
                    Preferences.getInstance(context).putString("userName", profileBean.getUser_name());
                    // Notifications are enabled only when the flag is exactly "1". Any other value
                    // stores false.
                    Preferences.getInstance(context).putBoolean("is_notification_enable", profileBean.getPush_notify_enabled().equals("1"));
                    Intent intent;
                    // A stored subscription status of "5" opens SubscriptionActivity, and any
                    // other status opens HomeActivity.
                    if (Preferences.getInstance(context).getString("subscriptionStatus").equals("5")) {
                        intent = new Intent(context, SubscriptionActivity.class);
                    } else {
                        intent = new Intent(context, HomeActivity.class);
                        // A pending notification is forwarded only when its action id is
                        // non-blank. A non-numeric id is logged and nothing is forwarded.
                        if (AppUtils.getNotification() != null && AppUtils.getNotification().getA_id() != null && !AppUtils.getNotification().getA_id().trim().isEmpty()) {
                            AppUtils.putNotificationExtras(intent, context);
                        }
                        // The pending notification is cleared on the home route whether or not it
                        // was forwarded, so it is consumed at most once.
                        AppUtils.setNotification(null);
                    }

                    startActivity(intent);
                    // finish removes the splash screen, so going back from the next screen does
                    // not return here.
                    finish();
                    break;

                // device_registration
                case 1:
                    DeviceRegistrationBean deviceData = (DeviceRegistrationBean) response.body();
                    handleDeviceRegistration(deviceData);
                    break;
            }
        }
    };

    /**
     * Handles the response to register device.
     */
    private void handleDeviceRegistration(DeviceRegistrationBean deviceData) {
        // The mandatory check comes first. Any non-null value other than "0", compared
        // case-insensitively, counts as set. For example, mandatory "1" shows the mandatory dialog
        // whatever the discretionary value is. Null or "0" for both continues startup.
        if (deviceData.getIsMandatoryUpdate() != null && !deviceData.getIsMandatoryUpdate().equalsIgnoreCase("0")) {
            showMandatoryUpdateDialog(deviceData.getRespMsg(), deviceData.getUpdateUrl());
        } else if (deviceData.getIsDiscretionaryUpdate() != null && !deviceData.getIsDiscretionaryUpdate().equalsIgnoreCase("0")) {
            showOptionalUpdateDialog(deviceData.getRespMsg(), deviceData.getUpdateUrl());
        } else {
            checkSessionAndContinue();
        }
    }

    /**
     * Shows the optional app update dialog.
     */
    private void showOptionalUpdateDialog(String message, String updateUrl) {
        // The dialog cannot be dismissed by tapping outside it. Cancel continues startup. OK only
        // opens the update URL and leaves the splash screen waiting.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel_text), (dialog, id) -> {
                    dialog.dismiss();
                    checkSessionAndContinue();
                })
                .setPositiveButton(getString(R.string.ok_btn_text), (dialog, id) -> {
                    dialog.dismiss();
                    final Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(updateUrl));
                    startActivity(viewIntent);
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows mandatory app update dialog.
     */
    private void showMandatoryUpdateDialog(String message, String updateUrl) {
        // OK is the only button, and it just opens the update URL, so startup never continues from
        // this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok_btn_text), (dialog, id) -> {
                    dialog.dismiss();
                    final Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(updateUrl));
                    startActivity(viewIntent);
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fetches the user's profile when a session is stored. Otherwise, opens the login screen.
     */
    private void checkSessionAndContinue() {
        // A session counts only when isLoggedIn is true and both userId and sessionId are stored.
        if (Preferences.getInstance(context).getBoolean("isLoggedIn", false) && Preferences.getInstance(context).getString("userId") != null
                && Preferences.getInstance(context).getString("sessionId") != null) {
            AppUtils.fetchUserProfile(responseCallback, context);
        } else {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }

    /**
     * Requests the feature list, registers the device and sets up the retry and downloads buttons.
     */
    private void requestSplashData() {
        // Both requests are enqueued asynchronously. Their responses can arrive in either order,
        // so routing after registration may happen before the feature settings are saved.
        ApiClient.createService(context, false, false, false).getFeatureList(9, "app_feature_list",
                Preferences.getInstance(context).getString("appKey"),
                Preferences.getInstance(context).getString("userId"), "1",
                Preferences.getInstance(context).getString("sessionId"),
                Preferences.getInstance(context).getString("langId", AppUtils.getLanguageId())).enqueue(responseCallback);

        ApiClient.createService(context, false, false, false).registerDevice(1,
                "device_registration", Preferences.getInstance(context).getString("appKey"),
                Preferences.getInstance(context).getString("userId"), "1", AppUtils.getVersionName(context), "android", AppUtils.getOsVersion(),
                String.valueOf(AppUtils.getScreenSize(context)[0]),
                String.valueOf(AppUtils.getScreenSize(context)[1]), AppUtils.getVersionCode(context),
                Preferences.getInstance(context).getString("deviceToken"), AppUtils.getDeviceModel(), Preferences.getInstance(context).getString("langId", AppUtils.getLanguageId())).enqueue(responseCallback);

        // The downloads shortcut appears only with a stored session and at least one downloaded
        // item. It lets the user open their downloads without the network responses.
        findViewById(R.id.downloads_btn).setVisibility(Preferences.getInstance(context).getBoolean("isLoggedIn", false) && Preferences.getInstance(context).getString("userId") != null
                && Preferences.getInstance(context).getString("sessionId") != null && Integer.parseInt(SongDownloadManager.getDownloadedCount()) > 0 ? View.VISIBLE : View.GONE);

        // Retry runs this whole method again, which resends both requests and sets the listeners
        // again.
        findViewById(R.id.try_again_btn).setOnClickListener(v -> requestSplashData());

        findViewById(R.id.downloads_btn).setOnClickListener(v -> {
            Intent intent = new Intent(context, HomeActivity.class);
            // HomeActivity receives this extra and is expected to jump straight to downloads.
            intent.putExtra("moveToDownloads", true);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Reads a pending dynamic link and starts the splash requests after a short delay.
     */
    private void initStartup() {
        // The lookup runs asynchronously, and its listeners are tied to this activity's lifecycle.
        Task pendingDynamicLinkData = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());

        pendingDynamicLinkData.addOnSuccessListener(this, (com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>) data -> {
            if (data != null) {
                deepLinkUri = data.getLink();
                AppUtils.parseNotification(deepLinkUri);
            }
        });

        // A failed lookup is ignored, and startup goes on without a link.
        pendingDynamicLinkData.addOnFailureListener(this, e -> {
        });

        // The one-second delay does not wait for the link lookup, so the requests may go out
        // before any link has been parsed.
        new Handler().postDelayed(this::requestSplashData, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The no-network view starts hidden and is shown only when a response fails.
        findViewById(R.id.no_network_view).setVisibility(View.GONE);
        // appKey is rewritten on every launch before any request reads it.
        Preferences.getInstance(context).putString("appKey", AppUtils.getAndroidId(context));
        if (AppUtils.isDeviceRooted()) {
            // On a rooted device, dismissing the alert finishes the activity, and app data is
            // cleared right away. initStartup is skipped, so no requests are sent.
            AppUtils.showAlert(context, getString(R.string.rooted_device_text), (dialog, which, request) -> finish());
            AppUtils.clearAppData();
        } else {
            initStartup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.refreshLoginStatus();
    }
}
