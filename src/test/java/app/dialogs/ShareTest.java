/*
 * Drives the share and ringback options of the song options dialog on a signed-in home screen.
 * Album 201 is fetched through the app's own API client, so that dialog positions match the list
 * the backend gives. Share checks read the ACTION_SEND intent wrapped in the chooser. The link
 * checks follow a shared link through Splash and Subscription to Home, where the notification kept
 * in AppUtils carries the song across and is then cleared.
 */
package app.dialogs;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.network.ApiClient;
import app.prefs.Preferences;
import backend.StubServer;

/**
 * Sharing a song, opening a shared link and setting a ringback tone from a song's options.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The number every test signs in with; setUp clears the preferences, so each test starts
     * signed out.
     */
    private static final String NUMBER = "923456785";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startSignedOut();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    /** The songs of an album as the backend lists them. */
    private static ArrayList<ContentBean> album(String albumId) throws Exception {
        // The call uses the appKey, userId and sessionId that sign-in stored, so it only works
        // after openHome has run.
        Preferences p = Preferences.getInstance(RuntimeEnvironment.getApplication());
        return ApiClient.createService(RuntimeEnvironment.getApplication(), false, false, false)
                .getAlbumContent(12, "get_album_content", p.getString("appKey"), p.getString("userId"), "1",
                        p.getString("sessionId"), "1", "1", "0", albumId).execute().body().getContents();
    }

    private static Intent shareOf(Activity from) {
        // A one-slot array lets the lambda keep the intent it polled, because a local variable
        // captured by a lambda must be effectively final.
        Intent[] chooser = new Intent[1];
        waitUntil("the share sheet", () -> (chooser[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // The chooser wraps the real share intent as its EXTRA_INTENT.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Sharing a song sends the song's template with its dynamic link; opening that link starts the
     * app, which hands the shared song to home once the subscription screen is skipped.
     */
    @Test
    public void shareSongAndOpenTheLink() throws Exception {
        HomeActivity home = AppDriver.openHome(server, NUMBER);
        new OptionsDialog().showSongOptions(home, album("201"), 0, true, null, false, "1", null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_liner).performClick();
        Intent send = shareOf(home);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listen to https://share.example?link="));
        // The text after the prefix is the dynamic link; its link parameter holds the deep link
        // carrying a_id, c_id and c_tp.
        Uri link = Uri.parse(text.substring("Listen to ".length()));
        Uri deepLink = Uri.parse(link.getQueryParameter("link"));
        assertEquals("2", deepLink.getQueryParameter("a_id"));
        assertEquals("301", deepLink.getQueryParameter("c_id"));
        assertEquals("1", deepLink.getQueryParameter("c_tp"));

        // Opening the link as a VIEW intent starts a new Splash; the number is still signed in, so
        // Splash goes on to Subscription.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        SubscriptionActivity subscription = follow(splash, SubscriptionActivity.class);
        // By the time Subscription shows, the link has already been parsed into the kept
        // notification, and it is cleared once Home is started.
        assertEquals("301", AppUtils.getNotification().getC_id());
        subscription.findViewById(R.id.skip_btn).performClick();
        Intent open = shadowOf(subscription).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isFromNotification", false));
        // The deep link's a_id of 2 comes through as the int extra actionId.
        assertEquals(2, open.getIntExtra("actionId", 0));
        assertEquals("301", open.getStringExtra("contentId"));
        assertEquals("1", open.getStringExtra("contentType"));
        assertNull(AppUtils.getNotification());
    }

    /** A song with a ringback code opens the SMS app to rbt_number with rbt_text filled in. */
    @Test
    public void setRingbackTone() throws Exception {
        HomeActivity home = AppDriver.openHome(server, NUMBER);
        ArrayList<ContentBean> songs = album("201");
        new OptionsDialog().showSongOptions(home, songs, 1, true, null, false, "1", null, null);
        // Position 1 has no ringback code, so the option is hidden; the dialog is dismissed so
        // that the next getLatestDialog returns the new one.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.set_rbt_linear).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        new OptionsDialog().showSongOptions(home, songs, 0, true, null, false, "1", null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_rbt_linear).performClick();
        // Tapping the option closes the dialog, and the SMS intent is read from the application's
        // shadow rather than from home's.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:4040", sms.getDataString());
        assertEquals("RBT 7301", sms.getStringExtra("sms_body"));
    }

    /**
     * A template without <share_link> shares the bare link; names are put in as written; a link
     * without an action id is no notification, and it drops the one kept before; a link whose
     * action id is no number opens home without it.
     */
    @Test
    public void linkRules() throws Exception {
        HomeActivity home = AppDriver.openHome(server, NUMBER);
        // A template with the names first and the share link last, so the expected text shows how
        // each tag is filled in.
        Preferences.getInstance(home).putString("share_song_message_text", "<track_name> by <artist_name>: <share_link>");
        ArrayList<ContentBean> songs = album("201");
        // '$' and a backslash are characters that String.replaceAll reads as replacement syntax;
        // the share text must still show them as written.
        songs.get(0).setArtistName("A$AP \\1");
        new OptionsDialog().showSongOptions(home, songs, 0, true, null, false, "1", null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_liner).performClick();
        assertTrue(shareOf(home).getStringExtra(Intent.EXTRA_TEXT).startsWith("Morning Light by A$AP \\1: https://share.example?link="));

        // Sharing artist 101 with plain text gives just the link, whose link parameter carries
        // a_id 4, c_id 101, c_tp 4 and ar_id 101.
        AppUtils.shareContent(home, "101", "4", 4, "101", "Follow this artist");
        String text = shareOf(home).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("https://share.example", text.substring(0, text.indexOf('?')));
        assertEquals("https://share.example?a_id=4&c_id=101&c_tp=4&ar_id=101", Uri.parse(text).getQueryParameter("link"));

        // A numeric a_id is kept; a link whose a_id is an encoded space then clears the
        // notification, even though one was kept before.
        AppUtils.parseNotification(Uri.parse("https://share.example?a_id=3&c_id=201&c_tp=3"));
        assertEquals("3", AppUtils.getNotification().getA_id());
        AppUtils.parseNotification(Uri.parse("https://share.example?a_id=%20&c_id=201"));
        assertNull(AppUtils.getNotification());

        // With a_id set to "song", finishWithResult still opens Home, but without the
        // isFromNotification extra.
        AppUtils.parseNotification(Uri.parse("https://share.example?a_id=song&c_id=301"));
        AppUtils.finishWithResult(false, 0, home);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(open.hasExtra("isFromNotification"));
    }
}
