/*
 * Static helpers shared across the app for formatting numbers, sizes, dates and durations,
 * building dialogs and views, measuring and cleaning storage, and calling the backend through an
 * ApiService created per call with credentials read from Preferences. Static fields hold one
 * progress dialog, one wait dialog and a pending deep-link notification, so show and dismiss
 * calls, and parseNotification and finishWithResult, pair up across callers. Downloads run
 * checkDownloadValidity, then queueDownload, then either copyDownloadedSong or startDownload, and
 * confirmDownload reports 1 or 0 to the server. clearUserSession wipes preferences but restores a
 * fixed set of them, while clearAppData keeps none.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import app.content.store.AlbumRepository;
import app.content.store.ArtistRepository;
import app.content.store.PlaylistRepository;
import app.content.store.QueueSongStore;
import app.content.store.RadioStore;
import app.content.store.SongDownloadManager;
import app.content.store.SongStore;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.network.ApiService;
import app.prefs.Preferences;

import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.scottyab.rootbeer.RootBeer;
import com.meltedor.android.R;
import com.meltedor.android.activities.BaseActivity;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Album;
import com.meltedor.android.database.models.Artist;
import com.meltedor.android.database.models.ContentStream;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.database.models.PlaylistSongMapper;
import com.meltedor.android.database.models.QueueSong;
import com.meltedor.android.database.models.Radio;
import com.meltedor.android.database.models.Song;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ArtistDetailBean;
import com.meltedor.android.models.BaseBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.DownloadValidityBean;
import com.meltedor.android.models.LanguageBean;
import com.meltedor.android.models.NotificationBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.music.ContentDownloadTask;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.video.VideoPlaybackState;
import com.meltedor.android.widgets.PieProgressView;
import com.meltedor.android.widgets.crypto.CryptoException;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Centralized utility functions for common operations like formatting,
 * UI helpers, file handling, and version checks.
 */
public class AppUtils {

    /**
     * The single progress dialog shared by showProgress and dismissProgress. Each showProgress
     * call replaces it, so dismissProgress can only reach the most recently created dialog.
     */
    private static ProgressDialog progressDialog;
    /**
     * The wait dialog set by showWaitDialog and closed by dismissWaitDialog. It follows the same
     * replace-on-show rule as progressDialog.
     */
    private static Dialog waitDialog;
    /**
     * Pending deep-link parameters, set by parseNotification or setNotification. finishWithResult
     * and putNotificationExtras read them, and finishWithResult then clears the field to null so
     * each notification is forwarded at most once.
     */
    private static NotificationBean notification;

    public static String getEmptyString() {
        return "";
    }

    /**
     * Null or blank input returns a space. Otherwise it returns the character at pos, taken from
     * the upper-cased string when isUpperCase is set. pos is not range-checked, so ("ab", 5,
     * false) throws StringIndexOutOfBoundsException.
     */
    public static char charAtOrSpace(String str, int pos, boolean isUpperCase) {
        if (str != null && !str.trim().isEmpty()) {
            return isUpperCase ? str.toUpperCase().charAt(pos)
                    : str.charAt(pos);
        }
        return ' ';
    }

    /**
     * The cast truncates the float that applyDimension returns. At density 1.5, 10 dp gives 15 and
     * 3 dp gives 4 (4.5 truncated). A null context yields 0.
     */
    public static int dpToPx(int dp, Context context) {
        if (context != null) {
            Resources r = context.getResources();
            return (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Integer division floors the result, so 1,572,864 bytes (1.5 MiB) gives 1.
     */
    public static int bytesToMb(long bytes) {
        return (int) (bytes / (1024L * 1024L));
    }

    /**
     * API 23 and later use the theme-aware overload with a null theme. Older versions use the
     * single-argument form.
     */
    public static int getColorCompat(Context context, int color) {
        int version = Build.VERSION.SDK_INT;

        Resources resources = context.getResources();
        return version >= Build.VERSION_CODES.M
                ? resources.getColor(color, null)
                : resources.getColor(color);
    }

    /**
     * Reads the EXIF orientation tag and maps the three pure rotations to 90, 180 or 270. Flipped
     * or transposed orientations, a missing tag and any IOException all leave the result at 0. The
     * finally block closes the stream whether or not reading the EXIF data succeeded.
     */
    public static int getImageRotation(Context context, Uri uri) {
        int rotate = 0;
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);

            ExifInterface exif = new ExifInterface(inputStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    break;

            }
        } catch (IOException e) {
            logError(e, AppController.getInstance());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    logError(ex, AppController.getInstance());
                }
            }
        }
        return rotate;
    }


    /**
     * Returns the stored cache budget in bytes. clearCache writes this value from getCacheLimit,
     * and getCacheThreshold scales it.
     */
    public static long getCacheMemory() {
        return Preferences.getInstance(AppController.getInstance()).getLong("cacheMemory", new long[0]);
    }

    /**
     * The 1024L operand promotes the product to long, so large mb values do not overflow int. For
     * example, 1024 gives 1,073,741,824.
     */
    public static long mbToBytes(int mb) {
        long byteTotal;
        byteTotal = mb * 1024L * 1024L;
        return byteTotal;
    }

    //Parse time
    public static long parseTimeMillis(String dateTime, String format) throws ParseException {
        long timeMillis;
        // Parsing uses the default locale and time zone, so the same text gives different epoch
        // millis on devices in different zones. Text that does not match the format throws
        // ParseException to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        timeMillis = sdf.parse(dateTime).getTime();
        return timeMillis;
    }

    /**
     * Walks the tree iteratively with an explicit stack. With isRecursive false, subdirectories of
     * root are not descended, and each one's own File.length() is added as if it were a file. With
     * isRecursive true, the lengths of all nested files are summed. A root that does not exist
     * gives 0.
     */
    private static long getDirectorySize(String path,
                                         boolean isRecursive) {

        File root = new File(path);

        long length = 0;
        if (!root.exists()) {
            return length;
        }

        Stack<File> stack = new Stack<>();
        stack.clear();
        stack.push(root);

        while (!stack.isEmpty()) {
            File current = stack.pop();

            for (File file : current.listFiles()) {
                if (file.isDirectory() && isRecursive) {
                    stack.push(file);
                } else {
                    length += file.length();
                }
            }
        }
        return length;
    }

    /**
     * Builds the query suffix for a signed content URL. The plain text
     * user_id=…&content_id=…&expires=… is encrypted with the app's secure store and Base64
     * URL-safe encoded to form the signature. songPath and expires appear only inside that
     * signature; userId and sessionId are sent as plain Base64. expires is epoch seconds plus
     * duration, so a current time of 1,000,000 s with duration 300 gives 1,000,300.
     */
    private static String buildSignedQuery(int duration, String userId,
                                           String songPath, String sessionId) {

        String queryString;
        long expires = (System.currentTimeMillis() / 1000) + duration;
        String url = "user_id=" + userId + "&content_id=" + songPath
                + "&expires=" + expires;
        String calculatedDigest = null;
        try {
            byte[] digestBytes = AppController.getInstance().getSecureStore().encrypt(url.getBytes());
            calculatedDigest = Base64.encodeToString(digestBytes, Base64.URL_SAFE);
        } catch (CryptoException e) {
            // On CryptoException, calculatedDigest stays null, and the string concatenation below
            // writes the text null as the signature.
            logError(e, AppController.getInstance());
        }
        queryString = "?user_id=" + Base64.encodeToString(userId.getBytes(), Base64.URL_SAFE)
                + "&session_id=" + Base64.encodeToString(sessionId.getBytes(), Base64.URL_SAFE)
                + "&interface_id=" + "1" + "&signature=" + calculatedDigest;
        // Base64.encodeToString without NO_WRAP inserts line breaks into long output and appends a
        // trailing newline. Removing them keeps the query on one line.
        queryString = queryString.replace("\n", "");
        return queryString;
    }

    /**
     * Keeps one decimal digit by dividing by a tenth of baseline, then splits the result into
     * whole part and tenths, truncating rather than rounding. With baseline 1,000, 1,234 becomes
     * 12 and prints 1.2k. 1,000 becomes 10 with fractional 0 and prints 1k. 999,999 becomes 9,999
     * and prints 999.9k.
     */
    @SuppressLint("DefaultLocale")
    private static String formatScaled(long count, long baseline, String suffix) {
        long value = count / (baseline / 10);
        long whole = value / 10;
        long fractional = value % 10;
        if (fractional == 0) {
            return String.format("%d%s", whole, suffix);
        } else {
            return String.format("%d.%d%s", whole, fractional, suffix);
        }
    }

    /**
     * Formats in the default locale and time zone.
     */
    public static String formatDate(long timeMillis, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        return format.format(new Date(timeMillis));
    }

    /**
     * Names longer than 11 characters are cut to their first 11 characters plus "...", so a
     * 14-character name stays 14 characters long. Names of 11 or fewer characters pass through
     * unchanged. A null name throws.
     */
    public static String truncateName(String name) {
        return name.length() > 11 ? name.substring(0, 11) + "..." : name;
    }

    /**
     * Parses with inputFormat, then reformats through the same SimpleDateFormat after applyPattern
     * switches it to outputFormat. Null, blank or unparseable input returns an empty string.
     */
    public static String reformatDate(String date,
                                      String inputFormat, String outputFormat) {
        if (date != null && !date.trim().isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
                Date dateTime = sdf.parse(date);
                sdf.applyPattern(outputFormat);
                return sdf.format(dateTime);
            } catch (ParseException e) {
                logError(e, AppController.getInstance());
            }
        }
        return "";
    }

    /**
     * String.matches needs the whole string to match, so only a single ASCII capital passes. "A"
     * is true, while "AB" and "É" are false. A null argument throws.
     */
    public static boolean isUpperCaseLetter(String firstLetter) {
        return firstLetter.matches("[A-Z]");
    }

    /**
     * Skips null or blank entries and joins the rest with the bullet string resource, padded by a
     * space on each side. ("Rock", "", "Live") gives Rock, bullet, Live on one line. Input that is
     * entirely blank gives "".
     */
    public static String joinNonEmpty(String... strings) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : strings) {
            if (s != null && !s.trim().isEmpty()) {
                if (stringBuilder.length() == 0) {
                    stringBuilder = new StringBuilder(s);
                } else {
                    stringBuilder.append(" ").append(AppController.getInstance().getString(R.string.bullet)).append(" ")
                            .append(s);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Filters to previewable items when there is no active subscription, or when
     * subscriptionStatus is 6 and packType is not 1. In that case only items with a non-blank
     * preview URL are copied into a new list. Otherwise the method returns the same list instance
     * it received.
     */
    public static ArrayList<ContentBean> filterPreviewable(ArrayList<ContentBean> contents) {
        ArrayList<ContentBean> filtered;
        if (!isSubscriptionActive() || (Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).equals("6")
                && !Preferences.getInstance(AppController.getInstance()).getString("packType", new String[0]).equals("1"))) {
            filtered = new ArrayList<>();
            for (ContentBean content : contents) {
                if (content.getPreviewURL() != null && !content.getPreviewURL().trim().isEmpty()) {
                    filtered.add(content);
                }
            }
            return filtered;
        }
        return contents;
    }

    /**
     * Toggles the soft keyboard with SHOW_FORCED against the view's window token, then focuses the
     * view. Because the call toggles, running it while the keyboard is already up hides the
     * keyboard.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager keyboard = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInputFromWindow(
                view.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
        view.requestFocus();
    }

    /**
     * A null context falls back to the application instance. Any exception, such as one from an
     * unknown resource id, is logged and the method returns null.
     */
    public static Drawable getDrawableCompat(Context context, int drawable) {
        Drawable result;
        Context currentContext = context != null ? context : AppController.getInstance();

        try {
            result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? currentContext.getResources().getDrawable(drawable, null)
                    : currentContext.getResources().getDrawable(drawable);
        } catch (Exception e) {
            logError(e, AppController.getInstance());
            result = null;
        }
        return result;
    }

    /**
     * On API 17 and later, the resource-id overload loads and sizes the drawables itself. Older
     * versions load each drawable through getDrawableCompat and pass them to setCompoundDrawables.
     * A null ctx falls back to the application instance.
     */
    public static void setDrawables(Context ctx,
                                    TextView target,
                                    int start, int top,
                                    int end, int bottom) {

        Context context = ctx;
        if (context == null) {
            context = AppController.getInstance();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            target.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom);
        } else {
            target.setCompoundDrawables(
                    getDrawableCompat(context, start),
                    getDrawableCompat(context, top),
                    getDrawableCompat(context, end),
                    getDrawableCompat(context, bottom));
        }
    }

    /**
     * Sets both the JVM default locale and the resources configuration. getLanguageId reads
     * Locale.getDefault, so it follows this change: after setLocale(ctx, "pt") it returns 2.
     */
    public static void setLocale(Context context, String lang) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Shows a non-cancelable two-button dialog. Both buttons only record a click event through
     * trackingListener and dismiss the dialog; neither performs any other action. trackingListener
     * must be non-null when a button is pressed.
     */
    public static void showConfirmDialog(final Context context,
                                         final String message,
                                         final ClickTracker trackingListener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cancel_text),
                        (dialog, id) -> {
                            trackingListener.logClickEvent(0, ClickEvent.ALERT_CANCEL_CLICK);
                            dialog.dismiss();
                        })

                .setPositiveButton(context.getString(R.string.ok_btn_text),
                        (dialog, id) -> {
                            trackingListener.logClickEvent(0, ClickEvent.ALERT_OK_CLICK);
                            dialog.dismiss();
                        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the shared progress dialog and builds a Firebase dynamic link whose query carries
     * a_id, c_id, c_tp and ar_id, the same keys parseNotification reads back. When the link
     * completes, it opens a share chooser. context is cast to Activity for the completion
     * listener, so a non-Activity context throws ClassCastException. The listener dismisses the
     * progress dialog on both success and failure.
     */
    public static void shareContent(final Context context, final String shareId,
                                    String type, int action, String artistId, final String messageTemplate) {
        AppUtils.showProgress(context);
        DynamicLink.Builder dynamicLink = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();

        dynamicLink.setLink(Uri.parse("https://share.example?a_id="
                + action + "&c_id=" + shareId + "&c_tp=" + type + "&ar_id=" + artistId));

        dynamicLink.setDomainUriPrefix("https://share.example");

        DynamicLink.AndroidParameters.Builder androidParameters = new DynamicLink.AndroidParameters.Builder();
        // The Android and iOS fallback URLs point at the web page with the same four parameters as
        // the main link.
        androidParameters.setFallbackUrl(Uri.parse("https://web.example/#/?a_id=" + action +
                "&c_id=" + shareId + "&c_tp=" + type + "&ar_id=" + artistId));

        dynamicLink.setAndroidParameters(androidParameters.build());

        DynamicLink.IosParameters.Builder iosParameters = new
                DynamicLink.IosParameters.Builder("com.example.app.ios");
        iosParameters.setFallbackUrl(Uri.parse("https://web.example/#/?a_id=" + action +
                "&c_id=" + shareId + "&c_tp=" + type + "&ar_id=" + artistId));
        dynamicLink.setIosParameters(iosParameters.build());

        dynamicLink.buildShortDynamicLink(2).addOnCompleteListener((Activity) context,
                task -> {

                    if (task.isSuccessful()) {
                        Uri dynamicLinkUri = task.getResult().getShortLink();
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        String shareMessage;
                        // If the template contains <share_link>, every occurrence is replaced by
                        // the short link. A missing, blank or placeholder-free template is
                        // ignored, and the message is the bare link.
                        if (messageTemplate != null && !messageTemplate.trim().isEmpty() && messageTemplate.contains("<share_link>")) {
                            shareMessage = messageTemplate.replaceAll("<share_link>", dynamicLinkUri.toString());
                        } else {
                            shareMessage = dynamicLinkUri.toString();
                        }
                        shareIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT, shareMessage);
                        context.startActivity(
                                Intent.createChooser(shareIntent, "Share"));
                    } else {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.share_error_text), Toast.LENGTH_SHORT).show();
                    }
                    AppUtils.dismissProgress();
                });
    }

    /**
     * Shows the progress dialog and enqueues the airtime payment, using session values from
     * Preferences and a langId that defaults to 1. This method does not call dismissProgress
     * itself.
     */
    public static void payWithAirtime(Context context, String contentType, String contentId,
                                      String subId, String associatedId, int requestCode, ApiResponseCallback responseCallback) {
        showProgress(context);
        ApiService apiService = ApiClient.createService
                (context, false, false, false);
        apiService.payWithAirtime(requestCode, "pay_with_airtime",
                Preferences.getInstance(context).getString("appKey", new String[0]),
                Preferences.getInstance(context).getString("userId", new String[0]),
                Preferences.getInstance(context).getString("sessionId", new String[0]),
                Preferences.getInstance(context).getString("langId", new String[]{"1"}),
                contentType, contentId, subId,
                Preferences.getInstance(context).getString("msisdn", new String[0]), associatedId,
                "1").enqueue(responseCallback);
    }

    /**
     * Fills the static notification from the link's query parameters. When a_id is missing or
     * blank, the field is set to null instead, and finishWithResult forwards nothing. c_id, c_tp
     * and ar_id are copied as they are and may be null.
     */
    public static void parseNotification(Uri data) {
        notification = new NotificationBean();
        if (data.getQueryParameter("a_id") != null &&
                !data.getQueryParameter("a_id").trim().isEmpty()) {
            notification.setA_id(data.getQueryParameter("a_id"));
            notification.setC_id(data.getQueryParameter("c_id"));
            notification.setC_tp(data.getQueryParameter("c_tp"));
            notification.setAr_id(data.getQueryParameter("ar_id"));
        } else {
            notification = null;
        }
    }

    /**
     * Loads imageUrl as a 200×200 bitmap and shows it with a corner radius of corners. A blank
     * URL, a failed load or a null bitmap falls back to defaultImage with the same rounding. If
     * defaultImage is also null, the view is left unchanged.
     */
    public static void loadRoundedImage(final ImageView imageView, final Bitmap defaultImage, String imageUrl, final int corners,
                                        final Context context) {
        if (imageUrl != null && !imageUrl.trim().isEmpty()) {
            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap();
            request.load(imageUrl);
            request.into(new SimpleTarget<Bitmap>(200, 200) {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    if (bitmap == null) bitmap = defaultImage;
                    if (bitmap != null) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                context.getResources(),
                                bitmap);
                        roundedBitmapDrawable.setCornerRadius(corners);
                        roundedBitmapDrawable.setAntiAlias(true);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (defaultImage != null) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                                context.getResources(),
                                defaultImage);
                        roundedBitmapDrawable.setCornerRadius(corners);
                        roundedBitmapDrawable.setAntiAlias(true);
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                }
            });
        } else if (defaultImage != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                    context.getResources(),
                    defaultImage);
            roundedBitmapDrawable.setCornerRadius(corners);
            roundedBitmapDrawable.setAntiAlias(true);
            imageView.setImageDrawable(roundedBitmapDrawable);
        }
    }

    /**
     * Moves a cached song file into DOWNLOAD_DIR under its existing name. copyFile deletes the
     * source once the copy finishes, and only then is the song record pointed at the new path and
     * the server sent action 1.
     */
    private static void copyDownloadedSong(final Song currentSong,
                                           final ContentBean contentBean) {
        File srcFile = new File(currentSong.getDownloadPath());
        File destPath = new File(StoragePaths.DOWNLOAD_DIR);
        if (!destPath.exists()) {
            destPath.mkdirs();
        }
        File dest = new File(destPath, srcFile.getName());
        if (copyFile(srcFile, dest)) {
            SongDownloadManager.setDownloadStatus(currentSong, dest.getAbsolutePath());
            confirmDownload(contentBean, "1");
        }
    }

    /**
     * If the requested radio is already loaded, this only turns autoplay off. Otherwise it builds
     * a RadioDataBean from the content item and sets it with autoplay on. The ad-playing flag is
     * cleared in both cases.
     */
    public static void toggleRadio(ContentBean contentBean) {
        if (MusicPlaybackManager.getInstance().getRadioData() != null &&
                MusicPlaybackManager.getInstance().getRadioData().getRadioId().equals(contentBean.getRadioId())) {
            MusicPlaybackManager.getInstance().setAutoPlay(false);
        } else {
            MusicPlaybackManager.getInstance().setAutoPlay(true);
            final RadioDataBean radioDataBean = new RadioDataBean();
            radioDataBean.setRadioId(contentBean.getRadioId());
            radioDataBean.setFavouriteCount(contentBean.getFavCount());
            radioDataBean.setRadioName(contentBean.getRadioDesc());
            radioDataBean.setImageUrlThumbnail(contentBean.getImageUrlThumbnail());
            MusicPlaybackManager.getInstance().setRadioData(radioDataBean);
        }
        MusicPlaybackManager.getInstance().setAdPlaying(false);
    }

    /**
     * Starts the download flow. It skips null items, songs already downloaded and songs that
     * already have a registered progress view, meaning a download is in flight. Otherwise it asks
     * the server, with request code 35, whether the download is allowed. A reply of 1 hands off to
     * queueDownload, and any other reply shows a toast.
     */
    public static void checkDownloadValidity(final ContentBean contentBean,
                                             final RecyclerView.Adapter<?> adapter,
                                             final int position) {
        if (contentBean != null &&
                !SongDownloadManager.isSongDownloaded(contentBean.getPrimaryId()) &&
                !MusicPlaybackManager.getInstance().getProgressViews().containsKey(contentBean.getPrimaryId())) {
            final ApiService apiService = ApiClient.createService(AppController.getInstance(), false, false, false);

            apiService.getDownloadValidity(
                    35,
                    "get_download_validity",
                    Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]),
                    Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]),
                    Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]),
                    Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"}),
                    contentBean.getPrimaryId(),
                    contentBean.getContentType(),
                    contentBean.getAlbumId(),
                    "1", contentBean.getPlaylistId(),
                    Preferences.getInstance(AppController.getInstance()).getString("msisdn", new String[0]))
                    .enqueue(new ApiResponseCallback<DownloadValidityBean>() {
                        @Override
                        public void onSuccess(Response<DownloadValidityBean> response) {
                            super.onSuccess(response);
                            try {
                                if (response.body().getIs_valid_download().equals("1")) {
                                    AppUtils.queueDownload(contentBean, position, adapter);
                                } else {
                                    Toast.makeText(AppController.getInstance(), "Invalid Download", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Catches a null body or a null validity flag, logging it instead
                                // of letting the callback throw.
                                logError(e, AppController.getInstance());
                            }
                        }

                        @Override
                        public void onErrorResponse(Response<DownloadValidityBean> errorResponse) {
                            super.onErrorResponse(errorResponse);
                        }
                    });
        }
    }

    /**
     * Reports a download outcome to the server with request code 36. copyDownloadedSong passes 1
     * and cancelDownload passes 0. The reply is not inspected.
     */
    public static void confirmDownload(ContentBean contentBean, String action) {
        final ApiService apiService = ApiClient.createService(AppController.getInstance(), false, false, false);
        apiService.confirmDownload(36,
                "confirm_download",
                Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"}),
                contentBean.getPrimaryId(),
                contentBean.getContentType(),
                contentBean.getAlbumId(),
                "1", contentBean.getPlaylistId(),
                Preferences.getInstance(AppController.getInstance()).getString("msisdn", new String[0]),
                action).enqueue(new ApiResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                super.onSuccess(response);

            }

            @Override
            public void onErrorResponse(Response<BaseBean> errorResponse) {
                super.onErrorResponse(errorResponse);
            }
        });
    }

    /**
     * Fetches full details for the item's associated id. On success it returns them to the caller
     * of baseActivity as RESULT_OK, with extras content and player.action.intent, and finishes the
     * activity. Only onSuccess is overridden here.
     */
    public static void fetchContentDetails(final ContentBean contentBean,
                                           String contentType, final int action, final BaseActivity baseActivity) {
        ApiService apiService = ApiClient.createService(AppController.getInstance(), false, false, true);
        apiService.getContentDetails(44, "get_content_details",
                Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]),
                "1",
                Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"}),
                contentType, contentBean.getAssociatedId()).enqueue(new ApiResponseCallback<ContentBean>() {
            @Override
            public void onSuccess(Response<ContentBean> response) {
                super.onSuccess(response);
                Intent intent = new Intent();
                intent.putExtra("content", response.body());
                intent.putExtra("player.action.intent", action);
                baseActivity.setResult(Activity.RESULT_OK, intent);
                baseActivity.finish();
            }
        });
    }

    /**
     * Replaces the pending notification, or clears it when given null, for finishWithResult to
     * read.
     */
    public static void setNotification(NotificationBean notificationBean) {
        notification = notificationBean;
    }

    /**
     * Enqueues the profile request with the stored credentials and userName. The caller's callback
     * receives the response.
     */
    public static void fetchUserProfile(ApiResponseCallback callback, Context context) {
        ApiService apiService = ApiClient.createService(context, false, false, false);
        apiService.getUserProfile(8,
                "get_user_profile",
                Preferences.getInstance(context).getString("appKey", new String[0]),
                Preferences.getInstance(context).getString("userId", new String[0]),
                "1",
                Preferences.getInstance(context).getString("sessionId", new String[0]),
                Preferences.getInstance(context).getString("userName", new String[0]),
                Preferences.getInstance(context).getString("langId", new String[]{"1"}))
                .enqueue(callback);
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete removes
     * only empty directories. A path that does not exist does nothing.
     */
    private static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteRecursively(child);
            }
        }
        if (dir.exists()) {
            dir.delete();
        }
    }

    /**
     * Sets a row's three download indicators. A downloaded song shows only the done icon, with
     * progress set to 100. A download in flight shows only the pie progress; the view is
     * registered with the manager, and the running task is given this adapter so it can refresh
     * the row. Otherwise the cached icon shows if the file is in the song cache, and for the
     * currently playing item that view is also registered with the manager.
     */
    public static void updateDownloadState(String primaryId, View downloadedImageView,
                                           PieProgressView progressView, View downloadingImageView,
                                           RecyclerView.Adapter holder) {
        if (SongDownloadManager.isSongDownloaded(primaryId)) {
            downloadedImageView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            downloadingImageView.setVisibility(View.GONE);
            progressView.setProgress(100);
        } else {
            if (MusicPlaybackManager.getInstance().getProgressViews().containsKey(primaryId)) {
                MusicPlaybackManager.getInstance().setProgressView(primaryId, progressView);
                progressView.setVisibility(View.VISIBLE);
                downloadedImageView.setVisibility(View.GONE);
                downloadingImageView.setVisibility(View.GONE);
                MusicPlaybackManager.getInstance().getDownloadTask(primaryId).setAdapter(holder);
            } else {
                progressView.setVisibility(View.GONE);
                downloadedImageView.setVisibility(View.GONE);
                if (SongDownloadManager.isSongCached(primaryId)) {
                    downloadingImageView.setVisibility(View.VISIBLE);
                } else {
                    downloadingImageView.setVisibility(View.GONE);
                }
            }
            if (MusicPlaybackManager.getInstance().getCurrentPrimaryId() != null &&
                    MusicPlaybackManager.getInstance().getCurrentPrimaryId().equals(primaryId)) {
                MusicPlaybackManager.getInstance().setView(downloadingImageView);
            }
        }
    }

    /**
     * Fades the view out, swaps the text when the fade-out ends, then fades it back in. This keeps
     * the new text from appearing partway through the fade-out.
     */
    public static void animateTextChange(final String message, final TextView messageTv) {

        final Animation in = AnimationUtils.loadAnimation(AppController.getInstance(), R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(AppController.getInstance(), R.anim.fade_out);

        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                messageTv.setText(message);
                messageTv.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        messageTv.startAnimation(out);
    }

    /**
     * Saves content into the local store that matches its type code. 1 or 2 saves a single song; 3
     * goes to AlbumRepository; 4 or 9 to ArtistRepository; 6 or 8 to PlaylistRepository from the
     * album bean; 5 to RadioStore. Other codes save nothing, and a null contentType throws
     * NullPointerException in the switch.
     */
    public static void openContentByType(String contentType, ArtistDetailBean artistDetailBean,
                                         RadioDataBean radioDataBean, AlbumDataBean albumDataBean,
                                         ContentBean contentBean, boolean purgeData) {
        switch (contentType) {
            case "1":
            case "2":
                final ArrayList<ContentBean> contentBeans = new ArrayList<>(1);
                contentBeans.add(contentBean);
                SongStore.saveSongs(contentBeans, purgeData,false);
                break;
            case "3":
                AlbumRepository.saveAlbum(albumDataBean, purgeData,false, true);
                break;
            case "4":
            case "9":
                ArtistRepository.saveArtist(artistDetailBean, purgeData,false);
                break;
            case "6":
            case "8":
                PlaylistRepository.savePlaylistFromAlbum(albumDataBean, purgeData,false, true);
                break;
            case "5":
                RadioStore.saveRadio(radioDataBean, purgeData,false);
                break;
        }
    }

    /**
     * The output file is read before cancelling, so the partial file can still be deleted after
     * the task is cancelled and unregistered. The row is then refreshed and the server is sent 0.
     * If no task is registered for primaryId, nothing happens, including the server call.
     */
    public static void cancelDownload(String primaryId, ContentBean contentBean,
                                      int position, RecyclerView.Adapter<?> adapter) {
        ContentDownloadTask task = MusicPlaybackManager.getInstance().getDownloadTask(primaryId);
        if (task != null) {
            File resultFile = task.getOutputFile();
            task.cancel(true);
            MusicPlaybackManager.getInstance().removeDownloadTask(primaryId);
            MusicPlaybackManager.getInstance().removeProgressView(primaryId);
            if (resultFile.exists()) {
                resultFile.delete();
            }
            adapter.notifyItemChanged(position);
            confirmDownload(contentBean, "0");
        }
    }

    public static void logError(Throwable throwable, Context context) {
        StringBuilder errorTrace = new StringBuilder();

        if (throwable.getStackTrace() != null && throwable.getStackTrace().length > 0) {
            for (int i = 0; i < throwable.getStackTrace().length; i++) {
                errorTrace.append(throwable.getStackTrace()[i].toString()).append("\n");
            }
        }
    }

    /**
     * When called from the player, this only sets the result code before finishing. Otherwise it
     * starts HomeActivity with any pending notification extras, then clears the notification.
     * context must be a BaseActivity, because it is cast for setResult and finish in both
     * branches.
     */
    public static void finishWithResult(boolean fromPlayer, int requestCode, Context context) {
        if (fromPlayer) {
            ((BaseActivity) context).setResult(requestCode);
        } else {
            final Intent intent = new Intent(context, HomeActivity.class);
            // A pending notification is forwarded to HomeActivity. a_id goes through
            // Integer.parseInt, so a non-numeric a_id is logged and nothing is forwarded.
            if (AppUtils.getNotification() != null &&
                    AppUtils.getNotification().getA_id() != null &&
                    !AppUtils.getNotification().getA_id().trim().isEmpty()) {
                putNotificationExtras(intent, AppController.getInstance());
            }
            AppUtils.setNotification(null);
            context.startActivity(intent);
        }
        ((BaseActivity) context).finish();
    }

    /**
     * Puts the pending notification's action, content, content type and artist on the intent for
     * HomeActivity. a_id goes through Integer.parseInt, so a non-numeric a_id is logged and
     * nothing is put.
     */
    public static void putNotificationExtras(Intent intent, Context context) {
        try {
            // getNotification() must be non-null here. A NullPointerException is not caught, so
            // callers check for null first, as finishWithResult does.
            intent.putExtra("actionId", Integer.parseInt(getNotification().getA_id()));
            intent.putExtra("isFromNotification", true);
            intent.putExtra("contentId", getNotification().getC_id());
            intent.putExtra("contentType", getNotification().getC_tp());
            intent.putExtra("artistId", getNotification().getAr_id());
        } catch (NumberFormatException e) {
            logError(e, context);
        }
    }

    /**
     * A null context falls back to the application instance. The network must be both connected
     * and available, and a missing ConnectivityManager means false.
     */
    public static boolean isNetworkAvailable(Context context) {
        Context appContext = context;
        if (appContext == null) {
            appContext = AppController.getInstance();
        }
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Acts as a move: the result is true only when every byte has been copied and the source has
     * then been deleted. Any exception, including a missing source, is logged and the method
     * returns false. The streams are closed explicitly and again in finally, and closing an
     * already-closed stream has no effect.
     */
    private static boolean copyFile(File src, File dst) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    // Source deletion is the success signal. If it fails, dst holds a full copy
                    // but the method returns false, and copyDownloadedSong leaves the song record
                    // unchanged.
                    result = src.delete();
                } finally {
                    try {
                        out.close();
                    } catch (Throwable ignored) {
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            logError(e, AppController.getInstance());
        } catch (Exception e) {
            logError(e, AppController.getInstance());
        }
        return result;
    }

    /**
     * Queries the content resolver and reads the _data column from the first row. A null cursor
     * falls back to uri.getPath(). An empty cursor or a missing column throws inside the try, so
     * the method returns an empty string.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = "";
        try {
            Cursor cursor = context.getContentResolver().query(uri,
                    null, null, null, null);
            if (cursor == null) {
                filePath = uri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex("_data"));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            logError(e, AppController.getInstance());
        }
        return filePath;
    }

    /**
     * Parses the stored lang_list JSON into LanguageBeans and returns the code whose id matches
     * langId, with both sides trimmed. An empty list, an absent list or no match gives "".
     */
    public static String getLanguageCode(String langId) {
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        ArrayList<LanguageBean> langList = jsonParser.fromJson(Preferences.getInstance(AppController.getInstance()).getString("lang_list", new String[0]),
                new com.google.gson.reflect.TypeToken<ArrayList<LanguageBean>>() {
                }.getType());
        if (langList != null && !langList.isEmpty()) {
            for (LanguageBean languageBean : langList) {
                if (languageBean.getLang_id().trim().equals(langId.trim())) {
                    return languageBean.getLang_code();
                }
            }
        }
        return "";
    }

    /**
     * The signature is valid for 5 × 60 = 300 seconds.
     */
    public static String buildSignedLinkShort(String userId, String songPath, String sessionId) {
        return buildSignedQuery(5 * 60, userId, songPath, sessionId);
    }

    /**
     * Single-button version of showConfirmDialog, with the same non-cancelable behavior and click
     * tracking.
     */
    public static void showAlert(final Context context, final String message,
                                 final ClickTracker trackingListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok_btn_text),
                        (dialog, id) -> {
                            trackingListener.logClickEvent(0, ClickEvent.ALERT_OK_CLICK);
                            dialog.dismiss();
                        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A song already in the song cache is moved into downloads without a network download.
     * Otherwise a download starts, unless a progress view is already registered for the song. When
     * adapter is non-null, the row at position is refreshed in every case.
     */
    private static void queueDownload(ContentBean currentSong, int position, RecyclerView.Adapter<?> adapter) {
        if (SongDownloadManager.isSongCached(currentSong.getPrimaryId())) {
            copyDownloadedSong(SongDownloadManager.findSong(currentSong.getPrimaryId()), currentSong);
        } else {
            if (MusicPlaybackManager.getInstance().getProgressView(currentSong.getPrimaryId()) == null) {
                startDownload(currentSong, position, adapter);
            } else {
                // If audio is already in queue then discard listener request
            }
        }
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
     * context rather than from an Activity.
     */
    public static void sendSms(String number, String msg) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", msg);
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppController.getInstance().startActivity(smsIntent);
    }

    public static boolean isSdkAtLeast(int minSdkVersion) {
        return Build.VERSION.SDK_INT >= minSdkVersion;
    }

    /**
     * digitGroups is the largest power of 1024 not above size. For 1,536 bytes the log ratio is
     * about 1.06, so digitGroups is 1 and 1536 / 1024 = 1.5 prints as 1.5 KB. Zero or negative
     * input gives "0" with no unit. Sizes of 1024^5 bytes or more index past TB and throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        String formattedSize = decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

        // DecimalFormat follows the default locale, so either its grouping or its decimal
        // separator can be a comma. Every comma becomes a dot, so 1,000 bytes prints as 1.000 B
        // and a locale's 1,5 KB prints as 1.5 KB.
        if (formattedSize.contains(",")) {
            formattedSize = formattedSize.replace(",", ".");
        }
        return formattedSize;
    }

    /**
     * Returns the installed versionCode as text, or "0" when the package cannot be found.
     */
    public static String getVersionCode(Context context) {
        String versionCode;
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            logError(e, AppController.getInstance());
            versionCode = "0";
        }
        return versionCode;
    }

    /**
     * Uses the same lookup for versionName. String.valueOf turns a null versionName into the text
     * null.
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            logError(e, AppController.getInstance());
            versionName = "0";
        }
        return versionName;
    }

    /**
     * Uses the same encryption and URL-safe Base64 as the link signature, but does not strip the
     * line breaks Base64 adds. CryptoException propagates to the caller.
     */
    public static String encryptString(String stringToEncrypt) throws CryptoException {
        byte[] digestBytes = AppController.getInstance().getSecureStore().encrypt(stringToEncrypt.getBytes());
        return Base64.encodeToString(digestBytes, Base64.URL_SAFE);
    }

    /**
     * Each range passes formatScaled the base for its suffix. 2,500,000 prints as 2.5m, and 1,050
     * prints as 1k because tenths are truncated. Long.MAX_VALUE falls in the last range and prints
     * as 9.2u. Negative counts are below 1,000 and print unchanged.
     */
    public static String formatCompactCount(final long count) {
        if (count < 1_000L) return Long.toString(count);
        if (count < 1_000_000L) return formatScaled(count, 1_000L, "k");
        if (count < 1_000_000_000L) return formatScaled(count, 1_000_000L, "m");
        if (count < 1_000_000_000_000L) return formatScaled(count, 1_000_000_000L, "b");
        if (count < 1_000_000_000_000_000L) return formatScaled(count, 1_000_000_000_000L, "t");
        if (count < 1_000_000_000_000_000_000L)
            return formatScaled(count, 1_000_000_000_000_000L, "q");
        return formatScaled(count, 1_000_000_000_000_000_000L, "u");
    }

    /**
     * The signature is valid for 20 × 60 = 1,200 seconds.
     */
    public static String buildSignedLinkLong(String userId, String songPath, String sessionId) {
        return buildSignedQuery( 20*60, userId, songPath, sessionId);
    }

    /**
     * The field is not cleared after dismissing, so later calls dismiss the same dialog object
     * again. Any exception is logged.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ex) {
            logError(ex, AppController.getInstance());
        }
    }

    private static void startDownload(ContentBean currentSong, int position, RecyclerView.Adapter<?> adapter) {
        // All three conditions must hold: ensureSpace() is true, the file size is non-blank, and
        // needsCleanup accepts it. A non-numeric size makes Long.parseLong throw
        // NumberFormatException.
        if (SongDownloadManager.ensureSpace() && currentSong.getFileSize() != null && !currentSong.getFileSize().trim().isEmpty()
                && SongDownloadManager.needsCleanup(Long.parseLong(currentSong.getFileSize()))) {
            ContentDownloadTask contentDownloadTask = new ContentDownloadTask(currentSong, adapter,
                    position);
            // The task is registered with the manager before it runs, so getDownloadTask finds it
            // from cancelDownload and updateDownloadState. It runs on the shared thread pool
            // rather than the serial AsyncTask executor.
            MusicPlaybackManager.getInstance().putDownloadTask(currentSong.getPrimaryId(), contentDownloadTask);
            contentDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Angles are in degrees: 315–360, 0–45 and 135–225 count as portrait. Bounds are inclusive, so
     * 225 and 315 also satisfy isLandscapeAngle, and 46–134 match neither check.
     */
    public static boolean isPortraitAngle(int angle) {
        return (angle >= 315 && angle <= 360) || (angle >= 0 && angle <= 45) || (angle >= 135 && angle <= 225);
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds. Hours get an h suffix and minutes
     * an m suffix, each only when non-zero; seconds always show as two digits with s. 3,725,000 ms
     * gives 1h2m05s, 3,605,000 gives 1h05s and 5,000 gives 05s.
     */
    public static String formatDurationShort(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Format hours
        String hoursStr = "";
        if (hours > 0) {
            hoursStr = hours + "h";
        }

        // Format seconds
        String secondsStr = "";
        if (seconds < 10) {
            secondsStr = "0" + seconds + "s";
        } else {
            secondsStr = seconds + "s";
        }

        // Format minutes
        String minutesStr = "";
        if (minutes > 0) {
            minutesStr = hoursStr + minutes + "m";
        } else {
            minutesStr = hoursStr;
        }

        String formattedDuration = minutesStr + secondsStr;
        return formattedDuration;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + " " + model;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Deletes the song cache directory, then all rows of the eight listed Realm models in one
     * transaction, then every preference. Unlike clearUserSession, nothing is kept or restored.
     */
    public static void clearAppData() {
        deleteRecursively(new File(StoragePaths.SONGS_CACHE_DIR));
        AppController.getInstance().getRealm().beginTransaction();
        AppController.getInstance().getRealm().delete(Album.class);
        AppController.getInstance().getRealm().delete(Artist.class);
        AppController.getInstance().getRealm().delete(ContentStream.class);
        AppController.getInstance().getRealm().delete(Playlist.class);
        AppController.getInstance().getRealm().delete(PlaylistSongMapper.class);
        AppController.getInstance().getRealm().delete(QueueSong.class);
        AppController.getInstance().getRealm().delete(Radio.class);
        AppController.getInstance().getRealm().delete(Song.class);
        AppController.getInstance().getRealm().commitTransaction();
        Preferences.getInstance(AppController.getInstance()).clear();
    }

    /**
     * Covers 225–315 inclusive. The endpoints overlap isPortraitAngle.
     */
    public static boolean isLandscapeAngle(int angle) {
        return angle >= 225 && angle <= 315;
    }

    /**
     * Formats as a clock: seconds are padded to two digits, hours are prefixed only when non-zero,
     * and minutes are not padded. 65,000 ms gives 1:05, 3,725,000 gives 1:2:05 and 0 gives 0:00.
     */
    public static String formatDuration(long milliseconds) {
        long duration = milliseconds;
        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Format seconds
        String secondsStr = "";
        if (seconds < 10) {
            secondsStr = "0" + seconds;
        } else {
            secondsStr = seconds + "";
        }

        // Format minutes
        String minutesStr = minutes + "";

        // Format hours
        String hoursStr = hours > 0 ? hours + ":" : "";

        String formattedDuration = hoursStr + minutesStr + ":" + secondsStr;

        return formattedDuration;
    }

    /**
     * Takes whole seconds as text, so "125" gives 2:05. Null or blank input is returned unchanged,
     * and non-numeric text throws NumberFormatException.
     */
    public static String formatMinutesSeconds(String seconds) {
        String formattedSeconds = seconds;
        if (seconds != null && !seconds.trim().isEmpty()) {
            int secondsInt = Integer.parseInt(seconds);
            formattedSeconds = (secondsInt / 60) + ":" + (secondsInt % 60 < 10 ? "0" + (secondsInt % 60) : (secondsInt % 60));
        }
        return formattedSeconds;
    }

    /**
     * Deletes the song cache files and their records, recomputes the cache budget from current
     * free space, and resets the three sync markers to 0.
     */
    public static void clearCache() {
        deleteRecursively(new File(StoragePaths.SONGS_CACHE_DIR));
        SongDownloadManager.clearSongData();

        Preferences.getInstance(AppController.getInstance()).putLong("cacheMemory", AppUtils.getCacheLimit());
        Preferences.getInstance(AppController.getInstance()).putString("playlist_sync_time", "0");
        Preferences.getInstance(AppController.getInstance()).putString("collection_sync_time", "0");
        Preferences.getInstance(AppController.getInstance()).putLong("stream_sync_time", 0L);
    }

    /**
     * Matches file names by suffix, ignoring case, so new ExtensionFilter(".download") accepts
     * a.DOWNLOAD. The suffix does not need a leading dot, so "mp3" also matches xmp3.
     */
    public static class ExtensionFilter implements FilenameFilter {
        private final String extension;

        public ExtensionFilter(String extension) {
            this.extension = extension.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(extension);
        }
    }

    /**
     * Returns free bytes for apps on the data partition: available blocks times block size. It
     * uses the long getters from API 18 and the int getters before that.
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        long availableBlocks;
        if (isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    /**
     * Returns {width, height} in pixels from the default display's metrics. A null context returns
     * {0, 0}.
     */
    public static int[] getScreenSize(Context context) {
        final int[] size = new int[2];
        if (context != null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            size[0] = displayMetrics.widthPixels;
            size[1] = displayMetrics.heightPixels;
        }
        return size;
    }

    /**
     * Dismisses the dialog only if it is showing. Any exception is logged.
     */
    public static void dismissWaitDialog() {
        try {
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            AppUtils.logError(e, AppController.getInstance());
        } catch (Exception e) {
            AppUtils.logError(e, AppController.getInstance());
        }
    }

    /**
     * Creates a new non-cancelable dialog on every call and overwrites progressDialog. Calling
     * showProgress twice without dismissProgress in between leaves the first dialog with no
     * reference. Failures are logged.
     */
    public static void showProgress(Context context) {
        try {
            progressDialog = new ProgressDialog(context,
                    R.style.ProgressDialogTheme);
            progressDialog.setMessage(context.getString(R.string.progress_message));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) progressDialog.show();
        } catch (Exception ex) {
            logError(ex, AppController.getInstance());
        }
    }

    /**
     * Deletes *.download files directly inside the song cache directory. Subdirectories are not
     * searched.
     */
    public static void deleteDownloadTemp() {
        final File downloadCache = new File(StoragePaths.SONGS_CACHE_DIR);
        if (downloadCache.exists()) {
            File[] tempFiles = downloadCache.listFiles(new ExtensionFilter(".download"));
            if (tempFiles != null && tempFiles.length > 0) {
                for (File tempFile : tempFiles) {
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Shows an untitled dialog with a transparent window background and the wait layout. Like
     * showProgress, it replaces any earlier reference held in the field.
     */
    public static void showWaitDialog(Context context) {
        try {
            waitDialog = new Dialog(context);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            waitDialog.setContentView(R.layout.dialog_wait_progress);
            waitDialog.setCancelable(false);
            waitDialog.show();
        } catch (IllegalArgumentException e) {
            AppUtils.logError(e, AppController.getInstance());
        } catch (Exception e) {
            AppUtils.logError(e, AppController.getInstance());
        }
    }

    /**
     * Returns true when getRunningTasks, asked for at most ten tasks, returns more than one entry.
     * One entry or none gives false.
     */
    public static boolean isAppInForeground() {
        boolean isInForeground = false;
        final ActivityManager am = (ActivityManager) AppController.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(10);
        if (runningTasks.size() > 1) {
            isInForeground = true;
        }
        return isInForeground;
    }

    /**
     * Refresh login status
     */
    public static void refreshLoginStatus() {
        // Reconnects only when a connection manager exists, it is disconnected and the user is
        // marked as logged in.
        if (AppController.getInstance().getConnectionManager() != null && !AppController.getInstance().getConnectionManager().isConnected()
                && Preferences.getInstance(AppController.getInstance()).getBoolean("isLoggedIn", new boolean[]{false})) {
            AppController.getInstance().getConnectionManager().connect(AppController.getInstance());
        }
    }

    /**
     * Maps the default locale's language to a language id: en gives 1, pt gives 2 and any other
     * language falls back to 1.
     */
    public static String getLanguageId() {
        String langId;
        switch (Locale.getDefault().getLanguage()) {
            case "en":
                langId = "1";
                break;
            case "pt":
                langId = "2";
                break;
            default:
                langId = "1";
        }
        return langId;
    }

    /**
     * Creates the directory with a single mkdir if it is missing, then returns a file URI for
     * temp.jpeg inside it. The file itself is not created here.
     */
    public static Uri getTempImageUri() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "com.");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return Uri.fromFile(new File(mediaStorageDir, "temp.jpeg"));
    }

    public static boolean isDeviceRooted() {
        return new RootBeer(AppController.getInstance()).isRooted();
    }

    /**
     * Returns 0 when the subscription is active and either packType is 1, or radio is playing with
     * packType 2; all other cases return 1. Because && binds tighter than ||, the radio test
     * groups with the packType 2 check.
     */
    public static String getPackType() {
        String packType = "1";
        if (isSubscriptionActive() && (((Preferences.getInstance(AppController.getInstance()).getString("packType", new String[0]).equals("1")) ||
                MusicPlaybackManager.getInstance().isRadio() && Preferences.getInstance(AppController.getInstance())
                        .getString("packType", new String[0]).equals("2")))) {
            packType = "0";
        }
        return packType;
    }

    /**
     * Returns the size of the downloads directory without descending into subdirectories.
     */
    public static long getDownloadCacheSize() {
        return getDirectorySize(StoragePaths.DOWNLOAD_DIR, false);
    }

    /**
     * Sends a logout request with request code 36 and clears the local session only when it
     * succeeds.
     */
    public static void logoutUser() {
        ApiService apiService = ApiClient.createService(AppController.getInstance(), false, false, true);
        apiService.logoutUser(36, "logout_user", Preferences.getInstance(AppController.getInstance()).getString("appKey", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]),
                "1",
                Preferences.getInstance(AppController.getInstance()).getString("sessionId", new String[0]),
                Preferences.getInstance(AppController.getInstance()).getString("langId", new String[]{"1"})).enqueue(new ApiResponseCallback<BaseBean>() {
            @Override
            public void onSuccess(Response<BaseBean> response) {
                super.onSuccess(response);
                clearUserSession();
            }
        });
    }

    /**
     * Returns a quarter of free storage, capped at 1 GiB. 2 GiB free gives 512 MiB, and 8 GiB free
     * gives 1 GiB.
     */
    public static long getCacheLimit() {
        long limit = (getAvailableStorage() * 25L) / 100L;
        long maxLimit = AppUtils.mbToBytes(1024);
        return Math.min(limit, maxLimit);
    }

    /**
     * Returns 95% of the stored cache budget using integer arithmetic. A budget of 1,000,000,000
     * bytes gives 950,000,000.
     */
    public static long getCacheThreshold() {
        return (95L * Preferences.getInstance(AppController.getInstance()).getLong("cacheMemory", new long[0])) / 100L;
    }

    public static int getShuffledSongIndex() {
        // The queue index at the current shuffle position.
        return MusicPlaybackManager.getInstance().getShuffleOrder().get(MusicPlaybackManager.getInstance().getShuffleIndex());
    }

    public static NotificationBean getNotification() {
        return notification;
    }

    /**
     * Returns the default display's width in pixels, read through the application context.
     */
    public static int getScreenWidth() {
        final WindowManager wm = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Returns the recursive total size of the song cache directory.
     */
    public static long getDownloadSize() {
        return getDirectorySize(StoragePaths.SONGS_CACHE_DIR, true);
    }

    /**
     * A subscription is active when subscriptionStatus is 1 or 6 and the stored expiryDate has not
     * passed in the device's time zone. expiryDate is a yyyy-MM-dd day with 23:59:59 appended, so
     * the subscription lasts through the whole expiry day. A malformed date is logged and gives
     * false.
     */
    public static boolean isSubscriptionActive() {
        String expiry_date = Preferences.getInstance(AppController.getInstance()).getString("expiryDate", new String[0]) + " 23:59:59";
        if ((Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0]).equals("1") ||
                (Preferences.getInstance(AppController.getInstance()).getString("subscriptionStatus", new String[0])).equals("6")) && expiry_date != null && !expiry_date.trim().isEmpty()) {
            try {
                if (parseTimeMillis(expiry_date, "yyyy-MM-dd HH:mm:ss") >= System.currentTimeMillis()) {

                    return true;
                }
            } catch (ParseException e) {
                logError(e, AppController.getInstance());
            }
        }

        return false;
    }

    /**
     * The order of steps matters. The connection is closed and playback stopped first. The
     * preferences to keep are then read into locals, because clear() wipes them, and are written
     * back afterwards, with userId saved as prevUserId. Finally the queue is emptied, the user is
     * marked logged out and forced out, and SplashActivity starts on a fresh task stack.
     */
    public static void clearUserSession() {
        if (AppController.getInstance().getConnectionManager() != null && AppController.getInstance().getConnectionManager().isConnected()) {
            AppController.getInstance().getConnectionManager().disconnect();
            AppController.getInstance().getConnectionManager().release(AppController.getInstance());
        }
        // Music teardown takes precedence: video is released only when there is no music binding.
        if (MusicPlaybackManager.getInstance().isInMusicBound()) {
            if (MusicPlaybackManager.getInstance().getNotificationService() != null) {
                MusicPlaybackManager.getInstance().getNotificationService().cancelNotification();
            }
            MusicPlaybackManager.getInstance().reset();
        } else {
            if (VideoPlaybackState.getInstance().isInVideoBound()) {
                if (VideoPlaybackState.getInstance().getVideoService() != null)
                    VideoPlaybackState.getInstance().getVideoService().getPlayer().release();
                VideoPlaybackState.getInstance().release();
            }
        }

        final boolean homeTutorialComplete = Preferences.getInstance(AppController.getInstance()).getBoolean("home_tutorial_completed", new boolean[]{false});
        final boolean albumTutorialComplete = Preferences.getInstance(AppController.getInstance()).getBoolean("album_tutorial_completed", new boolean[]{false});
        final boolean playerTutorialComplete = Preferences.getInstance(AppController.getInstance()).getBoolean("player_tutorial_completed", new boolean[]{false});
        final String deviceToken = Preferences.getInstance(AppController.getInstance()).getString("deviceToken", new String[0]);
        final String playlistTime = Preferences.getInstance(AppController.getInstance()).getString("playlist_sync_time", new String[]{"0"});
        final String collectionTime = Preferences.getInstance(AppController.getInstance()).getString("collection_sync_time", new String[]{"0"});
        final long streamSync = Preferences.getInstance(AppController.getInstance()).getLong("stream_sync_time", new long[]{0L});
        final String prevUserId = Preferences.getInstance(AppController.getInstance()).getString("userId", new String[0]);
        final String langId = Preferences.getInstance(AppController.getInstance()).getString("langId", new String[0]);
        final String langCode = Preferences.getInstance(AppController.getInstance()).getString("langCode", new String[0]);

        // Everything not captured above is lost at this point, including userId under its own key,
        // sessionId and appKey.
        Preferences.getInstance(AppController.getInstance()).clear();
        Preferences.getInstance(AppController.getInstance()).putString("prevUserId", prevUserId);
        Preferences.getInstance(AppController.getInstance()).putString("playlist_sync_time", playlistTime);
        Preferences.getInstance(AppController.getInstance()).putString("collection_sync_time", collectionTime);
        Preferences.getInstance(AppController.getInstance()).putBoolean("home_tutorial_completed", homeTutorialComplete);
        Preferences.getInstance(AppController.getInstance()).putBoolean("album_tutorial_completed", albumTutorialComplete);
        Preferences.getInstance(AppController.getInstance()).putBoolean("player_tutorial_completed", playerTutorialComplete);
        Preferences.getInstance(AppController.getInstance()).putString("deviceToken", deviceToken);
        Preferences.getInstance(AppController.getInstance()).putString("langId", langId);
        Preferences.getInstance(AppController.getInstance()).putString("langCode", langCode);
        Preferences.getInstance(AppController.getInstance()).putLong("stream_sync_time", streamSync);
        QueueSongStore.clearQueue();
        Preferences.getInstance(AppController.getInstance()).putBoolean("isLoggedIn", false);
        Preferences.getInstance(AppController.getInstance()).putBoolean("forced_logged_out", true);
        Intent intent = new Intent(AppController.getInstance(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppController.getInstance().startActivity(intent);
        // The secure store used by encryptString and the link signatures is cleared last.
        AppController.getInstance().setSecureStore(null);
    }

}
