package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.shownFragment;
import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.SettingActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import app.content.store.SongDownloadManager;
import app.dialogs.AppUtils;
import app.dialogs.StoragePaths;
import app.prefs.Preferences;
import backend.StubServer;

/** The size the song cache may take (Settings, Storage) and how the cache is kept within it. */
@RunWith(RobolectricTestRunner.class)
public class SettingCacheFragmentTest {

    private static final long MIB = 1024 * 1024;
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        server = AppDriver.startFreshInstall();
        // the emulated device has 2,048,000,000 bytes free; the songs folder starts empty
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
        if (new File(StoragePaths.SONGS_CACHE_DIR).exists()) {
            try (Stream<Path> files = Files.walk(new File(StoragePaths.SONGS_CACHE_DIR).toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    @Test
    public void loweringTheLimitEvictsTheLeastRecentlyPlayedSongs() throws IOException {
        AppDriver.openHome(server, "923400061");
        // sign-in sets the limit to a quarter of the free space
        assertEquals(512_000_000L, AppUtils.getCacheMemory());
        File oldest = song("301", false, 1_000);
        File older = song("302", false, 2_000);
        File newest = song("303", false, 3_000);
        File download = song("304", true, 500);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.getWindow().getDecorView(), settings.getString(R.string.cache_title_text));
        waitUntil("the storage screen", () -> shownFragment(settings.getSupportFragmentManager(), SettingCacheFragment.class) != null);
        SeekBar bar = shownFragment(settings.getSupportFragmentManager(), SettingCacheFragment.class).getView().findViewById(R.id.cache_seek);
        assertEquals(1953, bar.getMax());
        assertEquals(488, bar.getProgress());
        drag(bar, 3);
        assertEquals(3 * MIB, AppUtils.getCacheMemory());
        answer(DialogInterface.BUTTON_POSITIVE);

        // 4 MiB kept, 95% of 3 MiB allowed: the two least recently played go, the download stays
        assertFalse(oldest.exists() || older.exists());
        assertFalse(SongDownloadManager.isSongCached("301") || SongDownloadManager.isSongCached("302"));
        assertTrue(newest.exists() && SongDownloadManager.isSongCached("303"));
        assertTrue(download.exists() && SongDownloadManager.isSongDownloaded("304"));
        TextView size = shownFragment(settings.getSupportFragmentManager(), SettingCacheFragment.class).getView().findViewById(R.id.download_size);
        assertEquals("2 MB", size.getText().toString());
    }

    @Test
    public void theLimitStaysAboveTheDownloadsAndCancelKeepsTheOldOne() throws IOException {
        Preferences.getInstance(AppController.getInstance()).putLong("cacheMemory", 10 * MIB);
        File cached = song("301", false, 1_000);
        song("302", true, 500);
        song("303", true, 600);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings.getWindow().getDecorView(), settings.getString(R.string.cache_title_text));
        waitUntil("the storage screen", () -> shownFragment(settings.getSupportFragmentManager(), SettingCacheFragment.class) != null);
        SeekBar bar = shownFragment(settings.getSupportFragmentManager(), SettingCacheFragment.class).getView().findViewById(R.id.cache_seek);

        // below the 2 MiB of downloads it snaps back up to them; the 3 MiB kept exceed that, so it asks
        drag(bar, 1);
        assertEquals(2, bar.getProgress());
        assertEquals(2 * MIB, AppUtils.getCacheMemory());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10 * MIB, AppUtils.getCacheMemory());
        assertEquals(10, bar.getProgress());
        assertTrue(cached.exists());

        // raising the limit never asks
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        drag(bar, 20);
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(20 * MIB, AppUtils.getCacheMemory());
    }

    @Test
    public void cacheLimitRules() throws IOException {
        // a quarter of the free space, at most 1 GiB
        assertEquals(512_000_000L, AppUtils.getCacheLimit());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000);
        assertEquals(1024 * MIB, AppUtils.getCacheLimit());

        // an older entry whose file is already gone does not stop the eviction
        assertTrue(song("300", false, 500).delete());
        File cached = song("301", false, 1_000);
        File download = song("302", true, 500);
        // a download larger than the free space: every cache entry is evicted, still no room
        assertFalse(SongDownloadManager.needsCleanup(AppUtils.getAvailableStorage() + 1));
        assertFalse(cached.exists());
        assertTrue(download.exists());
        assertTrue(SongDownloadManager.needsCleanup(AppUtils.getAvailableStorage()));

        // downloads alone over the limit: nothing left to evict, so no room for the cache
        Preferences.getInstance(AppController.getInstance()).putLong("cacheMemory", MIB);
        assertTrue(SongDownloadManager.isDataSizeExceeded());
        assertFalse(SongDownloadManager.ensureSpace());
        assertTrue(download.exists());
    }

    /** Taps a button of the dialog the screen asks with. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the bar to a value, as a finger would. */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** A 1 MiB song kept in the cache (or as a download), last played at the given time. */
    private static File song(String id, boolean download, long playedAt) throws IOException {
        File dir = new File(download ? StoragePaths.DOWNLOAD_DIR : StoragePaths.SONGS_CACHE_DIR);
        dir.mkdirs();
        File file = new File(dir, id + ".mp3");
        Files.write(file.toPath(), new byte[(int) MIB]);
        ContentBean bean = new ContentBean();
        bean.setPrimaryId(id);
        bean.setTitle("Song " + id);
        SongDownloadManager.saveSong(bean, "1", download, true, file.getPath(), playedAt, "0123456789abcdef");
        return new File(SongDownloadManager.findSong(id).getDownloadPath());
    }
}
