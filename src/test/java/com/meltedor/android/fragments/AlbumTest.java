/*
 * Robolectric tests for the album and playlist pages opened from the media dashboard, covering
 * their header text, track rows, load-more paging and the subscription rules. A player signed in
 * with the false flag sees the unsubscribed action bar, and with the true flag the subscribed one.
 * Subscription state is read from the Preferences keys subscriptionStatus, packType and
 * expiryDate, which the tests write directly. They then make the page re-read that state, either
 * by delivering an activity result or by calling setUserVisibleHint. The paging test trims the
 * loaded rows through reflection, so the next page starts from a smaller current_count.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.AppDriver.waitUntil;
import static com.meltedor.android.fragments.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.adapters.MusicContentAdapter;
import app.dialogs.AppUtils;
import app.prefs.Preferences;
import backend.StubServer;

/**
 * Album and playlist detail (header, tracks, paging) and the subscription rules on it: the
 * subscribe offer and the preview filter for those without an active full pack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AlbumTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startSignedOut();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    /**
     * Counts the adapter's items rather than laid-out children, so rows off screen are counted
     * too.
     */
    private static int rows(BaseFragment album) {
        return ((RecyclerView) album.getView().findViewById(R.id.content_list)).getAdapter().getItemCount();
    }

    /**
     * Returns a View visibility constant (VISIBLE, GONE), which the tests compare directly.
     */
    private static int shown(BaseFragment album, int id) {
        return album.getView().findViewById(id).getVisibility();
    }

    @Test
    public void anAlbumShowsItsHeaderAndTracksAndOffersASubscription() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        tap(waitFor(home, MediaDashboardFragment.class, "New releases").getView(), "Morning Light");
        MusicAlbumFragment album = waitFor(home, MusicAlbumFragment.class, "Paper Boats");
        String text = viewText(album.getView());
        // The header line joins artist, song count and year with bullets; the "Morning Light\nAna
        // Lua\n" part is the first track row.
        assertTrue(text, text.contains("Morning Light\nAna Lua • 3 songs • 2021\n")
                && text.contains("Quiet songs for the first hours of the day.")
                && text.contains("Morning Light\nAna Lua\n") && text.contains("Slow River"));
        assertEquals(3, rows(album));
        assertEquals(View.VISIBLE, shown(album, R.id.un_subscribed_actions));
        assertEquals(View.GONE, shown(album, R.id.subscribed_actions));

        // Subscribe launches SubscriptionActivity with isFromApp set; the result is delivered by
        // hand below.
        album.getView().findViewById(R.id.subscribe_btn).performClick();
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("isFromApp", false));
        // The subscription screen stores the new pack and answers RESULT_OK: the album offers its actions.
        Preferences prefs = Preferences.getInstance(home);
        prefs.putString("subscriptionStatus", "1");
        prefs.putString("packType", "1");
        // A past expiryDate counts as expired, as the last test shows, so seven days ahead keeps
        // this pack active.
        prefs.putString("expiryDate", LocalDate.now().plusDays(7).toString());
        // The action bars swap only after this result is delivered, so the album re-reads the
        // stored pack at that point.
        shadowOf(home).receiveResult(offer, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, shown(album, R.id.subscribed_actions));
        assertEquals(View.GONE, shown(album, R.id.un_subscribed_actions));
        // The track list stays at three rows when the subscription changes; only the action bars
        // change.
        assertEquals(3, rows(album));
    }

    @Test
    public void aPlaylistPlaysFromItsOwnListForASubscriber() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", true);
        tap(waitFor(home, MediaDashboardFragment.class, "Featured playlists").getView(), "Quiet Morning");
        MusicAlbumFragment playlist = waitFor(home, MusicAlbumFragment.class, "Blue Hour");
        String text = viewText(playlist.getView());
        // A playlist's header shows its song count and total length in place of the artist and
        // year.
        assertTrue(text, text.contains("Quiet Morning\n4 songs, 1:32\nSoft songs to start the day."));
        assertEquals(View.VISIBLE, shown(playlist, R.id.subscribed_actions));
        assertEquals(View.GONE, shown(playlist, R.id.un_subscribed_actions));

        // The music service is hosted before Play all, and the queue is then read from the
        // MusicPlaybackManager singleton.
        PlayerDriver.hostMusicService();
        playlist.getView().findViewById(R.id.play_all_btn).performClick();
        List<ContentBean> queue = MusicPlaybackManager.getInstance().getQueue();
        // The queue follows the playlist's own order (301, 304, 302, 303), not id order, and each
        // entry carries the playlist id 501.
        assertEquals("301 304 302 303", ids(queue));
        assertEquals("501", queue.get(0).getPlaylistId());
    }

    @Test
    public void aVideoAlbumAndAVideoPlaylistListTheirClips() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        // The tab indicator's child with view id 1 switches the dashboard to the tab that lists
        // "Music videos".
        home.findViewById(R.id.indicator).findViewById(1).performClick();
        tap(waitFor(home, MediaDashboardFragment.class, "Music videos").getView(), "Ana Lua Clips");
        VideoAlbumFragment album = waitFor(home, VideoAlbumFragment.class, "Slow River (video)");
        assertTrue(viewText(album.getView()).contains("Ana Lua Clips\nAna Lua • 2 songs • 2022\n"));
        assertEquals(2, rows(album));
        assertEquals(View.VISIBLE, shown(album, R.id.un_subscribed_actions));

        // a video playlist opens on the same screen
        home.onBackPressed();
        tap(waitFor(home, MediaDashboardFragment.class, "Video playlists").getView(), "Top Clips");
        VideoAlbumFragment playlist = waitFor(home, VideoAlbumFragment.class, "Blue Hour (live video)");
        assertEquals(3, rows(playlist));
    }

    /** The next page is asked from the album's current_count and lands after the loaded rows. */
    @Test
    public void theNextPageOfAnAlbumStartsAtItsCurrentCount() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        tap(waitFor(home, MediaDashboardFragment.class, "New releases").getView(), "Beach Party");
        MusicAlbumFragment album = waitFor(home, MusicAlbumFragment.class, "Last Ferry");
        // As if the server's first page had held one track: one row loaded, current_count "1".
        AlbumDataBean loaded = ReflectionHelpers.getField(album, "albumDataBean");
        ArrayList<ContentBean> list = ReflectionHelpers.getField(album, "contentList");
        // Clearing the subList removes every row but the first from that shared list in place.
        list.subList(1, list.size()).clear();
        loaded.setCurrent_count("1");
        ((MusicContentAdapter) album.getAdapter()).setLastPosition(1);
        album.getAdapter().notifyDataSetChanged();

        // One kept row plus the two of the next page make three, for example 306, then 307 and
        // 308.
        waitUntil("the next page", () -> rows(album) == 3);
        assertEquals("306 307 308", ids(list));
        // current_count moves from "1" to "3" by the number of rows the next page added.
        assertEquals("3", loaded.getCurrent_count());
    }

    @Test
    public void withoutAnActiveFullPackTheActionsAndTracksNarrow() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", true);
        tap(waitFor(home, MediaDashboardFragment.class, "New releases").getView(), "Waves");
        MusicAlbumFragment album = waitFor(home, MusicAlbumFragment.class, "Salt Wind");
        Preferences prefs = Preferences.getInstance(home);
        // Status "3" hides both action bars once setUserVisibleHint makes the fragment re-check.
        prefs.putString("subscriptionStatus", "3");
        album.setUserVisibleHint(true);
        assertEquals(View.GONE, shown(album, R.id.subscribed_actions));
        assertEquals(View.GONE, shown(album, R.id.un_subscribed_actions));
        // Status "6" with packType "2" also hides both bars.
        prefs.putString("subscriptionStatus", "6");
        prefs.putString("packType", "2");
        album.setUserVisibleHint(true);
        assertEquals(View.GONE, shown(album, R.id.subscribed_actions));
        assertEquals(View.GONE, shown(album, R.id.un_subscribed_actions));

        // One track has no preview URL and one has, so the filter's result shows which tracks it
        // keeps.
        ContentBean previewless = new ContentBean();
        ContentBean withPreview = new ContentBean();
        withPreview.setPreviewURL(server.url() + "media/preview/301.wav");
        ArrayList<ContentBean> tracks = new ArrayList<>(List.of(previewless, withPreview));
        prefs.putString("expiryDate", LocalDate.now().plusDays(1).toString());
        // With status 6 on pack type 2, only the track with a preview passes, even though expiry
        // is in the future.
        assertEquals("status 6 on another pack", List.of(withPreview), AppUtils.filterPreviewable(tracks));
        prefs.putString("subscriptionStatus", "1");
        // Status 1 with a future expiry returns every track, previewless ones included.
        assertEquals("active, status 1", tracks, AppUtils.filterPreviewable(tracks));
        prefs.putString("expiryDate", LocalDate.now().minusDays(1).toString());
        // The same status with an expiry of yesterday falls back to preview-only tracks.
        assertEquals("expired", List.of(withPreview), AppUtils.filterPreviewable(tracks));
        prefs.putString("subscriptionStatus", "5");
        prefs.putString("expiryDate", LocalDate.now().plusDays(1).toString());
        // Status 5 with a future expiry still gives preview-only tracks.
        assertEquals("none", List.of(withPreview), AppUtils.filterPreviewable(tracks));
    }

    /**
     * Joins primary ids with single spaces and no leading space, so an empty list gives "".
     */
    private static String ids(List<ContentBean> list) {
        StringBuilder out = new StringBuilder();
        for (ContentBean c : list) out.append(out.length() > 0 ? " " : "").append(c.getPrimaryId());
        return out.toString();
    }
}
