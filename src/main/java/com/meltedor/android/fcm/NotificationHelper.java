/*
 * Builds and posts system notifications. showNotification is the entry point: it returns early
 * when the text is empty, wraps the caller's intent in a PendingIntent, and picks a status-bar
 * icon by SDK level. When the image path looks like a web URL, it downloads the image on the
 * calling thread and shows a big-picture notification. Otherwise, or when the download yields no
 * bitmap, it shows a big-text notification. Both styles create an app-named channel on Android O
 * and later and post under an id from nextId. The lazily created random generator behind nextId
 * supplies both the notification ids and the PendingIntent request codes.
 */
package com.meltedor.android.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;

import app.dialogs.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

public class NotificationHelper {
    /**
     * Used for resources, the NotificationManager lookup and creating pending intents.
     */
    private final Context context;
    /**
     * Created on first use in nextId and then shared by every id and request code this helper
     * draws.
     */
    private SecureRandom random;


    /**
     * Package-private, so only code in this package can build a helper.
     */
    NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Performs a blocking HTTP request on the calling thread. It returns null when an IOException
     * occurs, after logging it, and BitmapFactory.decodeStream can also return null for data that
     * is not an image. The caller treats both cases as a failed download. The finally block closes
     * the stream and disconnects on both the success and the error path.
     */
    private Bitmap downloadBitmap(String imageUri) {
        Bitmap largeImageBitmap;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(imageUri);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            largeImageBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            AppUtils.logError(e,AppController.getInstance());
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return largeImageBitmap;
    }

    /**
     * The icon argument becomes the status-bar icon and the smallIcon resource is decoded as the
     * large icon. The summary line has HTML stripped by Html.fromHtml(...).toString(), while the
     * content text is passed through as given.
     */
    private void showBigPictureNotification(Bitmap largeImageBitmap, NotificationCompat.Builder builder,
                                            int icon, int smallIcon, String title,
                                            String text, PendingIntent pendingIntent, Uri defaultSoundUri) {
        int notificationColor = AppUtils.getColorCompat(context, R.color.colorPrimary);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(text).toString());
        bigPictureStyle.bigPicture(largeImageBitmap);
        builder.setSmallIcon(icon);
        builder.setTicker(title);
        builder.setColor(notificationColor);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentIntent(pendingIntent);
        builder.setSound(defaultSoundUri);
        builder.setStyle(bigPictureStyle);
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon));
        builder.setContentText((CharSequence) text);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, the channel is created on each call with the app name as its id,
        // and the builder is pointed at that id before build() so the posted notification belongs
        // to it.
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            String appName = AppController.getInstance().getString(R.string.app_name);
            NotificationChannel channel = createChannel(appName);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(appName);
        }
        Notification notification = builder.build();
        // Each call draws a fresh random id, so two notifications only replace each other when
        // their ids coincide.
        int notificationId = nextId();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Same setup as the big-picture variant, but the style is a BigTextStyle with no text of its
     * own and there is no image.
     */
    private void showBasicNotification(NotificationCompat.Builder builder, int icon, int smallIcon,
                                       String title, String text,
                                       PendingIntent pendingIntent, Uri defaultSoundUri) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        int notificationColor = AppUtils.getColorCompat(context, R.color.colorPrimary);
        builder.setSmallIcon(icon);
        builder.setTicker(title);
        builder.setColor(notificationColor);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentIntent(pendingIntent);
        builder.setSound(defaultSoundUri);
        builder.setStyle(bigTextStyle);
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon));
        builder.setContentText((CharSequence) text);
        builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (AppUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            String appName = AppController.getInstance().getString(R.string.app_name);
            NotificationChannel channel = createChannel(appName);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(appName);
        }
        Notification notification = builder.build();
        int notificationId = nextId();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * The channel id comes from the argument and the visible name is always the app name. The
     * channel has default importance and no sound of its own, with vibration off, the badge shown,
     * DND bypass requested and full visibility on the lock screen.
     */
    private NotificationChannel createChannel(String channelId) {
        String appName = AppController.getInstance().getString(R.string.app_name);
        NotificationChannel mChannel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setSound(null, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mChannel.setLightColor(Color.RED);
        mChannel.setShowBadge(true);
        mChannel.enableVibration(false);
        mChannel.setBypassDnd(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        return mChannel;
    }

    /**
     * nextInt(99999) returns 0 to 99998, and MIN adds nothing. For example, a draw of 4210 returns
     * 4210.
     */
    int nextId() {
        int MIN = 0;
        if (random == null)
            random = new SecureRandom();
        int MAX = 99999;
        return MIN + random.nextInt(MAX);
    }

    public void showNotification(String title, String text, Intent intent, String imagePath, boolean isFromActivity) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Lollipop and later use the dedicated notification icon; older versions fall back to the
        // launcher icon.
        final int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_notification : R.mipmap.ic_launcher;
        PendingIntent pendingIntent;
        // Each pending intent gets its own request code, so earlier notifications keep their own
        // extras.
        if (isFromActivity) {
            // isFromActivity picks an activity PendingIntent over a broadcast; FLAG_UPDATE_CURRENT
            // refreshes extras only when a request code repeats.
            pendingIntent = PendingIntent.getActivity(context, nextId(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, nextId(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Uses the single-argument builder; the channel id is set later in the show methods, only
        // on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!TextUtils.isEmpty(imagePath)) {
            // an image path that is not a web URL gives a text-only notification
            if (imagePath.length() > 4 && Patterns.WEB_URL.matcher(imagePath).matches()) {
                Bitmap bitmapImage = downloadBitmap(imagePath);
                if (bitmapImage != null)
                    showBigPictureNotification(bitmapImage, builder, icon, R.mipmap.ic_launcher, title, text, pendingIntent, defaultSoundUri);
                else
                    showBasicNotification(builder, icon, R.mipmap.ic_launcher, title, text, pendingIntent, defaultSoundUri);
            } else {
                showBasicNotification(builder, icon, R.mipmap.ic_launcher, title, text, pendingIntent, defaultSoundUri);
            }
        } else {
            showBasicNotification(builder, icon, R.mipmap.ic_launcher, title, text, pendingIntent, defaultSoundUri);
        }
    }

    /**
     * Passes a null image path, so the result is always a text-only notification built through the
     * same entry point.
     */
    public void showNotificationSimple(String title, String text, String datetime, Intent intent, boolean isFromActivity) {
        showNotification(title, text, intent, null, isFromActivity);
    }


}
