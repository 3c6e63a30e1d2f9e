/*
 * Runs the phone-number login: on creation it asks the server whether the number is already known,
 * and otherwise the user types a number, receives a one-time code and submits it. Each request in
 * this file passes an integer tag, and all responses come back through the single apiCallback,
 * which picks its branch from that tag: 55 known-number check, 2 code generation, 3 code
 * validation, 8 profile data, 9 feature list. Login, session and profile values are handed to the
 * rest of the app through Preferences rather than returned. The submit card and fragmentListener
 * both branch on fragment class names, so LoginFragment comes first and OTPFragment is built only
 * after tag 2 succeeds. A completed login ends in saveProfileAndNavigate, which starts the next
 * screen and finishes this one.
 */
package com.meltedor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.LoginFragment;
import com.meltedor.android.fragments.OTPFragment;
import com.meltedor.android.models.FeatureBean;
import com.meltedor.android.models.LanguageBean;
import com.meltedor.android.models.OTPGenerateBean;
import com.meltedor.android.models.OTPValidateBean;
import com.meltedor.android.models.ReportBean;
import com.meltedor.android.models.UserProfileBean;
import com.meltedor.android.widgets.ActivityHelper;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends FragmentNavActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Header texts above the fragment area; fragmentListener fades them to new strings whenever
     * the shown fragment changes.
     */
    private IntroBoldRegularTextView headText;
    private IntroBookRegularTextView subHeadText;

    /**
     * Created once in initViews; its mobile field is read by the submit listener and wired to the
     * keyboard listener.
     */
    private LoginFragment loginFragment;
    /**
     * Stays null until a tag 2 response arrives, which is why the code-submit branch and the
     * delayed wiring both check it before use.
     */
    private OTPFragment otpFragment;

    /**
     * The single submit button for both steps; its listener is removed once a tag 3 validation
     * succeeds, so the code cannot be sent twice.
     */
    private CardView actionCard;

    /**
     * The number as typed, without the prefix; kept between the tag 2 request and its response so
     * it can be passed to OTPFragment.
     */
    private String mobileNumber;

    /**
     * One button serves both steps, so the branch is chosen by currentTitle, compared against the
     * class name of the fragment on screen.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (currentTitle) {
                case "com.meltedor.android.fragments.LoginFragment":
                    // The trimmed number is kept in the field so the tag 2 response can pass it on
                    // to the code screen.
                    mobileNumber = loginFragment.getMobileEdit().getText().toString().trim();
                    // Besides the digit count, the value must exceed 9999999, so a number such as
                    // 000012345 (9 characters, value 12345) is rejected.
                    if (mobileNumber.trim().isEmpty() || mobileNumber.trim().length()!=9 || Long.parseLong(mobileNumber.trim())<=9999999) { //a valid number has exactly 9 digits
                        loginFragment.getMobileEdit().setError(getString(R.string.invalid_mobile_error));
                        return;
                    }

                    // Tag 2 asks the server to send a code; the number is sent once with the fixed
                    // prefix joined on and once with the prefix alone. The language falls back to
                    // "1" when none is stored.
                    Call call = ApiClient.createService(LoginActivity.this.context, false, false ,true).
                            generateOtp(2,
                                    "otp_generate",
                                    Preferences.getInstance(LoginActivity.this.context).getString("appKey"),
                                    Preferences.getInstance(LoginActivity.this.context).getString("userId"),
                                    "1",
                                    "+244" + mobileNumber,
                                    "+244",
                                    "1",
                                    Preferences.getInstance(LoginActivity.this.context).getString("langId", "1"));
                    call.enqueue(apiCallback);
                    break;

                case "com.meltedor.android.fragments.OTPFragment":
                    // Guards against a click that lands before the code screen's view exists.
                    if (otpFragment == null || otpFragment.getOtpEdit()==null) {
                        return;
                    }

                    String otp = otpFragment.getOtpEdit().getText().toString();
                    // The expected length comes from the server's tag 2 reply through the fragment
                    // arguments; for example, with otpLength 4 the input "123" or "12345" shows
                    // the error and sends nothing.
                    if (otp.trim().isEmpty() || otp.trim().length()!=otpFragment.getOtpLength()) {
                        otpFragment.getOtpEdit().setError(getString(R.string.invalid_otp_error));
                        return;
                    }

                    // Tag 3 sends the number under the "msisdn" key, which the tag 2 response
                    // stored, rather than the typed field, so the code is checked against the
                    // number the server confirmed.
                    Call callOtp = ApiClient.createService(LoginActivity.this.context, false, false ,true).
                            validateOtp(3,
                                    "otp_validate",
                                    Preferences.getInstance(LoginActivity.this.context).getString("appKey"),
                                    Preferences.getInstance(LoginActivity.this.context).getString("userId"),
                                    "1",
                                    Preferences.getInstance(LoginActivity.this.context).getString("msisdn"),
                                    "+244",
                                    otp,
                                    "1",
                                    Preferences.getInstance(LoginActivity.this.context).getString("langId", "1"));
                    callOtp.enqueue(apiCallback);
                    break;
            }
        }
    };

    /**
     * Attached to the input fields by fragmentListener; on Done it only hides the keyboard.
     */
    private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        if (actionId==EditorInfo.IME_ACTION_DONE) {
            // getCurrentFocus() can be null when no view holds focus, and hideSoftInputFromWindow
            // needs a window token.
            if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
                //Hide the Keyboard
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            // Returning false leaves the action unconsumed, so the field's default Done handling
            // still runs after the keyboard is hidden.
            return false;
        }
        return false;
    };

    /**
     * Shared by every request made here and also handed to AppUtils.fetchUserProfile, so one
     * switch on header_tag routes every response.
     */
    private ApiResponseCallback apiCallback = new ApiResponseCallback() {
        // Only a failed code validation (tag 3) needs local handling: the field is cleared and the
        // countdown is ended.
        @Override
        public void onErrorResponse(Response response) {
            super.onErrorResponse(response);
            switch (Integer.parseInt(response.raw().request().header("header_tag"))) {
                case 3: //OTP Validation
                    otpFragment.getOtpEdit().setText("");
                    if(otpFragment.getCountDownTimer()!=null) {
                        // onFinish is called by hand before cancel, since cancel alone stops the
                        // timer without running its finish step.
                        otpFragment.getCountDownTimer().onFinish();
                        otpFragment.getCountDownTimer().cancel();
                    }
                    break;
            }
        }

        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // header_tag carries the request id the call was made with
            switch (Integer.parseInt(response.raw().request().header("header_tag"))) {
                // Code generated: the server's form of the number is stored for the tag 3 request
                // and the header, then the code screen is built from the reply.
                case 2:
                    OTPGenerateBean generateBean = (OTPGenerateBean) response.body();
                    Preferences.getInstance(LoginActivity.this.context).putString("msisdn", generateBean.getMsisdn());
                    Bundle otpBundle = new Bundle();
                    otpBundle.putString("cli", generateBean.getCli());
                    // otp_length arrives as a string and becomes the exact length the submit
                    // listener checks against.
                    otpBundle.putInt("otpLength", Integer.parseInt(generateBean.getOtp_length()));
                    otpBundle.putString("otpText", "<#> "+generateBean.getOtp_text());
                    otpBundle.putString("msisdn", mobileNumber);
                    // A new fragment on every tag 2 reply, so sending again replaces the code
                    // screen with fresh arguments.
                    otpFragment = new OTPFragment();
                    otpFragment.setArguments(otpBundle);
                    // fragmentListener gets the class name of the new fragment, which switches the
                    // header texts to the code step.
                    showFragment(otpFragment.getClass().getName(), otpFragment, true, true, fragmentListener);
                    break;

                // Reply to requestMsisdn at start-up: a known and verified number logs in without
                // a code.
                case 55:
                    OTPValidateBean validateBean = (OTPValidateBean) response.body();
                    // The shortcut is skipped when the number is unverified or a forced logout is
                    // pending; either way the flag is reset, so only the first automatic login
                    // after a forced logout is blocked and the user stays on the number screen.
                    if (!validateBean.getIs_msisdn_verified().equals("1")
                            || Preferences.getInstance(AppController.getInstance()).getBoolean("forced_logged_out", false)) {
                        Preferences.getInstance(AppController.getInstance()).putBoolean("forced_logged_out", false);
                        return;
                    }
                    Preferences.getInstance(LoginActivity.this.context).putBoolean("isLoggedIn", true);
                    Preferences.getInstance(AppController.getInstance()).putBoolean("forced_logged_out", false);
                    Preferences.getInstance(LoginActivity.this.context).putString("sessionId", validateBean.getSession_id());
                    Preferences.getInstance(LoginActivity.this.context).putString("userId", validateBean.getUser_id());
                    Preferences.getInstance(LoginActivity.this.context).putString("freeSubscription", validateBean.getUser_data().getHas_free_subs());

                    // When prevUserId is stored and differs from the new user id, cached data
                    // belongs to another account and is cleared; a null prevUserId clears nothing.
                    String oldId = Preferences.getInstance(AppController.getInstance()).getString("prevUserId");
                    AppController.getInstance().getSecureStore();
                    if (oldId!=null && !oldId.trim().equals(validateBean.getUser_id())) {
                        AppUtils.clearCache();
                    }
                    // falls through to the post-login steps shared with case 3

                case 3:
                    // Tag 55 has already stored these values before falling through, so this block
                    // runs only for a real tag 3 reply; the rest of the case runs for both tags.
                    if (Integer.parseInt(response.raw().request().header("header_tag")) == 3) {
                        OTPValidateBean finalValidateBean = ((OTPValidateBean) response.body());
                        Preferences.getInstance(LoginActivity.this.context).putBoolean("isLoggedIn", true);
                        Preferences.getInstance(LoginActivity.this.context).putString("sessionId", finalValidateBean.getSession_id());
                        Preferences.getInstance(LoginActivity.this.context).putString("userId", finalValidateBean.getUser_id());
                        Preferences.getInstance(LoginActivity.this.context).putString("freeSubscription", finalValidateBean.getUser_data().getHas_free_subs());

                        String prevUserId = Preferences.getInstance(AppController.getInstance()).getString("prevUserId");
                        // Detaching the submit listener stops a second validation while the
                        // profile request is in flight.
                        actionCard.setOnClickListener(null);
                        AppController.getInstance().getSecureStore();
                        if (prevUserId!=null && !prevUserId.trim().equals(finalValidateBean.getUser_id())) {
                            AppUtils.clearCache();
                        }
                    }

                    // Shared post-login steps: record the cache limit, then ask for the profile
                    // through this same callback.
                    long cacheLimit = AppUtils.getCacheLimit();
                    Preferences.getInstance(LoginActivity.this.context).putLong("cacheMemory", cacheLimit);
                    AppUtils.fetchUserProfile(apiCallback, LoginActivity.this.context);
                    AppUtils.refreshLoginStatus();
                break;

                // The profile reply carries the user data inside an OTPValidateBean body; storing
                // it and moving on is left to saveProfileAndNavigate.
                case 8:
                    UserProfileBean userProfileBean = ((OTPValidateBean) response.body()).getUser_data();
                    saveProfileAndNavigate(userProfileBean);
                    break;

                // Feature list, asked for by saveProfileAndNavigate when the user has a language;
                // only the first entry of getFeatures() is read.
                case 9:
                    FeatureBean featureBean = (FeatureBean) response.body();
                    // Wait, check and sync times come as strings and are parsed here, so each must
                    // be numeric.
                    Preferences.getInstance(LoginActivity.this.context).putInt("waitTime", Integer.parseInt(featureBean.getFeatures().get(0).getWaitTime()));
                    Preferences.getInstance(LoginActivity.this.context).putInt("checkTime", Integer.parseInt(featureBean.getFeatures().get(0).getCheckTime()));

                    Preferences.getInstance(LoginActivity.this.context).putString("tnc_url", featureBean.getFeatures().get(0).getTncUrl());
                    Preferences.getInstance(LoginActivity.this.context).putString("help_url", featureBean.getFeatures().get(0).getHelpUrl());
                    Preferences.getInstance(LoginActivity.this.context).putString("about_url", featureBean.getFeatures().get(0).getAboutUrl());

                    Preferences.getInstance(LoginActivity.this.context).putLong("sync_interval", Long.parseLong(featureBean.getFeatures().get(0).getSyncTime()));

                    Preferences.getInstance(LoginActivity.this.context).putString("rbt_number", featureBean.getFeatures().get(0).getRbtNumber());
                    Preferences.getInstance(LoginActivity.this.context).putString("rbt_text", featureBean.getFeatures().get(0).getRbtText());

                    Preferences.getInstance(LoginActivity.this.context).putString("share_song_message_text", featureBean.getFeatures().get(0).getShareSongMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_video_message_text", featureBean.getFeatures().get(0).getShareVideoMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_album_message_text", featureBean.getFeatures().get(0).getShareAlbumMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_artist_message_text", featureBean.getFeatures().get(0).getShareArtistMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_playlist_message_text", featureBean.getFeatures().get(0).getSharePlaylistMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_message_text", featureBean.getFeatures().get(0).getShareGenericMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_category_message_text", featureBean.getFeatures().get(0).getShareCategoryMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_radio_message_text", featureBean.getFeatures().get(0).getShareRadioMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("share_agenda_message_text", featureBean.getFeatures().get(0).getShareAgendaMsg());
                    Preferences.getInstance(LoginActivity.this.context).putString("stream_duration_factor", featureBean.getFeatures().get(0).getStreamDurationFactor());
                    Preferences.getInstance(LoginActivity.this.context).putInt("search_limit", featureBean.getFeatures().get(0).getSearchKeyLimit());

                    // Reports and languages are stored as JSON text, since Preferences holds only
                    // simple values; the TypeToken keeps the list element type.
                    String reportReason = new com.google.gson.Gson().toJson(featureBean.getReports(), new com.google.gson.reflect.TypeToken<List<ReportBean>>() {}.getType());
                    Preferences.getInstance(LoginActivity.this.context).putString("report_reasons", reportReason);

                    String langList = new com.google.gson.Gson().toJson(featureBean.getLanguages(), new com.google.gson.reflect.TypeToken<List<LanguageBean>>(){}.getType());
                    Preferences.getInstance(LoginActivity.this.context).putString("lang_list", langList);

                    // The device language is applied only when no language was chosen before; the
                    // empty default makes a missing key take this branch.
                    String langId = Preferences.getInstance(LoginActivity.this.context).getString("langId", "");
                    if (langId==null || (langId!=null && langId.trim().isEmpty())) {
                        String language = Locale.getDefault().getLanguage();
                        LanguageBean language1;
                        Iterator<LanguageBean> iterator1;
                        // Matches the two-letter device language against each entry's code and
                        // stores the first match; with no match nothing is stored and the locale
                        // stays as it is.
                        for (iterator1 = featureBean.getLanguages().iterator(); iterator1.hasNext();) {
                            language1 = iterator1.next();
                            if (language1.getLang_code().equals(language)) {
                                Preferences.getInstance(LoginActivity.this.context).putString("langId", language1.getLang_id());
                                Preferences.getInstance(LoginActivity.this.context).putString("langCode", language1.getLang_code());
                                AppUtils.setLocale(LoginActivity.this.context, language1.getLang_code());
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Created on the main thread, so the delayed wiring below runs on the UI thread.
     */
    private Handler fragmentHandler = new Handler();

    /**
     * Called with the class name of each fragment shown, to sync the header texts and the keyboard
     * wiring with the current step.
     */
    private AnalyticsLogger fragmentListener = new AnalyticsLogger() {
        @Override
        public void logEvent(String eventName, Object... parameters) {
            switch (eventName) {
                case "com.meltedor.android.fragments.LoginFragment":
                    animateTextChange(getString(R.string.login_head), headText);
                    animateTextChange(getString(R.string.login_sub_head), subHeadText);

                    // The 500 ms delay lets the fragment build its view first; if the field is
                    // still absent then, wiring is skipped.
                    fragmentHandler.postDelayed(() -> {
                        if (loginFragment!=null && loginFragment.getMobileEdit()!=null) {
                            loginFragment.getMobileEdit().setOnEditorActionListener(editorActionListener);
                        }
                    }, 500);
                    break;

                case "com.meltedor.android.fragments.OTPFragment":
                    animateTextChange(getString(R.string.otp_head), headText);
                    // The subheading ends with the stored number after a plus sign, e.g. a stored
                    // value 244912345678 reads "... +244912345678".
                    animateTextChange(getString(R.string.otp_sub_head)+" +"+Preferences.getInstance(LoginActivity.this.context).getString("msisdn"), subHeadText);

                    fragmentHandler.postDelayed(() -> {
                        if (otpFragment != null && otpFragment.getOtpEdit() != null) {
                            otpFragment.getOtpEdit().setOnEditorActionListener(editorActionListener);
                        }
                    }, 500);
                    break;
            }
        }
    };

    /**
     * Layout first, so initViews can find the card and header views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new ActivityHelper(this);

        initViews();

    }

    /**
     * The submit listener is attached only after LoginFragment is shown, so the first click always
     * sees the number step.
     */
    private void initViews() {
        actionCard = (CardView) findViewById(R.id.action_card);
        headText = (IntroBoldRegularTextView) findViewById(R.id.head_text);
        subHeadText = (IntroBookRegularTextView) findViewById(R.id.sub_head_text);

        loginFragment = new LoginFragment();
        showFragment(loginFragment.getClass().getName(), loginFragment, false, true, fragmentListener);
        actionCard.setOnClickListener(submitListener);

        // The known-number check runs while the number screen is already visible; if it succeeds,
        // the tag 55 branch logs in without user input.
        requestMsisdn();
    }

    /**
     * Cross-fades a text change: the old text fades out, the new one is set only in
     * onAnimationEnd, then fades in, so the swap is never visible mid-fade.
     */
    private void animateTextChange(final String newText, final TextView textView) {
        final Animation in = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                textView.setText(newText);
                textView.startAnimation(in);
            }
        });
        textView.startAnimation(out);
    }

    /**
     * Tag 55 request sent once from initViews; it sends any stored session id and falls back to
     * language "1".
     */
    private void requestMsisdn() {
        Call call = ApiClient.createService(LoginActivity.this.context, false, false ,true).
                getMsisdn(55,
                        "get_msisdn",
                        Preferences.getInstance(LoginActivity.this.context).getString("appKey"),
                        Preferences.getInstance(LoginActivity.this.context).getString("userId"),
                        Preferences.getInstance(LoginActivity.this.context).getString("sessionId"),
                        "1",
                        Preferences.getInstance(LoginActivity.this.context).getString("langId", "1"));
        call.enqueue(apiCallback);
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        connectionResult.getErrorMessage();
    }

    /**
     * Clearing currentTitle drops the step this activity last recorded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.currentTitle = null;
    }

    /**
     * Saves the profile values and opens the next screen.
     */
    private void saveProfileAndNavigate(UserProfileBean userProfileBean) {
        // Each profile field is copied into Preferences under its own key, overwriting values from
        // any earlier user.
        Preferences.getInstance(LoginActivity.this.context).putString("email", userProfileBean.getEmail());
        Preferences.getInstance(LoginActivity.this.context).putString("msisdn", userProfileBean.getMsisdn());
        Preferences.getInstance(LoginActivity.this.context).putString("packName", userProfileBean.getPack_name());
        Preferences.getInstance(LoginActivity.this.context).putString("packId", userProfileBean.getPack_id());
        Preferences.getInstance(LoginActivity.this.context).putString("packPurchaseType", userProfileBean.getPack_purchase_type());
        Preferences.getInstance(LoginActivity.this.context).putString("packType", userProfileBean.getPack_type());
        Preferences.getInstance(LoginActivity.this.context).putString("expiryDate", userProfileBean.getExpiry_date());
        Preferences.getInstance(LoginActivity.this.context).putString("profileImage", userProfileBean.getProfile_image());
        Preferences.getInstance(LoginActivity.this.context).putString("subscriptionStatus", userProfileBean.getSubscription_status());
        Preferences.getInstance(LoginActivity.this.context).putString("userName", userProfileBean.getUser_name());

        // Only a non-blank language id from the profile updates the stored language, asks for the
        // feature list (tag 9) and applies the locale; otherwise the tag 9 request is not sent
        // from here.
        if (userProfileBean.getUser_lang_id()!=null && !userProfileBean.getUser_lang_id().trim().isEmpty()) {
            Preferences.getInstance(LoginActivity.this.context).putString("langId", userProfileBean.getUser_lang_id());
            Preferences.getInstance(LoginActivity.this.context).putString("langCode", AppUtils.getLanguageCode(userProfileBean.getUser_lang_id()));

            // The language default in this request is used only if "langId" is missing, which the
            // lines above just ruled out.
            Call call = ApiClient.createService(LoginActivity.this.context, false, false ,false).
                    getFeatureList(9,
                            "app_feature_list",
                            Preferences.getInstance(LoginActivity.this.context).getString("appKey"),
                            Preferences.getInstance(LoginActivity.this.context).getString("userId"),
                            "1",
                            Preferences.getInstance(LoginActivity.this.context).getString("sessionId"),
                            Preferences.getInstance(LoginActivity.this.context).getString("langId", AppUtils.getLanguageId()));
            call.enqueue(apiCallback);

            // The locale is applied to the application context from the code just stored, so later
            // screens use it.
            AppUtils.setLocale(AppController.getInstance(), Preferences.getInstance(LoginActivity.this.context).getString("langCode"));
        }

        // Sync times reset to 0 so the next screen syncs playlists and streams from scratch for
        // this login.
        Preferences.getInstance(LoginActivity.this.context).putString("playlist_sync_time", "0");
        Preferences.getInstance(LoginActivity.this.context).putLong("stream_sync_time", 0);
        // Notifications are on only when the profile sends exactly "1".
        Preferences.getInstance(LoginActivity.this.context).putBoolean("is_notification_enable", userProfileBean.getPush_notify_enabled().equals("1"));

        Intent intent;
        // A subscription status of "5" leads to SubscriptionActivity; any other value leads to
        // HomeActivity.
        if (Preferences.getInstance(LoginActivity.this.context).getString("subscriptionStatus").equals("5")) {
            intent = new Intent(context, SubscriptionActivity.class);
        }
        else {
            intent = new Intent(context, HomeActivity.class);

            // Notification extras are forwarded only when the action id is non-blank. A non-numeric
            // actionId is logged and nothing is forwarded.
            if (AppUtils.getNotification()!=null && AppUtils.getNotification().getA_id()!=null &&
                    !AppUtils.getNotification().getA_id().trim().isEmpty()) {
                AppUtils.putNotificationExtras(intent, context);
            }
            // The pending notification is cleared on the home path whether or not its extras were
            // forwarded, so it is used at most once.
            AppUtils.setNotification(null);
        }

        // Cancel before schedule, so the sync alarm is set once for the new login.
        AppController.getInstance().getSyncAlarm().cancelAlarm(AppController.getInstance());
        AppController.getInstance().getSyncAlarm().scheduleAlarm(AppController.getInstance());

        // finish() removes the login screen from the back stack, so Back from the next screen does
        // not return here.
        startActivity(intent);
        finish();
    }

}
