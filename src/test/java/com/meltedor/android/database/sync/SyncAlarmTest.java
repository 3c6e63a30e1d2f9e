/*
 * Tests the background sync the alarm runs, against a stub backend whose User record shows what
 * arrived. Each test signs in on a fresh install and makes local changes such as album likes,
 * saved songs, user playlists with song mappings and recorded streams. It then fires the app's
 * alarm from the shadow AlarmManager or calls the sync directly. Because the sync finishes
 * asynchronously, waitUntil polls until the backend record and the local unsynced markers agree.
 * The cases are the first upload and its read-back after local data is cleared, no upload when
 * logged out or offline, edits and deletions of synced playlists with unlikes, and an unlike made
 * while a request is under way.
 */
package com.meltedor.android.database.sync;

import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Playlist;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.content.store.AlbumRepository;
import app.content.store.ContentStreamStore;
import app.content.store.PlaylistRepository;
import app.content.store.SongDownloadManager;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.prefs.Preferences;
import backend.StubServer;
import backend.User;

/** The background sync the alarm runs, and what the backend gives back from it. */
@RunWith(RobolectricTestRunner.class)
public class SyncAlarmTest {

    private StubServer server;
    private final Context app = AppController.getInstance();

    @Before
    public void setUp() {
        server = AppDriver.startFreshInstall();
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    @Test
    public void alarmSendsCollectionPlaylistsAndStreamsThatComeBackOnTheNextRead() {
        AppDriver.openHome(server, "923400051");
        User user = PlayerDriver.user(server);
        // Likes album 202 (type 3) locally; the final true is a like, and the same call with
        // false, used in later tests, is the unlike.
        AppUtils.openContentByType("3", null, null, album("202"), null, true);
        ContentBean song = PlayerDriver.content("1", "301");
        SongStore.saveSong(song);
        // The mapping and the playlist use the local id local-7, which the sync replaces with the
        // id the server gives.
        PlaylistRepository.saveSongMapping("local-7", "local-7", "301", 1, false, true);
        PlaylistRepository.createUserPlaylist("local-7", "Road trip", 1, "", "", 24, false, true);
        ContentStreamStore.addStream("301", "1", "1", 20, 24, "1", null, null, "", "", "1");

        fireAlarm();
        // The run is done when the backend holds the playlist, a stream and the album like, and
        // nothing local is still marked unsynced.
        waitUntil("the sync", () -> user.playlists.size() == 1 && !user.streams.isEmpty()
                && user.favourites.containsKey("3:202") && !AlbumRepository.hasUnsynced()
                && PlaylistRepository.getAddedUnsyncedPlaylists().isEmpty());
        // The album like also reached the backend for the album's first song, keyed with type 1.
        assertTrue(user.favourites.containsKey("1:" + album("202").getContents().get(0).getPrimaryId()));
        User.Playlist sent = user.playlists.values().iterator().next();
        assertEquals(Arrays.asList("301"), sent.contents);
        // the playlist now goes by the id the server gave it
        assertEquals("Road trip", PlaylistRepository.findUserPlaylist(sent.id).getPlaylistTitle());
        assertEquals("301", user.streams.get(0).get("content_id"));
        // A positive stream_sync_time shows the time of the last stream report was stored.
        assertTrue(Preferences.getInstance(app).getLong("stream_sync_time") > 0);
        // The run scheduled the alarm again, so syncing continues after each run.
        assertNotNull("the alarm goes on", alarms().getNextScheduledAlarm());

        // another device (or this one after its data is cleared) reads it all back
        SongDownloadManager.clearSongData();
        AppController.getInstance().getSyncAlarm().fetchCollectionSync();
        AppController.getInstance().getSyncAlarm().fetchPlaylistSync();
        waitUntil("the read", () -> AlbumRepository.isFavorite("202", "1") && PlaylistRepository.findUserPlaylist(sent.id) != null);
        assertEquals("Road trip", PlaylistRepository.buildAlbumBean(sent.id).getPlaylist_title());
        assertEquals("301", PlaylistRepository.buildAlbumBean(sent.id).getContents().get(0).getPrimaryId());
    }

    @Test
    public void nothingIsSentOfflineOrLoggedOutButTheAlarmGoesOn() {
        AppDriver.openHome(server, "923400052");
        User user = PlayerDriver.user(server);
        AppUtils.openContentByType("3", null, null, album("202"), null, true);
        // Clearing the scheduled list lets the count at the end show how many alarms the two runs
        // below leave behind.
        alarms().getScheduledAlarms().clear();

        // First run: logged out. Second run: logged in again but with no active network.
        Preferences.getInstance(app).putBoolean("isLoggedIn", false);
        new SyncAlarm().onReceive(app, new Intent(app, SyncAlarm.class));
        Preferences.getInstance(app).putBoolean("isLoggedIn", true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new SyncAlarm().onReceive(app, new Intent(app, SyncAlarm.class));
        // With nothing sent there is no event to wait for, so the test waits half a second before
        // checking that the like is still unsent.
        long until = System.currentTimeMillis() + 500;
        waitUntil("a moment", () -> System.currentTimeMillis() > until);
        // Neither run sent the like, yet one alarm is scheduled afterwards.
        assertTrue(user.favourites.isEmpty());
        assertTrue(AlbumRepository.hasUnsynced());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void editsOfASyncedPlaylistAndUnlikesAreSentToo() {
        AppDriver.openHome(server, "923400053");
        User user = PlayerDriver.user(server);
        AppUtils.openContentByType("3", null, null, album("202"), null, true);
        for (String id : new String[]{"301", "302"}) {
            SongStore.saveSong(PlayerDriver.content("1", id));
        }
        // local-8 gets two songs and local-9 none; both are created unsynced so the first run
        // uploads them.
        PlaylistRepository.createUserPlaylist("local-8", "Keep", 2, "", "", 44, false, true);
        PlaylistRepository.createUserPlaylist("local-9", "Drop", 0, "", "", 0, false, true);
        PlaylistRepository.saveSongMapping("local-8", "local-8", "301", 1, false, true);
        PlaylistRepository.saveSongMapping("local-8", "local-8", "302", 2, false, true);
        ContentStreamStore.addStream("301", "1", "1", 20, 24, "1", null, null, "", "", "1");
        fireAlarm();
        waitUntil("the first sync", () -> user.playlists.size() == 2 && PlaylistRepository.getAddedUnsyncedPlaylists().isEmpty()
                && !AlbumRepository.hasUnsynced() && Preferences.getInstance(app).getLong("stream_sync_time") > 0);
        // After the first sync, the local ids still find the playlists, and getPlaylistId now
        // returns the server's ids, which the edits below use.
        String keep = PlaylistRepository.findUserPlaylist("local-8").getPlaylistId();
        String drop = PlaylistRepository.findUserPlaylist("local-9").getPlaylistId();

        PlaylistRepository.renamePlaylist(keep, "Kept");
        PlaylistRepository.removeSongsFromPlaylist(new ArrayList<>(Arrays.asList(PlayerDriver.content("1", "301"))), keep);
        PlaylistRepository.markPlaylistDeleted(drop);
        AppUtils.openContentByType("3", null, null, album("202"), null, false);
        // Plays are timed in whole seconds, so the new stream is added only once the clock has
        // passed the second in which the first report was made; its time is then later than that
        // report.
        long reported = System.currentTimeMillis() / 1000;
        waitUntil("a later second (plays are timed in seconds)", () -> System.currentTimeMillis() / 1000 > reported);
        ContentStreamStore.addStream("302", "1", "1", 15, 20, "1", null, null, "", "", "1");
        fireAlarm();
        waitUntil("the second sync", () -> user.playlists.get(drop).deleted && "Kept".equals(user.playlists.get(keep).title)
                && user.favourites.isEmpty() && !AlbumRepository.hasUnsynced());
        // The server's copy keeps only 302 after 301 was removed locally.
        assertEquals(Arrays.asList("302"), user.playlists.get(keep).contents);
        // a play after the last stream report is reported on the next run
        waitUntil("the second play's report", () -> user.streams.size() == 2 && "302".equals(user.streams.get(1).get("content_id")));
        // Once the server has the changes, the deleted playlist is dropped locally and the removed
        // mapping is gone, leaving one of the two.
        waitUntil("the local clean-up", () -> PlaylistRepository.getDeletedUnsyncedPlaylists().isEmpty()
                && PlaylistRepository.getSongMappings(keep).size() == 1);
        Playlist kept = PlaylistRepository.findUserPlaylist(keep);
        assertTrue(kept.isSynced());
        assertFalse(AlbumRepository.isFavorite("202", "1"));
    }

    /** An unlike made while the sync's request is under way is not taken as sent: the next run sends it. */
    @Test
    public void anUnlikeMadeWhileTheSyncIsUnderWayGoesOutWithTheNextRun() {
        AppDriver.openHome(server, "923400054");
        User user = PlayerDriver.user(server);
        AppUtils.openContentByType("3", null, null, album("202"), null, true);
        AppUtils.openContentByType("3", null, null, album("203"), null, true);
        // Called directly instead of through the alarm, so the unlike below is made while this
        // request is out.
        AppController.getInstance().getSyncAlarm().syncCollectionChanges();
        // the answer is handled on the main thread, so this comes before it
        AppUtils.openContentByType("3", null, null, album("202"), null, false);
        // The list of unsynced favourites empties when the answer is handled, yet the unlike made
        // after sending still leaves something unsynced.
        waitUntil("the answer", () -> AlbumRepository.getUnsyncedFavoriteAlbums().isEmpty());
        assertTrue(user.favourites.containsKey("3:202"));
        assertTrue(AlbumRepository.hasUnsynced());

        AppController.getInstance().getSyncAlarm().syncCollectionChanges();
        // The second run sends only the pending unlike; the like of 203 from the first run stays.
        waitUntil("the next run", () -> !user.favourites.containsKey("3:202") && !AlbumRepository.hasUnsynced());
        assertTrue(user.favourites.containsKey("3:203"));
    }

    /** Fires the sync alarm the app set, as AlarmManager would. */
    private void fireAlarm() {
        // The next scheduled alarm is the app's sync alarm; sending its PendingIntent delivers the
        // broadcast as AlarmManager would.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull("the app set its sync alarm", alarm);
        try {
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** An album as the app reads it (get_album_content). */
    private static AlbumDataBean album(String id) {
        try {
            // Uses the app's own API client with the stored appKey, userId and sessionId, so the
            // bean has the shape the app works with; an I/O failure fails the test.
            return ApiClient.createService(AppController.getInstance(), false, false, false).getAlbumContent(12, "get_album_content",
                    PlayerDriver.pref("appKey"), PlayerDriver.pref("userId"), "1", PlayerDriver.pref("sessionId"), "1", "1", "0", id)
                    .execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
