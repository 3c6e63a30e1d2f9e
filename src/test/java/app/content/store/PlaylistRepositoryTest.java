/*
 * Exercises the store of user-made playlists both through the screens and by direct calls to
 * PlaylistRepository, each test starting from a fresh install with its own backend. The screen
 * tests go through the song options dialog, the playlist chooser, the collection tab and the
 * playlist's MusicAlbumFragment. They wait on the main looper for the screens that depend on
 * network answers, then read the stored state back through the repository. The direct test shows
 * which edits become unsynced records and which are applied at once.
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

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.database.models.PlaylistSongMapper;
import com.meltedor.android.fragments.MusicAlbumFragment;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.dialogs.OptionsDialog;
import app.event.ItemListener;
import app.network.ApiResponseCallback;
import backend.StubServer;

/** The user's own playlists, made and edited on the device (PlaylistRepository). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {

    /**
     * A new backend is made for each test and stopped after it, so answers from one test's backend
     * cannot run in the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Clears the preferences and the secure store that an earlier test left behind, so the
        // number below signs in as a new user.
        server = AppDriver.startFreshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    @Test
    public void songsGoIntoANewPlaylistThatIsRenamedFromItsScreen() {
        HomeActivity home = AppDriver.openHome(server, "923400041");
        OptionsDialog options = new OptionsDialog();
        ApiResponseCallback<Object> callback = new ApiResponseCallback<>();
        // The first add takes the chooser's new-playlist path: the name is typed, then
        // create-and-add both makes the playlist and puts song 301 in it.
        options.showSongOptionsAt(home, PlayerDriver.content("1", "301"), 0, true, null, false, "1", callback, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linear).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.new_playlist_btn).performClick();
        ((EditText) chooser.findViewById(R.id.et_playlist_name)).setText("Road trip");
        chooser.findViewById(R.id.create_add_playlist).performClick();

        // The second add finds the playlist just made; the wait checks that it is the chooser's
        // only row before that row is tapped to add song 302.
        options.showSongOptionsAt(home, PlayerDriver.content("1", "302"), 0, true, null, false, "1", callback, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_playlist_linear).performClick();
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.playlist_list);
        waitUntil("the playlists", () -> playlists.getChildCount() == 1);
        playlists.getChildAt(0).performClick();

        View root = home.getWindow().getDecorView();
        // The tab is picked by its view id inside the indicator rather than by text; the wait that
        // follows checks that it led to the screen listing Playlists.
        home.findViewById(R.id.indicator).findViewById(4).performClick();
        waitUntil("my collection", () -> viewText(root).contains("Playlists"));
        tap(root, "Playlists");
        waitUntil("the playlist", () -> viewText(root).contains("Road trip"));
        tap(root, "Road trip");
        // The fragment may sit inside child fragments, and the wait holds until its view shows a
        // song title, so the rows are bound before anything is read from them.
        waitUntil("its songs", () -> shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class) != null
                && viewText(shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class).getView()).contains("Slow River"));
        View screen = shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class).getView();
        assertTrue(viewText(screen).contains("Morning Light"));

        // Renaming starts from the playlist screen's more button and reuses the same name field
        // and confirm button that creating used.
        screen.findViewById(R.id.album_more_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rename_playlist_linear).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_playlist_name)).setText("Long road");
        rename.findViewById(R.id.create_add_playlist).performClick();
        // The same screen view is watched because the title is updated in place, without opening a
        // new fragment.
        waitUntil("the new name", () -> viewText(screen).contains("Long road"));

        // The playlist was made on the device, so it is the first added-unsynced playlist; the
        // count is stored as a string, and both songs appear as unsynced mappings.
        Playlist playlist = PlaylistRepository.getAddedUnsyncedPlaylists().get(0);
        assertEquals("Long road", playlist.getPlaylistTitle());
        assertEquals("2", playlist.getSongCount());
        assertEquals(2, PlaylistRepository.getUnsyncedMappings(playlist.getPlaylistId()).size());
    }

    @Test
    public void editModeRemovesAndReordersSongsOfTheOwnPlaylist() {
        // Songs 301 to 303 are stored and mapped at sequences 1 to 3 before the playlist row
        // exists, so 301 is first and 303 is last.
        for (int i = 1; i <= 3; i++) {
            SongStore.saveSong(song("30" + i, "60"));
            PlaylistRepository.saveSongMapping("local-5", "local-5", "30" + i, i, false, true);
        }
        // Made with a song count of 3 and a duration of 180, using the same flag pair (false,
        // true) as the playlist made here in the last test.
        PlaylistRepository.createUserPlaylist("local-5", "Mix", 3, "", "", 180, false, true);
        HomeActivity home = AppDriver.openHome(server, "923400042");
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.indicator).findViewById(4).performClick();
        waitUntil("my collection", () -> viewText(root).contains("Playlists"));
        tap(root, "Playlists");
        waitUntil("the playlist", () -> viewText(root).contains("Mix"));
        tap(root, "Mix");
        // Waits until position 2 has a view holder, so that all three rows are bound before edit
        // mode selects one of them.
        waitUntil("its songs", () -> shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class) != null
                && ((RecyclerView) shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class).getView()
                .findViewById(R.id.content_list)).findViewHolderForAdapterPosition(2) != null);
        View screen = shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.content_list);

        screen.findViewById(R.id.edit_btn).performClick();
        // Runs whatever entering edit mode posted to the main looper, so the rows respond to
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting row 0 (song 301) and confirming the alert deletes it, which leaves 302 then
        // 303 and a count of "2".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", PlaylistRepository.findUserPlaylist("local-5").getSongCount());
        assertEquals(Arrays.asList("302", "303"), ids(PlaylistRepository.buildAlbumBean("local-5").getContents()));

        screen.findViewById(R.id.edit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a drag of the first song below the second, as the drag helper reports it
        ((ItemListener) list.getAdapter()).onItemMove(0, 1);
        screen.findViewById(R.id.done_btn).performClick();
        assertEquals(Arrays.asList("303", "302"), ids(PlaylistRepository.buildAlbumBean("local-5").getContents()));
    }

    /**
     * Primary ids in list order, so song order can be compared as a plain list.
     */
    private static java.util.List<String> ids(ArrayList<ContentBean> songs) {
        java.util.List<String> ids = new ArrayList<>();
        for (ContentBean bean : songs) ids.add(bean.getPrimaryId());
        return ids;
    }

    @Test
    public void removalsAndDeletionsAreKeptOnlyForWhatTheServerHas() {
        for (String id : new String[]{"301", "302", "303"}) SongStore.saveSong(song(id, "60"));
        // one playlist the server knows, one made here and not yet sent
        PlaylistRepository.createUserPlaylist("9001", "Server", 3, "", "", 180, true, false);
        PlaylistRepository.createUserPlaylist("local-1", "Local", 1, "", "", 60, false, true);
        for (int i = 0; i < 3; i++) {
            PlaylistRepository.saveSongMapping("9001", "9001", "30" + (i + 1), i + 1, true, false);
        }
        PlaylistRepository.saveSongMapping("local-1", "local-1", "301", 1, false, true);
        // A second mapping of 303 for the server's playlist, at sequence 4, carrying the local
        // flags, so it counts as added here.
        PlaylistRepository.saveSongMapping("9001", "9001", "303", 4, false, true);

        // a song the server has is kept as a removal to send; one added here goes at once
        Playlist edited = PlaylistRepository.removeSongsFromPlaylist(new ArrayList<>(Arrays.asList(song("302", "60"), song("303", "60"))), "9001");
        assertEquals("1", edited.getSongCount());
        assertEquals("60", edited.getPlaylistDuration());
        assertFalse(edited.isSynced());
        ArrayList<ContentBean> left = PlaylistRepository.buildAlbumBean("9001").getContents();
        assertEquals(1, left.size());
        assertEquals("301", left.get(0).getPrimaryId());
        assertEquals(2, PlaylistRepository.getSongMappings("9001").size());
        assertTrue(PlaylistRepository.getUnsyncedMappings("9001").get(0).isDeleted());
        assertEquals(2, PlaylistRepository.getLastSequence("9001"));

        // reorder numbers the songs from 1 in list order and takes the cover from the last one
        ContentBean first = song("302", "60");
        first.setImageUrlThumbnail("cover-302");
        // 302 is put back with the local flags so it is in the playlist again before the reorder.
        PlaylistRepository.saveSongMapping("9001", "9001", "302", 3, false, true);
        // For the list 301 then 302, song 302 gets sequence 2, and its thumbnail cover-302 becomes
        // the playlist's; song() sets no thumbnail on 301.
        PlaylistRepository.reorderPlaylistSongs(new ArrayList<>(Arrays.asList(song("301", "60"), first)), "9001");
        PlaylistSongMapper moved = PlaylistRepository.getUnsyncedMappings("9001").get(1);
        assertEquals("302", moved.getContentId());
        assertEquals(2, moved.getSequence());
        assertEquals("cover-302", PlaylistRepository.findUserPlaylist("9001").getImageUrlThumbnail());

        PlaylistRepository.renamePlaylist("local-1", "Renamed");
        assertEquals("Renamed", PlaylistRepository.findUserPlaylist("local-1").getPlaylistTitle());

        // deleting: a playlist never sent is purged with its songs, the server's waits for the sync
        PlaylistRepository.markPlaylistDeleted("local-1");
        PlaylistRepository.markPlaylistDeleted("9001");
        assertNull(PlaylistRepository.findUserPlaylist("local-1"));
        assertEquals(0, PlaylistRepository.getSongMappings("local-1").size());
        assertEquals(1, PlaylistRepository.getDeletedUnsyncedPlaylists().size());
        // With neither playlist left to show, asking for the beans with true gives null rather
        // than an empty list.
        assertNull(PlaylistRepository.getUserPlaylistBeans(true));
    }

    /**
     * Duration is a string of seconds; the playlist's duration is kept in step with it, as the 180
     * to 60 check shows.
     */
    private static ContentBean song(String id, String seconds) {
        ContentBean bean = new ContentBean();
        bean.setPrimaryId(id);
        bean.setContentType("1");
        bean.setTitle("Song " + id);
        bean.setDuration(seconds);
        return bean;
    }
}
