/*
 * Checks offline downloads from start to finish. A subscriber taps the download row in the dialog
 * of the first song of album 201. The test then waits for the app's record of the download and for
 * the confirmation the stub server holds for that user. The stored file must differ from the full
 * media fetched from the server, yet give it back byte for byte when read through
 * SwitchingDataSourceFactory with the song's key. Other tests check that a non-subscriber is
 * refused, and that stored songs survive or are purged when the process lifecycle stops and
 * starts.
 */
package com.meltedor.android.player.music;

import static com.meltedor.android.AppDriver.screenText;
import static com.meltedor.android.AppDriver.shownFragment;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Song;
import com.meltedor.android.fragments.MusicAlbumFragment;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import app.content.store.SongDownloadManager;
import app.dialogs.AppUtils;
import backend.StubServer;
import backend.User;
import media.crypto.SwitchingDataSourceFactory;

/** A song downloaded for offline use, kept encrypted and played back from the file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The first test taps the first row of album 201 and then waits for this id, so it relies on
     * that row being this song.
     */
    private static final String SONG = "301";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startFreshInstall();
        // The manager is a singleton, so this empties the progress views it holds before this
        // test's activities add their own.
        MusicPlaybackManager.getInstance().getProgressViews().clear();
        // the emulated device has 4 GB free on its data partition
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    @Test
    public void subscriberDownloadsSongThatPlaysBackFromTheEncryptedFile() throws IOException {
        // true signs in as a paying subscriber, for whom the more button and the download row are
        // shown; nonSubscriberIsRefused passes false.
        HomeActivity home = PlayerDriver.signInToHome(server, "923400022", true);
        RecyclerView list = albumSongs(openAlbum("201"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_btn).performClick();
        // The more button opens a dialog, and the latest dialog is the one holding the download
        // row.
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.download_liner);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();

        // The first wait is for the app's own record of the download. The second is for the
        // confirmation the server stored for this user, which is a separate request.
        waitUntil("the download", () -> SongDownloadManager.isSongDownloaded(SONG));
        User user = PlayerDriver.user(server);
        waitUntil("confirm_download", () -> !user.downloads.isEmpty());
        assertEquals("1", user.downloads.get(0).get("successful_download"));
        Song song = SongDownloadManager.findSong(SONG);
        File file = new File(song.getDownloadPath());
        // The full media, not the preview, is the plain data the stored file must decrypt back to.
        byte[] plain = fetch(server.url() + "media/full/" + SONG + ".wav");
        // Together with the next check, this proves the file is not the plain data but decrypts to
        // it exactly with the key saved for the song.
        assertFalse("kept encrypted", Arrays.equals(plain, Files.readAllBytes(file.toPath())));
        assertArrayEquals(plain, play(file, song.getEncryptionKey()));

        // Opening home with moveToDownloads must list the downloaded song by its title.
        Intent downloads = new Intent(home, HomeActivity.class).putExtra("moveToDownloads", true);
        HomeActivity shown = Robolectric.buildActivity(HomeActivity.class, downloads).setup().get();
        waitUntil("the downloads list", () -> screenText(shown).contains("Morning Light"));
    }

    @Test
    public void nonSubscriberIsRefused() {
        PlayerDriver.signInToHome(server, "923400023", false);
        RecyclerView list = albumSongs(openAlbum("201"));
        // Without a subscription the row has no more button, so the download dialog cannot be
        // reached from the list.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_btn).getVisibility());

        // the server's check refuses too, whatever screen asks
        AppUtils.checkDownloadValidity(PlayerDriver.content("1", SONG), null, 0);
        // After the refusal, no download task must exist for the song and no download record
        // either.
        waitUntil("the refusal", () -> "Invalid Download".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MusicPlaybackManager.getInstance().getDownloadTask(SONG));
        assertFalse(SongDownloadManager.isSongDownloaded(SONG));
    }

    @Test
    public void expiredCacheIsPurgedWhenTheAppComesBackButDownloadsStay() throws IOException {
        // 8 × 86,400,000 ms = 691,200,000 ms earlier. That is old enough that the cache entry 302
        // is purged while download 303, with the same age, stays. 304, stored now, also stays.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 86_400_000L;
        File cached = store("302", false, eightDaysAgo);
        File downloaded = store("303", true, eightDaysAgo);
        File fresh = store("304", false, System.currentTimeMillis());

        // ProcessLifecycleOwner's lifecycle is cast to LifecycleRegistry so the test can push
        // events into it by hand.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // ON_STOP goes first, so that ON_START is a real move back to the foreground, as when the
        // app comes back.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);

        assertFalse(cached.exists());
        assertFalse(SongDownloadManager.isSongCached("302"));
        assertTrue(downloaded.exists() && SongDownloadManager.isSongDownloaded("303"));
        assertTrue(fresh.exists() && SongDownloadManager.isSongCached("304"));
    }

    /** A song file kept as a download (or as a cache entry) at the given time. */
    private static File store(String id, boolean download, long time) throws IOException {
        // Three bytes stand for the song body, because only the file's existence and its record
        // are checked.
        File file = new File(AppController.getInstance().getFilesDir(), id + ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ContentBean bean = new ContentBean();
        bean.setPrimaryId(id);
        bean.setTitle("Song " + id);
        SongDownloadManager.saveSong(bean, "1", download, true, file.getPath(), time, "0123456789abcdef");
        // Returns the file at the path the store recorded, not the one written, so the checks look
        // where the app keeps it.
        return new File(SongDownloadManager.findSong(id).getDownloadPath());
    }

    /** An album opened as a notification opens it. */
    private static HomeActivity openAlbum(String albumId) {
        // The extras are those a notification sends to open content. contentId names the album and
        // contentType "1" is music.
        Intent intent = new Intent(AppController.getInstance(), HomeActivity.class)
                .putExtra("isFromNotification", true).putExtra("actionId", 3)
                .putExtra("contentId", albumId).putExtra("contentType", "1");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** The song list of the album screen, once its first row is shown. */
    private static RecyclerView albumSongs(HomeActivity home) {
        // Waits first for MusicAlbumFragment to be shown. It then waits for the first row, because
        // findViewHolderForAdapterPosition gives null until that row is laid out.
        waitUntil("the album screen", () -> shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class) != null);
        RecyclerView list = shownFragment(home.getSupportFragmentManager(), MusicAlbumFragment.class).getView().findViewById(R.id.content_list);
        waitUntil("the album's songs", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the whole response, and try-with-resources closes the stream even when the read
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Reads the file through the player's decrypting source. */
    private static byte[] play(File file, String key) throws IOException {
        // Builds the same source chain the player uses: the song key, with FileDataSource.Factory
        // as the upstream that reads the file.
        DataSource source = new SwitchingDataSourceFactory(key, AppController.getInstance(), null,
                new FileDataSource.Factory()).createDataSource();
        source.open(new DataSpec(Uri.fromFile(file)));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4096 bytes at a time until the source returns -1 at the end of the data.
        while ((n = source.read(buffer, 0, buffer.length)) != -1) {
            read.write(buffer, 0, n);
        }
        source.close();
        return read.toByteArray();
    }
}
