/*
 * Robolectric tests for browsing beyond a dashboard row: a "More" category grid that pages by
 * current_count, the Explore tab with its ranked "more" list that fills the play queue, and a
 * genre's category tabs leading to albums and artists. Each test signs in against a stub server,
 * and gridSize reads the item count of category_list in whichever fragment is on top. The artist
 * list test fetches the full list from the server, trims it to a first page of two with firstPage,
 * and passes it to the Explore fragment's click tracker, so the grid must page in the remaining
 * artists itself.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.AppDriver.waitUntil;
import static com.meltedor.android.fragments.HomeScreens.firstPage;
import static com.meltedor.android.fragments.HomeScreens.top;
import static com.meltedor.android.fragments.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import backend.StubServer;

/**
 * "More" of a category with load-more paging by current_count, the Explore tab,
 * its "more" list and a genre's category tabs. The artist list is shorter than the server's page,
 * so its paging starts from a first page of two, as a server with pages of two would send it,
 * handed to the click tracker the adapters call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrowseTest {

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

    private int gridSize() {
        // Reads the adapter count of the fragment on top of the stack, so it works for whichever
        // grid was opened last.
        return ((RecyclerView) top(home).getView().findViewById(R.id.category_list)).getAdapter().getItemCount();
    }

    private void openExplore() {
        // The indicator child with view id 2 opens the Explore tab, which is awaited by its "Top
        // videos" section.
        home.findViewById(R.id.indicator).findViewById(2).performClick();
        waitFor(home, ExploreDashboardFragment.class, "Top videos");
    }

    @Test
    public void moreOfADashboardRowPagesInTheRestAfterCurrentCount() {
        View dashboard = waitFor(home, MediaDashboardFragment.class, "New releases").getView();
        String rows = viewText(dashboard);
        assertTrue(rows, rows.contains("Beach Party") && !rows.contains("Neto Live"));
        // split with limit -1 keeps empty trailing pieces, so the piece count minus one is the
        // number of "More" links; "a\nMore\nb" gives two pieces, one link.
        assertEquals("only the new releases go beyond their row", 1, rows.split("\nMore\n", -1).length - 1);

        tap(dashboard, "More");
        CategoryFragment category = waitFor(home, CategoryFragment.class, "Neto Live");
        // Four items means the first page plus one following page, loaded once.
        assertEquals("the second page follows the first, once", 4, gridSize());
        String grid = viewText(category.getView());
        assertTrue(grid, grid.startsWith("New releases\nMorning Light\nAna Lua\nWaves\nKizo Mar\nBeach Party\n"));
        // The paging footer reports zero items left once the last page has arrived.
        assertTrue(grid, grid.contains("Loading 0 more"));

        tap(category.getView(), "Neto Live");
        String album = viewText(waitFor(home, MusicAlbumFragment.class, "Encore").getView());
        assertTrue(album, album.contains("Open Stage"));
    }

    @Test
    public void exploreShowsSectionsTheirMoreListAndAGenresTabs() {
        openExplore();
        View dashboard = top(home).getView();
        String text = viewText(dashboard);
        assertTrue(text, text.contains("Top songs") && text.contains("Top Clips") && text.contains("Kizomba")
                && text.contains("Blue Hour (live video)"));
        assertEquals("only the top songs go beyond their row", 1, text.split("\nMore\n", -1).length - 1);

        tap(dashboard, "More");
        ExploreMoreFragment more = waitFor(home, ExploreMoreFragment.class, "Palm Street");
        String list = viewText(more.getView());
        // Top songs are numbered by rank, from 1 for "Morning Light" to 10 for "Encore".
        assertTrue(list, list.startsWith("Top songs\n1\nMorning Light\n") && list.contains("\n10\nEncore\n"));
        PlayerDriver.hostMusicService();
        // Tapping one song queues the whole ten-song list and starts at the tapped entry, index 1
        // counted from zero.
        tap(more.getView(), "Slow River");
        assertEquals(10, MusicPlaybackManager.getInstance().getQueue().size());
        assertEquals(1, MusicPlaybackManager.getInstance().getSongIndex());

        home.onBackPressed();
        // Back returns to Explore, where tapping a genre opens its tabs with that genre selected.
        tap(waitFor(home, ExploreDashboardFragment.class, "Semba").getView(), "Semba");
        CategoryTabFragment tabs = waitFor(home, CategoryTabFragment.class, "Semba playlists");
        String genre = viewText(tabs.getView());
        assertTrue(genre, genre.startsWith("Kizomba\nSemba\nLive\n") && genre.contains("Beach Party")
                && genre.contains("Party Night") && genre.contains("Semba artists"));

        // selectTab switches by label, and the wait below lets the Kizomba tab's sections load
        // before reading.
        HomeScreens.selectTab(tabs.getView().findViewById(R.id.indicator), "Kizomba");
        waitUntil("the Kizomba tab", () -> viewText(tabs.getView()).contains("Kizomba playlists"));
        String kizomba = viewText(tabs.getView());
        assertTrue(kizomba, kizomba.contains("Waves") && kizomba.contains("Quiet Morning"));

        tap(tabs.getView(), "Waves");
        assertTrue(viewText(waitFor(home, MusicAlbumFragment.class, "Salt Wind").getView()).contains("Blue Hour"));

        home.onBackPressed();
        // Back from the album lands on the genre tabs again, still on the Kizomba tab.
        View kizombaTab = waitFor(home, CategoryTabFragment.class, "Kizomba artists").getView();
        ArrayList<View> heading = new ArrayList<>();
        kizombaTab.findViewsWithText(heading, "Kizomba artists", View.FIND_VIEWS_WITH_TEXT);
        // The tap is limited to the section two parents above the "Kizomba artists" heading, so it
        // reaches the artist in that row only.
        tap((View) heading.get(0).getParent().getParent(), "Kizo Mar");
        waitFor(home, ArtistFragment.class, "Kizo Mar");
    }

    @Test
    public void aFixedArtistCategoryPagesThroughTheArtistList() throws Exception {
        openExplore();
        // Fetches page "0" of get_artist_list for category 722 with the stored session, giving the
        // full artist list.
        CategoryBean all = ApiClient.createService(home, false, false, false).getContentList(18, "get_artist_list",
                PlayerDriver.pref("appKey"), PlayerDriver.pref("userId"), "1", PlayerDriver.pref("sessionId"), "1",
                "722", "0").execute().body();
        // mListener is the click tracker of the current home fragment, the same one the adapters
        // call on a More tap.
        ClickTracker tracker = ReflectionHelpers.getField(home.getCurrentFragment(), "mListener");

        // A first page of two stands in for the server's page, so the grid must page on to reach
        // four artists, ending with "Neto Vibe".
        tracker.logClickEvent(0, ClickEvent.MORE_CLICK, firstPage(all, 2), true);
        CategoryFragment category = waitFor(home, CategoryFragment.class, "Neto Vibe");
        assertEquals(4, gridSize());
        // Each artist tile shows the artist's album count under the name.
        assertTrue(viewText(category.getView()).startsWith("All artists\nAna Lua\n2 album\nKizo Mar\n"));

        tap(category.getView(), "Banda Palmeira");
        waitFor(home, ArtistFragment.class, "Banda Palmeira");
    }
}
