/*
 * Drives the app under Robolectric against a StubServer to check the user's collection. Likes and
 * unlikes of songs, albums, artists, radios and playlists must be stored locally and flagged for
 * the next sync. The collection tab must list them, and its radio section must follow the
 * subscription status preference. UI steps open screens through Home intents, then wait on view
 * text or on the fragment being shown before they click or assert.
 */
package app.content.store;

import static com.meltedor.android.AppDriver.shownFragment;
import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.fragments.ArtistFragment;
import com.meltedor.android.fragments.CollectionDetailFragment;
import com.meltedor.android.fragments.MusicAlbumFragment;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ArtistDetailBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioDataBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.prefs.Preferences;
import backend.StubServer;

/** The user's collection ("My collection"): likes kept in Realm until synced, and its screens. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets its own server from startFreshInstall, and tearDown stops it.
        server = AppDriver.startFreshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    @Test
    public void likedAlbumAndArtistAreListedInMyCollection() {
        AppDriver.openHome(server, "923400031");
        // Action 3 with id 202 is expected to open the album screen; the wait below checks for
        // MusicAlbumFragment.
        HomeActivity albumScreen = open(3, "202");
        // The like button is clicked only after the album's content list has at least one row.
        waitUntil("the album", () -> shownFragment(albumScreen.getSupportFragmentManager(), MusicAlbumFragment.class) != null
                && ((RecyclerView) shownFragment(albumScreen.getSupportFragmentManager(), MusicAlbumFragment.class)
                .getView().findViewById(R.id.content_list)).getChildCount() > 0);
        shownFragment(albumScreen.getSupportFragmentManager(), MusicAlbumFragment.class).getView().findViewById(R.id.fav_btn).performClick();
        // Action 9 with id 102 is expected to open the artist screen, recognised by the artist
        // name appearing in its views.
        HomeActivity artistScreen = open(9, "102");
        waitUntil("the artist", () -> viewText(artistScreen.getWindow().getDecorView()).contains("Kizo Mar"));
        shownFragment(artistScreen.getSupportFragmentManager(), ArtistFragment.class).getView().findViewById(R.id.iv_like).performClick();

        // kept on the device, waiting for the next sync
        assertTrue(AlbumRepository.isFavorite("202", "1") && AlbumRepository.hasUnsynced());
        assertTrue(ArtistRepository.isFavorite("102") && ArtistRepository.hasUnsynced());
        // The album like also leaves liked songs of content type "1" in SongStore.
        assertFalse(SongStore.getFavSongBeans("1").isEmpty());

        // A new Home instance is built to reach the collection tab after both likes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The indicator child with id 4 is the collection tab; the test then waits for its "Radio
        // stations" entry to render.
        home.findViewById(R.id.indicator).findViewById(4).performClick();
        waitUntil("my collection", () -> viewText(root).contains("Radio stations"));
        tap(root, "Albums");
        // Opening Albums shows CollectionDetailFragment, which must list the liked album by its
        // name.
        waitUntil("the albums", () -> shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class) != null);
        assertTrue(viewText(shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class).getView()).contains("Waves"));
    }

    @Test
    public void unlikingSongsInMyCollectionDropsTheirRowsThenLeavesTheEmptyList() {
        HomeActivity home = AppDriver.openHome(server, "923400032");
        // two likes already synced
        SongStore.saveSongs(new ArrayList<>(Arrays.asList(PlayerDriver.content("1", "301"), PlayerDriver.content("1", "302"))), true, true);
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.indicator).findViewById(4).performClick();
        waitUntil("my collection", () -> viewText(root).contains("Radio stations"));
        tap(root, "Songs");
        waitUntil("the songs", () -> shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class) != null
                && viewText(shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class).getView()).contains("Slow River"));
        // Unliking always removes the row at position 0, so the list is looked up once and its
        // adapter count is read after each unlike.
        RecyclerView list = shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class).getView().findViewById(R.id.rv_content);

        // left is the number of rows expected after each unlike: 2 rows drop to 1, then to 0.
        for (int left = 1; left >= 0; left--) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_btn).performClick();
            // Clicking collection_linear in the latest dialog unlikes the song; idling the main
            // looper runs posted work, so the adapter count reflects the removal before it is
            // checked.
            ShadowDialog.getLatestDialog().findViewById(R.id.collection_linear).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, list.getAdapter().getItemCount());
        }
        // Both unlikes are kept as unsynced rows, and with no liked songs left getFavSongBeans
        // returns null rather than an empty list.
        assertEquals(2, SongStore.getUnsyncedUnfavSongs().size());
        assertNull(SongStore.getFavSongBeans("1"));
        // Once the list is empty, the detail screen closes and the collection is shown again.
        waitUntil("back on my collection", () -> shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class) == null);
    }

    @Test
    public void eachStoreMarksLikesAndUnlikesForTheNextSync() {
        ContentBean song = song("301", "1", "Morning Light");
        // The second flag likes the songs; the third is false here, so they stay unsynced, while
        // the previous test passes true for likes that are already synced.
        SongStore.saveSongs(new ArrayList<>(Arrays.asList(song)), true, false);
        assertTrue(SongStore.isSongFav("301", "1"));
        assertEquals(1, SongStore.getUnsyncedFavSongs().size());
        SongStore.saveSongs(new ArrayList<>(Arrays.asList(song)), false, false);
        // an unlike is kept as a row to send, not deleted
        assertEquals(1, SongStore.getUnsyncedUnfavSongs().size());
        assertNull(SongStore.getFavSongBeans("1"));
        // a blank content type ends the batch: later songs are not saved
        SongStore.saveSongs(new ArrayList<>(Arrays.asList(song("302", "1", "b"), song("303", "", "c"), song("304", "1", "d"))), true, false);
        // Worked count: 301 was unliked and 302 is saved, but 303 has a blank type, so 303 and 304
        // are skipped; one liked song of type "1" remains, returned as the string "1".
        assertEquals("1", SongStore.countFavSongs("1"));
        // saving a song again (as playlists do) keeps its like and sync state
        SongStore.saveSong(song("302", "1", "b2"));
        // Saving 302 again with a new title keeps its like, and the store still reports unsynced
        // songs.
        assertTrue(SongStore.isSongFav("302", "1") && SongStore.hasUnsyncedSongs());

        AlbumDataBean album = new AlbumDataBean();
        album.setAlbumId(" ");
        AlbumRepository.saveAlbum(album, true, false, true);
        // An album id of a single space leaves no liked album, so the count is still "0".
        assertEquals("0", AlbumRepository.countFavorites());
        album.setAlbumId("202");
        album.setAlbumName("Waves");
        album.setContents(new ArrayList<>(Arrays.asList(song("305", "1", "Tide"))));
        AlbumRepository.saveAlbum(album, true, false, true);
        assertEquals(1, AlbumRepository.getUnsyncedFavoriteAlbums().size());
        // Saving a liked album with contents likes its songs too, as song 305 shows.
        assertTrue(SongStore.isSongFav("305", "1"));
        AlbumRepository.setFavorite("202_1", false);
        // After unliking by the key "202_1", one unsynced album row remains, now to be sent as an
        // unlike.
        assertEquals(1, AlbumRepository.getUnsyncedAlbums().size());

        ArtistDetailBean artist = new ArtistDetailBean();
        artist.setArtistId("102");
        artist.setArtistName("Kizo Mar");
        ArtistRepository.saveArtist(artist, true, false);
        // The liked artist is listed by its saved name.
        assertEquals("Kizo Mar", ArtistRepository.getFavoriteContents().get(0).getArtistName());

        RadioDataBean radio = new RadioDataBean();
        radio.setRadioId("601");
        radio.setRadioName("Radio Sun");
        RadioStore.saveRadio(radio, true, false);
        RadioStore.updateFavStatus("601", false);
        assertEquals(1, RadioStore.getUnsyncedUnfavRadios().size());
        // The radio unlike is kept as one row to send, and no liked radios remain, reported as
        // null.
        assertNull(RadioStore.getFavRadioBeans());

        // a catalog playlist is liked; user playlists are always in the collection
        AlbumDataBean playlist = new AlbumDataBean();
        playlist.setPlaylist_id("501");
        playlist.setPlaylist_title("Quiet Morning");
        PlaylistRepository.savePlaylistFromAlbum(playlist, true, false, false);
        PlaylistRepository.savePlaylistFromAlbum(playlist, true, false, false);
        PlaylistRepository.createUserPlaylist("local-1", "Mine", 0, "", "", 0, false, true);
        // Saving the same catalog playlist twice still counts it once: one catalog playlist plus
        // one user playlist gives "2".
        assertEquals("2", PlaylistRepository.countFavoritePlaylists());
        PlaylistRepository.setFavoriteStatus("local-1", false);
        // Unliking a user playlist does not clear isMarkAsFav, and exactly one favourite playlist
        // waits for sync.
        assertTrue(PlaylistRepository.findUserPlaylist("local-1").isMarkAsFav());
        assertEquals(1, PlaylistRepository.getFavoritePendingSync().size());
    }

    @Test
    public void radioCollectionNeedsAnActiveSubscription() {
        RadioDataBean radio = new RadioDataBean();
        radio.setRadioId("601");
        radio.setRadioName("Radio Sun");
        radio.setFavouriteCount("12");
        // The radio is liked and stored locally before the screen opens, so any list that appears
        // can only come from local data.
        RadioStore.saveRadio(radio, true, false);
        Preferences prefs = Preferences.getInstance(AppController.getInstance());
        // Status "5" makes the Radio stations tap show an alert with radio_subscription_alert_msg
        // instead of opening the list.
        prefs.putString("subscriptionStatus", "5");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.indicator).findViewById(4).performClick();
        waitUntil("my collection", () -> viewText(root).contains("Radio stations"));

        tap(root, "Radio stations");
        assertEquals(home.getString(R.string.radio_subscription_alert_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Status "3" shows the suspended toast, and no detail screen opens.
        prefs.putString("subscriptionStatus", "3");
        tap(root, "Radio stations");
        assertEquals(home.getString(R.string.suspended_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class));

        // Status "6" lets the tap through, and the list shows the liked radio.
        prefs.putString("subscriptionStatus", "6");
        tap(root, "Radio stations");
        waitUntil("the radios", () -> shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class) != null);
        assertTrue(viewText(shownFragment(home.getSupportFragmentManager(), CollectionDetailFragment.class).getView()).contains("Radio Sun"));
    }

    /** Home as a notification for that action and id opens it. */
    private static HomeActivity open(int actionId, String id) {
        // Both album and artist are opened with content type "1"; the action id picks the screen
        // and contentId the item.
        Intent intent = new Intent(AppController.getInstance(), HomeActivity.class)
                .putExtra("isFromNotification", true).putExtra("actionId", actionId)
                .putExtra("contentId", id).putExtra("contentType", "1");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static ContentBean song(String id, String type, String title) {
        ContentBean bean = new ContentBean();
        bean.setPrimaryId(id);
        bean.setContentType(type);
        bean.setTitle(title);
        return bean;
    }
}
