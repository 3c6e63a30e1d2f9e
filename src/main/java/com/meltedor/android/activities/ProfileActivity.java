/*
 * Shows the signed-in user's profile and lets them edit their user name and email, change their
 * profile picture, view and change their subscription, and redeem a voucher code. Cached values in
 * Preferences fill the screen first, and the server's answers to the update-profile and
 * get-subscription calls are written back into Preferences before the views are reloaded from
 * them. A picked image goes through a square crop and is then uploaded as a multipart part of the
 * same update-profile call used for text edits. The name and email rows each switch between a view
 * mode and an edit mode, recorded in their edit button's tag. A Timer-driven poll can repeatedly
 * re-fetch the subscription until its status leaves "4" or a maximum count is reached.
 */
package com.meltedor.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.meltedor.android.R;
import com.meltedor.android.models.OTPValidateBean;
import com.meltedor.android.models.SubscribedPackBean;
import com.meltedor.android.models.SubscriptionStatusBean;
import com.meltedor.android.models.UserProfileBean;
import com.meltedor.android.widgets.Button.IntroBookRegularButton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.meltedor.android.widgets.EditText.IntroBoldRegularEditText;
import com.meltedor.android.widgets.EditText.IntroBookRegularEditText;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import okhttp3.MultipartBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileActivity extends SelectImageActivity {

    private IntroBoldRegularEditText userNameEdit;
    private IntroBoldRegularEditText emailEdit;
    private IntroBookRegularTextView editButton;
    private IntroBookRegularTextView editEmailButton;
    private IntroBookRegularTextView cancelButton;
    private IntroBookRegularTextView cancelEmailButton;
    private ImageView profilePic;
    /**
     * Rotation sent with every profile update; it starts at "0" and is replaced after each crop,
     * so later text-only saves resend the rotation of the last cropped image.
     */
    private String imageRotation = "0";
    /**
     * Fallback bitmap passed to AppUtils.loadRoundedImage; it is cleared when an update starts and
     * decoded again from the launcher icon once the update succeeds.
     */
    private Bitmap defaultProfileBitmap = null;
    /**
     * Snapshots of the field text taken when edit mode is entered, so that a save with unchanged
     * text just leaves edit mode without calling the server.
     */
    private String originalUserName = "";
    private String originalEmail = "";
    private IntroBoldRegularTextView subscriptionStatusText;
    private IntroBoldRegularTextView packNameText;
    private IntroBoldRegularTextView promoCodeText;
    private CardView statusActionCard;
    /**
     * Last entered voucher code, kept across dialog openings so that the promo dialog can be
     * prefilled with it.
     */
    private String voucherCode;

    /**
     * "1" when the update carries a cropped image part, "0" when a name or email save sends null
     * for the image part.
     */
    private String profileImageFlag;

    //Timer
    private Timer refreshTimer;
    /**
     * pollCount counts the fetches made by the current poll, and maxPollCount is waitTime /
     * checkTime, computed when a voucher is submitted.
     */
    private int pollCount = 0;
    private int waitTime;
    private int checkTime;
    private int maxPollCount = 0;
    private int pollElapsed = 0;
    /**
     * Only while this is true does fetchSubscription stop the poll; stopPolling resets it to
     * false.
     */
    boolean isPolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_profile);
        setupToolbar(false, true, getString(R.string.profile_screen_title));
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the back press has been handed to the superclass.
        hideKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the screen keeps its current state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // Request code 1000 is used when a subscription screen is started from the
                    // status card; on return, the subscription is re-fetched so the card and texts
                    // show the new state.
                    fetchSubscription();
                    break;
                // Code 1002 takes the picked image's Uri from the result intent and then falls
                // through to 1003, which crops the imageUri already held by the activity.
                case 1002:
                    imageUri = data.getData();
                case 1003:
                    // The crop is forced to a fixed 1:1 square, with rotation, auto zoom and
                    // multi-touch disabled and the crop window starting at the full image (padding
                    // ratio 0).
                    CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
                    builder.setAllowRotation(false);
                    builder.setAspectRatio(100, 100);
                    builder.setInitialCropWindowPaddingRatio(0.0F);
                    builder.setAutoZoomEnabled(false);
                    builder.setMultiTouchEnabled(false);
                    builder.setFixAspectRatio(true);
                    builder.start((ProfileActivity) context);
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    Uri croppedImageUri = CropImage.getActivityResult(data).getUri();
                    imageRotation = String.valueOf(AppUtils.getImageRotation(context, croppedImageUri));
                    String filePath = AppUtils.getFilePathFromUri(context, croppedImageUri);
                    profileImageFlag = "1";
                    File imageFile = new File(filePath);
                    RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
                    MultipartBody.Part profileImage = MultipartBody.Part.createFormData( "profile_image", imageFile.getName(), fileRequestBody);
                    updateProfile(profileImage);
                    break;
            }
        }
    }

    /**
     * Sends one update-profile request holding the current name and email field text, the image
     * flag and rotation, and an optional image part. Both fields are always sent, so the field not
     * being edited contributes whatever loadUserName or loadEmail last put in it.
     */
    private void updateProfile(MultipartBody.Part profileImage) {
        defaultProfileBitmap = null;
        ApiClient.createService(context, false,
                false, true).updateProfile(
                5,
                ApiClient.createTextBody("update_profile"),
                ApiClient.createTextBody(Preferences.getInstance(context).getString("appKey")),
                ApiClient.createTextBody(Preferences.getInstance(context).getString("userId")),
                ApiClient.createTextBody("1"),
                ApiClient.createTextBody(Preferences.getInstance(context).getString("sessionId")),
                ApiClient.createTextBody(profileImageFlag),
                ApiClient.createTextBody(userNameEdit.getText().toString().trim()),
                ApiClient.createTextBody(emailEdit.getText().toString().trim()),
                ApiClient.createTextBody(Preferences.getInstance(context).getString("langId", "1")),
                ApiClient.createTextBody(imageRotation),
                profileImage)
                .enqueue(new ApiResponseCallback<OTPValidateBean>() {
            @Override
            public void onSuccess(final Response<OTPValidateBean> response) {
                // On success the server's copy of the profile becomes the cached one: email, name,
                // image and subscription status are written to Preferences before the views are
                // refreshed.
                super.onSuccess(response);
                UserProfileBean profileBean = response.body().getUser_data();
                Preferences.getInstance(context).putString("email", profileBean.getEmail());
                Preferences.getInstance(context).putString("userName", profileBean.getUser_name());
                Preferences.getInstance(context).putString("profileImage", profileBean.getProfile_image());
                Preferences.getInstance(context).putString("subscriptionStatus", profileBean.getSubscription_status());
                defaultProfileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                AppUtils.loadRoundedImage(profilePic, defaultProfileBitmap, profileBean.getProfile_image(), 10, context);
                // Clicking both cancel buttons leaves edit mode and reloads both fields from the
                // values just stored, so the fields show what the server returned.
                cancelButton.performClick();
                cancelEmailButton.performClick();
                Toast.makeText(context, response.body().getRespMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the only one handled; results for any other code are ignored.
        switch (requestCode) {
            case 1:
                handlePermissionResult(grantResults, true);
                break;
        }
    }

    /**
     * allGranted starts true and any denied entry turns it false; an empty grantResults array
     * leaves it true and the dialog is shown.
     */
    private void handlePermissionResult(int[] grantResults, boolean allGranted) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            showSelectImageDialog(getString(R.string.select_profile_image_text));
        } else {
            Toast.makeText(context, R.string.permission_denied_text, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        // The keyboard can only be hidden through a focused view's window token, so nothing
        // happens when no view has focus.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initViews() {
        userNameEdit = findViewById(R.id.user_name_et);
        emailEdit = findViewById(R.id.email_et);
        editButton = findViewById(R.id.edit_btn);
        editEmailButton = findViewById(R.id.edit_email_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelEmailButton = findViewById(R.id.cancel_email_btn);
        statusActionCard = findViewById(R.id.status_action_card);
        subscriptionStatusText = findViewById(R.id.subscription_status);
        promoCodeText = findViewById(R.id.promo_code);
        IntroBoldRegularTextView msisdnText = findViewById(R.id.msisdn);
        packNameText = findViewById(R.id.pack_name);
        TextView changePicButton = findViewById(R.id.change_pic);
        profilePic = findViewById(R.id.profile_pic);

        // The card opens ChangeSubscriptionActivity for status "1", or for status "4" with a
        // non-blank packId; anything else opens SubscriptionActivity. For example, status "4" with
        // packId "12" opens the change screen, while status "4" with an empty packId opens the
        // subscribe screen.
        statusActionCard.setOnClickListener(view -> {
            hideKeyboard();
            Intent intent;
            if (Preferences.getInstance(context).getString("subscriptionStatus").equals("1") ||
                    (Preferences.getInstance(context).getString("subscriptionStatus").equals("4") &&
                            Preferences.getInstance(context).getString("packId") != null &&
                            !Preferences.getInstance(context).getString("packId").trim().isEmpty())) {
                intent = new Intent(context, ChangeSubscriptionActivity.class);
            } else {
                intent = new Intent(context, SubscriptionActivity.class);
            }
            intent.putExtra("isFromApp", true);
            startActivityForResult(intent, 1000);
        });

        // The UI is first drawn from the cached subscription values, and fetchSubscription then
        // refreshes them asynchronously and redraws when the response arrives.
        updateSubscriptionUi();
        loadUserName();
        loadEmail();
        fetchSubscription();
        msisdnText.setText(Preferences.getInstance(context).getString("msisdn"));
        // Both fields start read-only; only the edit buttons in clickListener enable them.
        userNameEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        defaultProfileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        AppUtils.loadRoundedImage(profilePic, defaultProfileBitmap, Preferences.getInstance(context).getString("profileImage"), 10, context);

        editEmailButton.setOnClickListener(clickListener);
        cancelEmailButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        changePicButton.setOnClickListener(clickListener);
        profilePic.setOnClickListener(clickListener);
        promoCodeText.setOnClickListener(clickListener);
    }

    /**
     * Resets the counters and starts a Timer that runs ProfilePollTask at once and then every
     * checkTime milliseconds while the wait dialog is shown. A checkTime of zero or less makes
     * Timer.schedule throw.
     */
    final void startPolling() {
        pollCount = 0;
        pollElapsed = 0;
        refreshTimer = new Timer();
        refreshTimer.schedule(new ProfilePollTask(), 0, checkTime);
        AppUtils.showWaitDialog(context);
    }

    /**
     * Runs on the Timer's thread. Each run adds checkTime to pollElapsed, which always reaches the
     * threshold, so every run within the limit fetches once. With waitTime 30000 and checkTime
     * 5000, maxPollCount is 6: runs with pollCount 0 through 6 fetch seven times, and the eighth
     * run stops polling.
     */
    private class ProfilePollTask extends TimerTask {

        @Override
        public void run() {
            if (pollCount <= maxPollCount) {
                pollElapsed += checkTime;
                if (pollElapsed >= checkTime) {
                    pollElapsed = 0;
                    pollCount++;
                    fetchSubscription();
                }
            } else {
                // Reached only after maxPollCount is exceeded without any response having stopped
                // the poll earlier.
                stopPolling();
            }
        }
    }

    /**
     * Shared end point for both a timeout and a conclusive response. It clears the flag, dismisses
     * the wait dialog and cancels the Timer if one was created.
     */
    private void stopPolling() {
        isPolling=false;
        AppUtils.dismissWaitDialog();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * A missing or blank stored email shows the guest email text; the edit handler later
     * recognises that text and clears it.
     */
    private void loadEmail() {
        emailEdit.setText(Preferences.getInstance(context).getString("email") != null &&
                !Preferences.getInstance(context).getString("email").trim().isEmpty() ?
                Preferences.getInstance(context).getString("email") : getString(R.string.guest_email_text));
    }

    /**
     * Same fallback for the user name, using the guest text.
     */
    private void loadUserName() {
        userNameEdit.setText(Preferences.getInstance(context).getString("userName") != null &&
                !Preferences.getInstance(context).getString("userName").trim().isEmpty() ?
                Preferences.getInstance(context).getString("userName") : getString(R.string.guest_text));
    }

    /**
     * Maps the cached status to labels: "1" and "6" show active with the pack name, "3" shows
     * suspended with the suspend message, and "4" and "5" show inactive with the pack name hidden.
     * Other values leave these views unchanged.
     */
    private void updateSubscriptionUi() {
        packNameText.setText(Preferences.getInstance(context).getString("packName"));

        switch (Preferences.getInstance(context).getString("subscriptionStatus")) {
            case "6":
                findViewById(R.id.suspend_msg).setVisibility(View.GONE);
                packNameText.setVisibility(View.VISIBLE);
                subscriptionStatusText.setText(getString(R.string.active_text));
                break;
            case "1":
                findViewById(R.id.suspend_msg).setVisibility(View.GONE);
                packNameText.setVisibility(View.VISIBLE);
                subscriptionStatusText.setText(getString(R.string.active_text));
                break;
            case "3":
                findViewById(R.id.suspend_msg).setVisibility(View.VISIBLE);
                packNameText.setVisibility(View.VISIBLE);
                subscriptionStatusText.setText(getString(R.string.suspended_text));
                break;
            case "4":
            case "5":
                findViewById(R.id.suspend_msg).setVisibility(View.GONE);
                packNameText.setVisibility(View.GONE);
                subscriptionStatusText.setText(getString(R.string.inactive_text));
                break;
        }

        // The second switch sets up the action card. Status "6" shows the change label but
        // disables the card and greys it out, and status "3" hides the card entirely.
        switch (Preferences.getInstance(context).getString("subscriptionStatus")) {
            case "1":
                ((IntroBookRegularButton) findViewById(R.id.status_action_btn)).setText(getString(R.string.change_subs_msg));
                break;
            case "6":
                ((IntroBookRegularButton) findViewById(R.id.status_action_btn)).setText(getString(R.string.change_subs_msg));
                statusActionCard.setClickable(false);
                statusActionCard.setCardBackgroundColor(AppUtils.getColorCompat(context, R.color.disabled_gray));
                break;
            case "3":
                statusActionCard.setVisibility(View.GONE);
                break;
            default:
                // Any other status, including "4" and "5", offers subscribe when no packId is
                // cached and change otherwise, which matches the activity the card's listener
                // opens.
                if(Preferences.getInstance(context).getString("packId")==null || Preferences.getInstance(context).getString("packId").trim().isEmpty()) {
                    ((IntroBookRegularButton) findViewById(R.id.status_action_btn)).setText(getString(R.string.subscribe_text));
                }else{
                    ((IntroBookRegularButton) findViewById(R.id.status_action_btn)).setText(getString(R.string.change_subs_msg));
                }
                break;
        }

        // Every status other than "6" and "3" makes the card clickable and primary-coloured again,
        // which undoes the disabled look from an earlier status "6".
        if(!(Preferences.getInstance(context).getString("subscriptionStatus").equals("6") || Preferences.getInstance(context).getString("subscriptionStatus").equals("3"))) {
            statusActionCard.setClickable(true);
            statusActionCard.setCardBackgroundColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
        }
    }

    /**
     * Fetches the user's subscription and caches it in Preferences. Only the first entry of
     * subscriber_arr is used. The UI is always redrawn at the end, whichever branch ran.
     */
    private void fetchSubscription() {
        ApiClient.createService(context, false,
                false, false).getUserSubscription(
                48,
                "get_user_subscription",
                Preferences.getInstance(context).getString("appKey"),
                Preferences.getInstance(context).getString("userId"),
                "1",
                Preferences.getInstance(context).getString("sessionId"),
                Preferences.getInstance(context).getString("langId", "1"))
                .enqueue(new ApiResponseCallback<SubscriptionStatusBean>() {
            @Override
            public void onSuccess(final Response<SubscriptionStatusBean> response) {
                super.onSuccess(response);
                if (response.body().getSubscriber_arr() != null &&
                        !response.body().getSubscriber_arr().isEmpty()) {
                    Preferences.getInstance(context).putString("packPurchaseType", ((SubscribedPackBean) response.body().getSubscriber_arr().get(0)).getPack_purchase_type());
                    Preferences.getInstance(context).putString("packType", ((SubscribedPackBean) response.body().getSubscriber_arr().get(0)).getPack_type());
                    Preferences.getInstance(context).putString("packId", ((SubscribedPackBean) response.body().getSubscriber_arr().get(0)).getPack_id());
                    Preferences.getInstance(context).putString("packName", ((SubscribedPackBean) response.body().getSubscriber_arr().get(0)).getPack_name());
                    Preferences.getInstance(context).putString("subscriptionStatus", ((SubscribedPackBean) response.body().getSubscriber_arr().get(0)).getStatus());
                    // During a poll, status "4" means the voucher result is not final yet; any
                    // other status ends the poll.
                    if(isPolling && !((SubscribedPackBean) response.body().getSubscriber_arr().get(0)).getStatus().equals("4")){
                        stopPolling();
                    }
                } else {
                    // No subscription entry clears every pack field and stores status "5", which
                    // updateSubscriptionUi shows as inactive with the subscribe label, because
                    // packId is now empty.
                    Preferences.getInstance(context).putString("packPurchaseType", "");
                    Preferences.getInstance(context).putString("packType", "");
                    Preferences.getInstance(context).putString("packId", "");
                    Preferences.getInstance(context).putString("packName", "");
                    Preferences.getInstance(context).putString("subscriptionStatus", "5");
                    if(isPolling){
                        stopPolling();
                    }
                }
                updateSubscriptionUi();
            }
        });
    }

    /**
     * The name and email rows use their edit button's tag as a state flag: "0" means view mode, so
     * a click enters editing; "1" means edit mode, so a click tries to save. Each cancel button
     * restores the tag to "0".
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_btn:
                    // Only one row can be edited at a time, so opening or saving the name first
                    // cancels the email row, and the email branch does the reverse.
                    cancelEmailButton.performClick();
                    if (((String) v.getTag()).equals("0")) {
                        editButton.setText(R.string.save_text);
                        cancelButton.setVisibility(View.VISIBLE);
                        // The guest placeholder is cleared before the snapshot is taken, so the
                        // user starts from an empty field, and saving the same empty text is
                        // rejected by the length check.
                        if (userNameEdit.getText().toString().trim().equalsIgnoreCase(getString(R.string.guest_text))) {
                            userNameEdit.setText(getString(R.string.blank_text).trim());
                        }
                        originalUserName = userNameEdit.getText().toString();
                        userNameEdit.setEnabled(true);
                        userNameEdit.setSelection(userNameEdit.getText().length());
                        editButton.setCompoundDrawables(null, null, null, null);
                        editButton.setTag("1");
                        AppUtils.showKeyboard(context, userNameEdit);
                    } else {
                        // A valid name has more than 2 characters after trimming, so "Al" is
                        // rejected and "Ali" is accepted.
                        if (userNameEdit.getText().toString().trim() != null
                                && !userNameEdit.getText().toString().trim().isEmpty()
                                && userNameEdit.getText().toString().trim().length() > 2) {
                            profileImageFlag = "0";
                            // Text equal to the snapshot costs no request; the cancel click just
                            // returns to view mode.
                            if (!userNameEdit.getText().toString().trim().equals(originalUserName)) {
                                updateProfile(null);
                            } else {
                                cancelButton.performClick();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.invalid_user_name_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Leaving edit mode reloads the stored value, so unsaved typing is thrown away,
                // and the pencil icon replaces the Save text.
                case R.id.cancel_btn:
                    userNameEdit.setEnabled(false);
                    loadUserName();
                    editButton.setText("");
                    cancelButton.setVisibility(View.GONE);
                    AppUtils.setDrawables(context, editButton, R.drawable.ic_edit, 0, 0, 0);
                    editButton.setTag("0");
                    break;
                case R.id.edit_email_btn:
                    cancelButton.performClick();
                    if (((String) v.getTag()).equals("0")) {
                        editEmailButton.setText(R.string.save_text);
                        cancelEmailButton.setVisibility(View.VISIBLE);
                        if (emailEdit.getText().toString().trim().equalsIgnoreCase(getString(R.string.guest_email_text))) {
                            emailEdit.setText(getString(R.string.blank_text).trim());
                        }
                        originalEmail = emailEdit.getText().toString();
                        emailEdit.setEnabled(true);
                        emailEdit.setSelection(emailEdit.getText().length());
                        editEmailButton.setCompoundDrawables(null, null, null, null);
                        editEmailButton.setTag("1");
                        AppUtils.showKeyboard(context, emailEdit);
                    } else {
                        // Besides the length rule, the trimmed email must match Android's
                        // Patterns.EMAIL_ADDRESS.
                        if (emailEdit.getText().toString().trim() != null
                                && !emailEdit.getText().toString().trim().isEmpty()
                                && emailEdit.getText().toString().trim().length() > 2
                                && Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches()) {
                            profileImageFlag = "0";
                            if (!emailEdit.getText().toString().trim().equals(originalEmail)) {
                                updateProfile(null);
                            } else {
                                cancelEmailButton.performClick();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.invalid_email_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.cancel_email_btn:
                    emailEdit.setEnabled(false);
                    loadEmail();
                    editEmailButton.setText("");
                    cancelEmailButton.setVisibility(View.GONE);
                    AppUtils.setDrawables(context, editEmailButton, R.drawable.ic_edit, 0, 0, 0);
                    editEmailButton.setTag("0");
                    break;
                case R.id.change_pic:
                case R.id.profile_pic:
                    // Permission checks and the image source dialog come from the superclass. Any
                    // open name or email edit is cancelled, so a later image upload sends the
                    // stored values.
                    checkPermissionsAndShowDialog(getString(R.string.select_profile_image_text));
                    cancelButton.performClick();
                    cancelEmailButton.performClick();
                    break;
                case R.id.promo_code:
                    Dialog promoDialog = new Dialog(context);
                    promoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    promoDialog.setCancelable(true);
                    promoDialog.setCanceledOnTouchOutside(true);
                    promoDialog.setContentView(R.layout.dialog_promo);
                    // The promo layout reuses the status_action_card id for its redeem button, and
                    // its remove card is always hidden here.
                    CardView promoRedeemCard = promoDialog.findViewById(R.id.status_action_card);
                    EditText voucherEdit = promoDialog.findViewById(R.id.voucher_code_edit);
                    promoDialog.findViewById(R.id.remove_action_card).setVisibility(View.GONE);

                    // When the cached freeSubscription flag is "1", the instructions are replaced
                    // by a single message saying the free pack is not available.
                    if (context != null && Preferences.getInstance(context) != null && Preferences.getInstance(context).getString("freeSubscription") != null && Preferences.getInstance(context).getString("freeSubscription").trim().equals("1")) {
                        LinearLayout instructionsLyt = promoDialog.findViewById(R.id.instructions);
                        instructionsLyt.removeAllViews();
                        IntroBoldRegularTextView textView = new IntroBoldRegularTextView(context);
                        textView.setText(getString(R.string.free_pack_not_avail));
                        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen_5), 0, 0);
                        instructionsLyt.addView(textView);
                    }

                    if (voucherCode != null && !voucherCode.trim().isEmpty()) {
                        voucherEdit.setText(voucherCode);
                    }

                    promoRedeemCard.setOnClickListener(view -> {
                        // The code is read untrimmed and stored in voucherCode, so it prefills the
                        // next dialog; blank input only shows a toast and resets the stored code.
                        voucherCode = ((IntroBookRegularEditText) promoDialog.findViewById(R.id.voucher_code_edit)).getText().toString();

                        if (voucherCode.trim().isEmpty()) {
                            Toast.makeText(context, getString(R.string.empty_voucher_text), Toast.LENGTH_SHORT).show();
                            voucherCode = "";
                        } else {
                            waitTime = Preferences.getInstance(context).getInt("waitTime");
                            checkTime = Preferences.getInstance(context).getInt("checkTime");
                            // Poll limits come from the cached waitTime and checkTime. For
                            // example, 60000 and 10000 give maxPollCount 6. A checkTime of 0
                            // throws ArithmeticException here.
                            maxPollCount = waitTime / checkTime;

                            // The redeem response goes to a SubscriptionCallback bound to this
                            // activity.
                            ApiClient.createService(context, false, false, true).redeemVoucher(
                                    59,
                                    "redeem_voucher_app",
                                    Preferences.getInstance(context).getString("appKey"),
                                    Preferences.getInstance(context).getString("userId"),
                                    Preferences.getInstance(context).getString("langId", "1"),
                                    Preferences.getInstance(context).getString("sessionId"),
                                    "1",
                                    Preferences.getInstance(context).getString("msisdn"),
                                    voucherCode)
                                    .enqueue(new SubscriptionCallback(ProfileActivity.this));
                            // The dialog closes as soon as the request is queued, without waiting
                            // for the response.
                            promoDialog.dismiss();
                        }
                    });
                    promoDialog.show();
                    break;
            }
        }
    };

}
