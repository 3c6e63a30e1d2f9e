/*
 * Drives ProfileActivity under Robolectric against a StubServer that starts signed out before each
 * test and stops after it. Each test signs in through AppDriver.openHome, can rewrite the
 * backend's user record with makePaid, then clicks the home screen's profile entry and follows to
 * the profile screen. Most checks look at one value in three places: on the screen, in the app's
 * Preferences (read by pref) and in the server's user record (read by user()). Backend answers
 * arrive asynchronously, so every round trip is awaited with waitUntil before asserting. makePaid
 * and select are package-visible and are reused by the other activity tests.
 */
package com.meltedor.android.activities;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;

import app.prefs.Preferences;
import backend.StubServer;
import backend.User;

/**
 * Profile (name, email, photo), redeeming a voucher and changing plan (opened from the profile)
 * on ProfileActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The phone number signed in with. The msisdn field is only checked to end with it, so a
     * prefix the app shows in front does not break the check.
     */
    private static final String NUMBER = "923456782";
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh server per test means each test starts with a single new user and no saved
        // session.
        server = AppDriver.startSignedOut();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    /** Signs in, skips to home, makes the user paid (test code) when asked and opens the profile. */
    private ProfileActivity openProfile(boolean paid) {
        HomeActivity home = AppDriver.openHome(server, NUMBER);
        if (paid) {
            // The record is changed after home has loaded but before the profile opens, so the
            // profile's own fetch is what picks up the paid status (the third test waits for it in
            // prefs).
            makePaid(user());
        }
        home.findViewById(R.id.update_profile).performClick();
        return follow(home, ProfileActivity.class);
    }

    /** The only way a user becomes paid here: test code sets the backend's record. */
    static void makePaid(User u) {
        // The fields are written straight onto the server's shared User object. The expiry is
        // computed as seven days after today, so the pack is current whenever the test runs.
        u.subscriptionStatus = "1";
        u.packId = "11";
        u.packName = "Weekly";
        u.packType = "1";
        u.packPurchaseType = "1";
        u.activationDate = LocalDate.now().toString();
        u.expiryDate = LocalDate.now().plusDays(7).toString();
    }

    private User user() {
        // Assumes the server holds just the one user signed in by this test; with more, whichever
        // entry the map yields first would be returned.
        return server.users.values().iterator().next();
    }

    private static String pref(String key) {
        // Reads the same application-wide Preferences instance that the app writes, so a value
        // shows up here only once the app has stored the backend's answer.
        return Preferences.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /**
     * Edits name and email (each refused while invalid), then changes the photo, once permission is
     * given, from the gallery through the cropper.
     */
    @Test
    public void editNameEmailAndPhoto() throws Exception {
        ProfileActivity profile = openProfile(false);
        assertTrue(((TextView) profile.findViewById(R.id.msisdn)).getText().toString().endsWith(NUMBER));

        // A two-letter name is refused with a toast and nothing is sent. The button may stay in
        // edit mode, which the next save() handles by cancelling first.
        save(profile, R.id.edit_btn, R.id.user_name_et, "Al");
        assertEquals(profile.getString(R.string.invalid_user_name_error), ShadowToast.getTextOfLatestToast());
        save(profile, R.id.edit_btn, R.id.user_name_et, "Alice");
        // The save goes to the backend, and the pref is written only after its answer, so the test
        // waits here before checking the server record.
        waitUntil("the name saved", () -> "Alice".equals(pref("userName")));
        assertEquals("Alice", user().userName);
        // After a successful save the field is locked again until the edit button is clicked once
        // more.
        assertFalse(profile.findViewById(R.id.user_name_et).isEnabled());

        // A value without '@' is refused. The name saved above must survive the later email update
        // (checked at the end of this block).
        save(profile, R.id.edit_email_btn, R.id.email_et, "alice.example.com");
        assertEquals(profile.getString(R.string.invalid_email_error), ShadowToast.getTextOfLatestToast());
        save(profile, R.id.edit_email_btn, R.id.email_et, "alice@example.com");
        waitUntil("the email saved", () -> "alice@example.com".equals(pref("email")));
        assertEquals("alice@example.com", user().email);
        assertEquals("Alice", user().userName);

        profile.findViewById(R.id.change_pic).performClick();
        // Request code 1 is the one the profile asked with, and it is the code the denial below is
        // delivered under.
        assertEquals(1, shadowOf(profile).getLastRequestedPermission().requestCode);
        ShadowToast.reset();
        // The denial is delivered by calling the callback directly. The toast is reset first, so
        // the toast checked is the one this denial caused.
        profile.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(profile.getString(R.string.permission_denied_text), ShadowToast.getTextOfLatestToast());
        // Granting all three permissions up front makes the next click open the photo chooser
        // dialog instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.change_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_photo).performClick();
        ShadowActivity shadow = shadowOf(profile);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 300x200 PNG is written to the cache so that the cropper has an image it can
        // decode and crop.
        File photo = new File(profile.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the pick result makes the profile start the cropper for a result, which
        // cropAndSend takes from the same shadow queue.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        byte[] sent = cropAndSend(shadow);
        // Both sides are awaited: the uploaded bytes on the server and the image URL the app
        // stores after the server answers.
        waitUntil("the photo saved", () -> user().profileImage != null && !pref("profileImage").isEmpty());
        assertArrayEquals(sent, user().profileImage);
        // The stored URL is built as the server URL, then "media/profile/", then the user's id.
        assertTrue(pref("profileImage").startsWith(server.url() + "media/profile/" + user().userId));
        assertEquals("Alice", user().userName);
        assertEquals("alice@example.com", user().email);

    }

    /** Runs the cropper the profile started, hands its result back and returns the bytes cropped. */
    private static byte[] cropAndSend(ShadowActivity profile) throws Exception {
        // The cropper must have been started with CropImage's own request code, because that is
        // the code its result is handed back under below.
        ShadowActivity.IntentForResult crop = profile.getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // setup() runs the cropper's lifecycle; the test expects it to finish with RESULT_OK by
        // itself, without any user input.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        // The cropped file is read before the result is handed back, so the caller can compare
        // exactly these bytes with what the server received.
        byte[] sent = Files.readAllBytes(new File(CropImage.getActivityResult(cropped).getUri().getPath()).toPath());
        profile.receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        return sent;
    }

    /** Clicks the edit button, types the value and clicks it again to save. */
    private static void save(ProfileActivity profile, int button, int field, String value) {
        // Clears earlier toasts so that the caller's getTextOfLatestToast check reflects only this
        // save.
        ShadowToast.reset();
        View edit = profile.findViewById(button);
        // A button tagged "1" is still in edit mode from an earlier refused save. Each field has
        // its own cancel button, chosen by which edit button was passed, and cancelling returns it
        // to its idle state so the next click enables the field.
        if ("1".equals(edit.getTag())) {
            profile.findViewById(button == R.id.edit_btn ? R.id.cancel_btn : R.id.cancel_email_btn).performClick();
        }
        // The first click unlocks the field and the second click, after typing, submits the value.
        edit.performClick();
        assertTrue(profile.findViewById(field).isEnabled());
        ((EditText) profile.findViewById(field)).setText(value);
        edit.performClick();
    }

    /** The voucher stand-in refuses every code: the refusal is shown and nothing is granted. */
    @Test
    public void redeemVoucherIsRefused() {
        ProfileActivity profile = openProfile(false);
        profile.findViewById(R.id.promo_code).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.voucher_code_edit)).setText("  ");
        ShadowToast.reset();
        promo.findViewById(R.id.status_action_card).performClick();
        assertEquals(profile.getString(R.string.empty_voucher_text), ShadowToast.getTextOfLatestToast());
        assertTrue(promo.isShowing());

        ((EditText) promo.findViewById(R.id.voucher_code_edit)).setText("GIFT-2024");
        ShadowToast.reset();
        promo.findViewById(R.id.status_action_card).performClick();
        // A non-blank code closes the dialog at once; the backend's refusal only comes later, as a
        // toast.
        assertFalse(promo.isShowing());
        waitUntil("the voucher answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The voucher GIFT-2024 is not valid", ShadowToast.getTextOfLatestToast());
        // After the refusal, no status polling is running and the user stays at status "5" on both
        // sides.
        assertFalse(profile.isPolling);
        assertEquals("5", pref("subscriptionStatus"));
        assertEquals("5", user().subscriptionStatus);
        assertEquals(profile.getString(R.string.subscribe_text),
                ((TextView) profile.findViewById(R.id.status_action_btn)).getText().toString());

        // With no subscription, the card's action opens SubscriptionActivity marked isFromApp, and
        // nothing else is started.
        profile.findViewById(R.id.status_action_card).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromApp", false));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /**
     * A paid user (made so by the test) opens the change of plan from the profile's card;
     * Continue stays off for the current pack, and the payment the stand-in's status check finds
     * failed is shown as such and leaves the pack as it was.
     */
    @Test
    public void changePlanIsRefusedAndKeepsThePack() {
        ProfileActivity profile = openProfile(true);
        User u = user();
        // Waits for the profile's fetch to store the paid status before the pack name and status
        // label are read.
        waitUntil("the paid status", () -> "1".equals(pref("subscriptionStatus")));
        assertEquals("Weekly", ((TextView) profile.findViewById(R.id.pack_name)).getText().toString());
        assertEquals(profile.getString(R.string.active_text),
                ((TextView) profile.findViewById(R.id.subscription_status)).getText().toString());

        profile.findViewById(R.id.status_action_card).performClick();
        ShadowActivity.IntentForResult next = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ChangeSubscriptionActivity.class.getName(), next.intent.getComponent().getClassName());
        // The change of plan is started for a result with request code 1000.
        assertEquals(1000, next.requestCode);
        ChangeSubscriptionActivity change = Robolectric.buildActivity(ChangeSubscriptionActivity.class, next.intent).setup().get();
        RecyclerView packs = change.findViewById(R.id.pack_list);
        // More than one pack is needed so that position 1 can be a pack other than the current
        // one.
        waitUntil("the packs", () -> packs.getAdapter() != null && packs.getAdapter().getItemCount() > 1);
        View card = change.findViewById(R.id.status_action_card);
        // Position 0 is the current pack: selecting it leaves Continue without a listener, and
        // selecting another pack attaches one.
        select(packs, 0);
        assertFalse(card.hasOnClickListeners());
        select(packs, 1);
        assertTrue(card.hasOnClickListeners());
        card.performClick();
        SubscriptionTest.waitForFailedPayment(change);
        // The failed payment leaves the pack unchanged in both prefs and the backend, and the
        // screen stays open so Retry can be offered.
        assertEquals("1", pref("subscriptionStatus"));
        assertEquals("11", pref("packId"));
        assertEquals("11", u.packId);
        assertEquals("1", u.subscriptionStatus);
        assertFalse(change.isFinishing());
    }

    /**
     * Scrolls so that the row gets bound, waits until its view holder exists, and clicks its item
     * view. Both profile and subscription tests pick packs this way.
     */
    static void select(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil("pack " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
