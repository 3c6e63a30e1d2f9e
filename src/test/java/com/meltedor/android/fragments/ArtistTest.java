/*
 * Robolectric tests for the artist page, reached either through the dashboard's third banner or
 * through a HomeActivity started with the notification extras (actionId 9 and a contentId). They
 * walk its Albums, Songs, Biography and Agenda tabs and check that the like icon marks the artist
 * as a favourite in ArtistRepository. They also check that back steps from an album to the artist
 * page and then to the dashboard. The paging test fetches a section from the stub server, trims it
 * to a first page of one with firstPage, and hands it to the page's click tracker found by
 * reflection. An artist id the server lacks ends in a "Not found" toast and the page closing.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.AppDriver.waitUntil;
import static com.meltedor.android.fragments.HomeScreens.firstPage;
import static com.meltedor.android.fragments.HomeScreens.top;
import static com.meltedor.android.fragments.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.CategoryBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.content.store.ArtistRepository;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import backend.StubServer;

/** The artist page, opened from the dashboard's artist banner, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ArtistTest {

    private StubServer server;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = AppDriver.startSignedOut();
        home = PlayerDriver.signInToHome(server, "923456789", false);
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    /** Swipes the dashboard's banners to the artist one (the third) and taps it. */
    private ArtistFragment openArtistBanner() {
        // custom_pager is the dashboard's banner ViewPager, found once the dashboard shows "New
        // releases".
        ViewPager banners = waitFor(home, MediaDashboardFragment.class, "New releases").getView().findViewById(R.id.custom_pager);
        // Jumps to index 2, the third banner, without animation so the scroll position is final at
        // once.
        banners.setCurrentItem(2, false);
        // Re-measuring and laying out at the current size moves the pages, so each child's left
        // edge reflects the new scroll position.
        banners.measure(View.MeasureSpec.makeMeasureSpec(banners.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(banners.getHeight(), View.MeasureSpec.EXACTLY));
        banners.layout(banners.getLeft(), banners.getTop(), banners.getRight(), banners.getBottom());
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The child whose left edge equals the pager's scrollX is the page on screen, and only
            // that one is clicked.
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) banners.getChildAt(i).performClick();
        }
        // "Biography" is one of the tab labels, so it marks the artist page as shown.
        return waitFor(home, ArtistFragment.class, "Biography");
    }

    private void openTab(ArtistFragment artist, String tab, String shows) {
        HomeScreens.selectTab(artist.getView().findViewById(R.id.indicator), tab);
        // Waits on the given text rather than the tab label, so the tab's content has loaded
        // before the caller reads it.
        waitUntil(tab, () -> viewText(artist.getView()).contains(shows));
    }

    @Test
    public void anArtistPageShowsItsHeaderAlbumsSongsBiographyAndAgenda() {
        ArtistFragment artist = openArtistBanner();
        waitUntil("the albums tab", () -> viewText(artist.getView()).contains("Beach Party"));
        String text = viewText(artist.getView());
        // The header reads the name, then the album count, then the four tab labels in order.
        assertTrue(text, text.startsWith("Banda Palmeira\n1 album\nAlbums\nSongs\nBiography\nAgenda\n"));

        openTab(artist, "Songs", "Last Ferry");
        assertTrue(viewText(artist.getView()).contains("Palm Street\nBanda Palmeira\n"));
        openTab(artist, "Biography", "Biography");
        WebView biography = artist.getView().findViewById(R.id.webview_biography);
        // The WebView loads asynchronously, so the test polls until a URL has been recorded.
        waitUntil("the biography page", () -> shadowOf(biography).getLastLoadedUrl() != null);
        // The biography URL ends with the artist's id, 103, the same id the favourite check uses.
        assertEquals(server.url() + "page/artist/103", shadowOf(biography).getLastLoadedUrl());

        openTab(artist, "Agenda", "Coast Semba Festival");
        // The agenda tab lists only this artist's events, so another artist's concert is absent.
        assertFalse(viewText(artist.getView()).contains("Kizo Mar by the sea"));
        tap(artist.getView(), "Coast Semba Festival");
        String event = viewText(waitFor(home, AgendaDetailFragment.class, "Palm Beach").getView());
        assertTrue(event, event.contains("Three stages, one long night of semba."));
    }

    @Test
    public void backInsideAnArtistPageStaysOnItAndFollowingIsKept() {
        ArtistFragment artist = openArtistBanner();
        // Not a favourite at first; one tap on the like icon records artist 103 as one.
        assertFalse(ArtistRepository.isFavorite("103"));
        artist.getView().findViewById(R.id.iv_like).performClick();
        assertTrue(ArtistRepository.isFavorite("103"));

        waitUntil("the albums tab", () -> viewText(artist.getView()).contains("Beach Party"));
        tap(artist.getView(), "Beach Party");
        waitFor(home, MusicAlbumFragment.class, "Sand Dance");
        // The first back pops the album back to the artist page, and the second pops the artist
        // page back to the dashboard.
        home.onBackPressed();
        assertTrue(top(home) instanceof ArtistFragment);
        home.onBackPressed();
        assertTrue(top(home) instanceof MediaDashboardFragment);
    }

    /** Ana Lua's songs and albums, from first pages of one, page on from their current_count. */
    @Test
    public void anArtistsSongsAndAlbumsPageOnFromTheirCurrentCount() throws Exception {
        // A second HomeActivity, built with notification extras for content 101, opens Ana Lua's
        // artist page directly.
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, new Intent(home, HomeActivity.class)
                .putExtra("isFromNotification", true).putExtra("actionId", 9).putExtra("contentId", "101")).setup().get();
        waitFor(opened, ArtistFragment.class, "Ana Lua");
        // The click tracker is taken from the first fragment stack's mClickListener, the listener
        // its adapters call.
        ClickTracker tracker = ReflectionHelpers.getField(opened.getCurrentFragment().getStacks().get(0), "mClickListener");

        // Category "2" is the songs section; trimmed to one item, its More list must page in the
        // rest, such as "Slow River".
        tracker.logClickEvent(0, ClickEvent.MORE_CLICK, firstPage(artistSection("2"), 1), "101");
        String songs = viewText(waitFor(opened, ArtistMusicMoreFragment.class, "Paper Boats").getView());
        assertTrue(songs, songs.startsWith("Songs\nMorning Light\nAna Lua\n") && songs.contains("Slow River"));
        opened.onBackPressed();

        // Category "1" is the albums section; "Ana Lua Clips" appears only after the first page of
        // one is followed by the next.
        tracker.logClickEvent(0, ClickEvent.MORE_ALBUM_CLICK, firstPage(artistSection("1"), 1), "101");
        String albums = viewText(waitFor(opened, CategoryFragment.class, "Ana Lua Clips").getView());
        assertTrue(albums, albums.startsWith("Albums\nMorning Light\nAna Lua\nAna Lua Clips\n"));
    }

    private CategoryBean artistSection(String category) throws java.io.IOException {
        // Calls get_artists_category_more for artist 101 with the session from stored prefs;
        // execute throws IOException on a network failure, and body is null for an unsuccessful
        // response.
        return ApiClient.createService(home, false, false, false).getArtistsCategoryMore(11, "get_artists_category_more",
                PlayerDriver.pref("appKey"), PlayerDriver.pref("userId"), "1", PlayerDriver.pref("sessionId"), "1",
                "101", category, "0").execute().body();
    }

    @Test
    public void anArtistTheServerDoesNotKnowClosesItsPage() {
        // As a notification or shared link opens it.
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, new Intent(home, HomeActivity.class)
                .putExtra("isFromNotification", true).putExtra("actionId", 9).putExtra("contentId", "999")).setup().get();
        // The toast is polled for because the lookup of artist 999 returns asynchronously.
        waitUntil("the artist page to close", () -> "Not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(opened) instanceof MediaDashboardFragment);
        // A single stack with the dashboard on top shows the artist page was removed rather than
        // left open.
        assertEquals(1, opened.getCurrentFragment().getStacks().size());
    }
}
