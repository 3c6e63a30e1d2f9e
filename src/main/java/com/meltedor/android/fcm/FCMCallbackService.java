/*
 * Turns Firebase Cloud Messaging data messages into system notifications and keeps the device
 * registered with the app's backend whenever the messaging token changes. An incoming message has
 * a JSON string under the "message" key. handleMessage parses it into a NotificationBean and
 * builds a target intent: HomeActivity with action and content extras when the stored login state
 * holds, SplashActivity otherwise. It then asks a NotificationHelper for a text-only or an image
 * notification. A new token is written to Preferences first and then sent, together with app, user
 * and device details read from the same Preferences, in an asynchronous registration call.
 */
package com.meltedor.android.fcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.DeviceRegistrationBean;
import com.meltedor.android.models.NotificationBean;

import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.google.gson.Gson;

import retrofit2.Response;

public class FCMCallbackService extends FirebaseMessagingService {

    private static final String TAG = FCMCallbackService.class.getSimpleName();
    /**
     * Reassigned on every show call, so it only ever refers to the helper built for the most
     * recent notification.
     */
    private NotificationHelper notificationHelper;

    /**
     * setFlags replaces whatever flags the caller set, so the intent always starts its activity in
     * a fresh task that clears any existing one; passing true makes the helper wrap it with
     * PendingIntent.getActivity.
     */
    private void showNotification(Context context,String title, String message, String time, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationSimple(title, message, time,intent,true);
    }

    /**
     * Same as showNotification, but passes the image path on; the helper downloads it and falls
     * back to a text-only notification if that fails.
     */
    private void showNotificationWithImage(Context context,String title, String message, String time, Intent intent,String imagePath) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message,intent,imagePath,true);
    }

    /**
     * Reads appKey, userId and deviceToken from Preferences, and langId falling back to
     * AppUtils.getLanguageId(); screen size index 0 and 1 go as strings. The call is enqueued, so
     * it runs asynchronously and this method returns at once.
     */
    private void registerDevice() {
        ApiClient.createService(AppController.getInstance(), false, false,false)
                .registerDevice(1, "device_registration", Preferences.getInstance(AppController.getInstance()).getString("appKey"),
                        Preferences.getInstance(AppController.getInstance()).getString("userId"), "1", AppUtils.getVersionName(AppController.getInstance()), "android",
                        AppUtils.getOsVersion(), String.valueOf(AppUtils.getScreenSize(AppController.getInstance())[0]), String.valueOf(AppUtils.getScreenSize(AppController.getInstance())[1]),
                        AppUtils.getVersionCode(AppController.getInstance()), Preferences.getInstance(AppController.getInstance()).getString("deviceToken"), AppUtils.getDeviceModel(),
                        Preferences.getInstance(AppController.getInstance()).getString("langId", AppUtils.getLanguageId())).enqueue(new ApiResponseCallback<DeviceRegistrationBean>() {
                            @Override
                            public void onSuccess(Response<DeviceRegistrationBean> response) {
                                // Only the base callback handling runs; the registration response
                                // body is not read here.
                                super.onSuccess(response);
                            }
                        }
        );
    }

    /**
     * The payload must parse to a bean whose action id is present and numeric, because it is
     * trimmed here and passed to Integer.parseInt below.
     */
    private void handleMessage(String data) {
        NotificationBean notificationBean = new Gson().fromJson(data, NotificationBean.class);
        // After trimming, an action id of "6" is rewritten to "8", so the later parse and the
        // HomeActivity extra both see 8.
        if(notificationBean.getA_id().trim().equals("6")) {
            notificationBean.setA_id(String.valueOf(8));
        }
        // Both the isLoggedIn flag and a non-null userId are needed for the HomeActivity route;
        // anything else goes through the splash screen.
        if (Preferences.getInstance(getApplicationContext()).getBoolean("isLoggedIn", false) && Preferences.getInstance(getApplicationContext()).getString("userId") != null) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            // The extras tell HomeActivity which action, content id and content type the
            // notification refers to.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isFromNotification", true);
            intent.putExtra("actionId", Integer.parseInt(notificationBean.getA_id()));
            intent.putExtra("contentId", notificationBean.getC_id());
            intent.putExtra("contentType", notificationBean.getC_tp());
            // A null or empty thumbnail gives a text-only notification; otherwise the trimmed
            // thumbnail path is used as the image.
            if (notificationBean.getI_thb() == null || notificationBean.getI_thb().isEmpty()) {
                showNotification(getApplicationContext(), notificationBean.getHd(), notificationBean.getMsg(), String.valueOf(System.currentTimeMillis()), intent);
            } else {
                showNotificationWithImage(getApplicationContext(), notificationBean.getHd(), notificationBean.getMsg(), String.valueOf(System.currentTimeMillis()), intent, notificationBean.getI_thb().trim());
            }
        } else {
            // The splash intent carries no extras, so the bean is handed to AppUtils instead of
            // being put on the intent.
            AppUtils.setNotification(notificationBean);
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (notificationBean.getI_thb() == null || notificationBean.getI_thb().isEmpty()) {
                showNotification(getApplicationContext(), notificationBean.getHd(), notificationBean.getMsg(), String.valueOf(System.currentTimeMillis()), intent);
            } else {
                showNotificationWithImage(getApplicationContext(), notificationBean.getHd(), notificationBean.getMsg(), String.valueOf(System.currentTimeMillis()), intent, notificationBean.getI_thb());
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a data payload are handled; notification-only messages skip straight
        // to the base class.
        if (remoteMessage.getData().size() > 0) {
            handleMessage(remoteMessage.getData().get("message"));
        }
        super.onMessageReceived(remoteMessage);
    }

    /**
     * The token must be saved before registerDevice runs, because that method reads deviceToken
     * back from Preferences rather than taking it as an argument.
     */
    private void saveTokenAndRegister(String token) {
        Preferences.getInstance(this).putString("deviceToken", token);
        registerDevice();
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        saveTokenAndRegister(refreshedToken);
    }
}
