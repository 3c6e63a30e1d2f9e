/*
 * Writes several kinds of record the data layer keeps: a play queue, a downloaded song with its
 * file and key, a favourite album, a playlist made here with one song, and a stream entry. It then
 * drops every cached Realm handle so the next read opens the stored files again. Each record is
 * then read back, which shows that it came from what was written and not from memory.
 */
package app.content.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.ContentStream;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ContentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** The data layer keeps what it stores across a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class StoreRestartTest {

    @Test
    public void queueDownloadsCollectionPlaylistsAndStreamsOutliveARestart() throws Exception {
        // Saved out of id order, so the queue check shows the saved order is kept rather than
        // sorted by id.
        QueueSongStore.saveQueue(new ArrayList<>(Arrays.asList(song("303", "Paper Boats"), song("301", "Morning Light"),
                song("302", "Slow River"))));
        File file = new File(AppController.getInstance().getFilesDir(), "301.mp3");
        // A real file is written, so that after the restart the stored download path can be shown
        // to still point at an existing file.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        SongDownloadManager.saveSong(song("301", "Morning Light"), "1", true, true, file.getPath(),
                System.currentTimeMillis(), "0123456789abcdef");
        AlbumDataBean album = new AlbumDataBean();
        album.setAlbumId("202");
        album.setAlbumName("Waves");
        // Going by the checks after the restart, these flags make the album a favourite that is
        // not yet synced.
        AlbumRepository.saveAlbum(album, true, false, false);
        SongStore.saveSong(song("302", "Slow River"));
        PlaylistRepository.createUserPlaylist("local-3", "Road trip", 1, "", "", 20, false, true);
        PlaylistRepository.saveSongMapping("local-3", "local-3", "302", 1, false, true);
        // One stream entry for song 301; after the restart it must be the only stream waiting to
        // sync.
        ContentStreamStore.addStream("301", "1", "1", 20, 24, "1", null, null, "", "", "1");
        // Kept so the test can prove that the restart gave a new Realm rather than the cached one.
        Realm before = AppController.getInstance().getRealm();

        restart();

        assertNotSame(before, AppController.getInstance().getRealm());
        List<String> queue = new ArrayList<>();
        for (ContentBean bean : QueueSongStore.loadQueue()) queue.add(bean.getTitle());
        assertEquals(Arrays.asList("Paper Boats", "Morning Light", "Slow River"), queue);
        assertTrue(SongDownloadManager.isSongDownloaded("301"));
        assertEquals("0123456789abcdef", SongDownloadManager.findSong("301").getEncryptionKey());
        assertTrue(new File(SongDownloadManager.findSong("301").getDownloadPath()).exists());
        assertTrue(AlbumRepository.isFavorite("202", "1") && AlbumRepository.hasUnsynced());
        AlbumDataBean playlist = PlaylistRepository.buildAlbumBean("local-3");
        assertEquals("Road trip", playlist.getPlaylist_title());
        assertEquals("Slow River", playlist.getContents().get(0).getTitle());
        assertEquals(1, PlaylistRepository.getAddedUnsyncedPlaylists().size());
        List<ContentStream> streams = ContentStreamStore.getStreamsToSync();
        assertEquals(1, streams.size());
        assertEquals("301", streams.get(0).getContent_id());
    }

    /** As a new process does: a new Realm on the same files, read from what was written. */
    private static void restart() throws ReflectiveOperationException {
        // Realm keeps its open instances in a static map; clearing it and nulling AppController's
        // field forces getRealm to open a new instance, which the test then compares with the old
        // one.
        Field instances = Realm.class.getDeclaredField("INSTANCES");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        Field realm = AppController.class.getDeclaredField("realm");
        realm.setAccessible(true);
        realm.set(AppController.getInstance(), null);
    }

    private static ContentBean song(String id, String title) {
        ContentBean bean = new ContentBean();
        bean.setPrimaryId(id);
        bean.setContentType("1");
        bean.setTitle(title);
        bean.setDuration("20");
        return bean;
    }
}
