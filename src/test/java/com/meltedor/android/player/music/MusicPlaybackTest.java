/*
 * Drives music playback through the footer player and a MusicServiceExoNotification hosted by
 * PlayerDriver, with a PlayerDriver.Recorder whose plays and actions the tests wait on. The tests
 * check several things: which URL is streamed (preview, full or the cached file), refusals for
 * content with no preview or with no network, queue edits and the shuffle order, and playing
 * through the queue. They also check control by notification intents and media keys sent straight
 * to MusicNotificationBroadcast, and stream reports reaching StubServer and later being synced by
 * SyncAlarm. play and playFromFooter set the home, service and recorder fields that footer, the
 * checks and tearDown read, so they must run first.
 */
package com.meltedor.android.player.music;

import static com.meltedor.android.PlayerDriver.content;
import static com.meltedor.android.PlayerDriver.mediaUri;
import static com.meltedor.android.PlayerDriver.player;
import static com.meltedor.android.PlayerDriver.songs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.exoplayer2.C;
import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.database.sync.SyncAlarm;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import app.adapters.QueueAdapter;
import app.content.store.QueueSongStore;
import app.content.store.SongDownloadManager;
import backend.StubServer;

/** Playing music, stream reporting, and notification and media-button controls. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HomeActivity home;
    private ServiceController<MusicServiceExoNotification> service;
    /**
     * Set only by playFromFooter, and passed to PlayerDriver.stopAll in tearDown.
     */
    private PlayerDriver.Recorder recorder;

    @Before
    public void setUp() {
        server = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        PlayerDriver.stopAll(recorder, server);
    }

    /** Signs in, hosts the service and plays the songs from the footer player, which plays them through. */
    private void play(boolean paid, String... ids) {
        // paid chooses between a subscriber and an unpaid user, which decides between full and
        // preview URLs.
        home = PlayerDriver.signInToHome(server, "923456789", paid);
        playFromFooter(ids);
    }

    private void playFromFooter(String... ids) {
        service = PlayerDriver.hostMusicService();
        recorder = new PlayerDriver.Recorder();
        recorder.playFromFooter(home, service, ids);
    }

    private String footer(int id) {
        // Reads the text of a view inside the music footer, found under R.id.music_seek.
        return PlayerDriver.footerText(home, R.id.music_seek, id);
    }

    private void press(Intent intent) {
        // Calls onReceive directly on a new receiver rather than broadcasting. The receiver runs
        // at once, but the playback it triggers may still finish later, so the tests wait on the
        // recorder.
        new MusicNotificationBroadcast().onReceive(app, intent);
    }

    private static Intent mediaKey(int action, int keyCode) {
        // Wraps the key event in ACTION_MEDIA_BUTTON, as a headset button sends it.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    /** The app asks for the preview of an unpaid user, even one the backend has since made paid. */
    @Test
    public void playsSongInFooterFromItsSignedStreamUrl() {
        home = PlayerDriver.signInToHome(server, "923456789", false);
        PlayerDriver.user(server).subscriptionStatus = "1";
        playFromFooter("301");
        String uri = mediaUri(service.get());
        // The signed URL carries user_id first and then a signature parameter.
        assertTrue(uri, uri.startsWith(server.url() + "media/preview/301.wav?user_id="));
        assertTrue(uri, uri.contains("&signature="));
        assertTrue(player(service.get()).getPlayWhenReady());
        assertEquals("Morning Light", footer(R.id.song_name));
        assertEquals("Ana Lua", footer(R.id.album_name));
    }

    @Test
    public void fullPackSubscriberStreamsTheFullSongAndNextPlaysItsCachedCopy() {
        // Gives the data partition the same free space as DownloadTest before the full song is
        // streamed and cached.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        play(true, "301");
        assertTrue(mediaUri(service.get()), mediaUri(service.get()).startsWith(server.url() + "media/full/301.wav?"));
        AppDriver.waitUntil("the song in the cache", () -> SongDownloadManager.isSongCached("301"));
        // The play intent, sent after the song has ended, plays it again. The second play must
        // come from the cached file path, with played-from "3".
        press(new Intent("com.meltedor.android.player.play"));
        recorder.waitForPlays("301", "301");
        assertEquals("3", MusicPlaybackManager.getInstance().getPlayedFrom());
        assertEquals(SongDownloadManager.findSong("301").getDownloadPath(), mediaUri(service.get()));
    }

    @Test
    public void nonSubscriberIsRefusedWhatHasNoPreview() {
        home = PlayerDriver.signInToHome(server, "923456789", false);
        ContentBean noPreview = content("1", "302");
        // With a null preview URL and no subscription, playPreview shows no_preview_msg and starts
        // no service.
        noPreview.setPreviewURL(null);
        home.playPreview(noPreview);
        assertEquals(home.getString(R.string.no_preview_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        MusicPlaybackManager manager = MusicPlaybackManager.getInstance();
        manager.setQueue(songs("301"));
        // Both appendContent and enqueueNext skip the song without a preview, so the queue keeps
        // only 301. A playable song given to enqueueNext goes right after it, at index 1.
        manager.appendContent(noPreview);
        manager.enqueueNext(noPreview);
        assertEquals(1, manager.getQueue().size());
        manager.enqueueNext(content("1", "303"));
        assertEquals("303", manager.getQueue().get(1).getPrimaryId());

        // A null active network makes the device offline, so playContentsOnline refuses with
        // subscription_offline_msg and starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.playContentsOnline(songs("301"), false, 0);
        assertEquals(home.getString(R.string.subscription_offline_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Dragging songs over the playing one keeps it playing; the shuffle order follows removals and
     * additions; the store keeps the whole queue.
     */
    @Test
    public void queueEditsKeepThePlayingSongTheShuffleOrderAndTheStore() {
        home = PlayerDriver.signInToHome(server, "923456789", false);
        MusicPlaybackManager manager = MusicPlaybackManager.getInstance();
        manager.setQueue(songs("301", "302", "303"));
        // Index 1 is 302. Wherever the move from 0 to 2 puts 302, getSongIndex must follow it so
        // that it still names 302.
        manager.setSongIndex(1);
        new QueueAdapter(home, null, null, null).onItemMove(0, 2);
        assertEquals("302", manager.getQueue().get(manager.getSongIndex()).getPrimaryId());

        manager.setShuffleEnabled(true);
        manager.removeFromQueue(0);
        // Compared as sorted sets, because the shuffled order is random. What is checked is that
        // the indices match the queue's positions: 0–1 after removing one of three songs, and 0–2
        // after adding one.
        assertEquals(new TreeSet<>(Arrays.asList(0, 1)), new TreeSet<>(manager.getShuffleOrder()));
        manager.appendContent(content("1", "304"));
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2)), new TreeSet<>(manager.getShuffleOrder()));
        // Three songs, minus one removed, plus one appended, gives 3 in the stored queue.
        assertEquals(3, QueueSongStore.loadQueue().size());
    }

    @Test
    public void queuePlaysInOrderStopsAtItsEndAndPlaysThroughAgain() {
        play(false, "301", "302");
        // An index back at 0 marks the queue's end. The player still holds 302's URI, while the
        // footer shows the title of 301 at index 0.
        AppDriver.waitUntil("the queue's end", () -> MusicPlaybackManager.getInstance().getSongIndex() == 0);
        assertTrue(mediaUri(service.get()).contains("/302.wav?"));
        assertEquals("Morning Light", footer(R.id.song_name));
        press(new Intent("com.meltedor.android.player.play"));
        // Pressing play at the end plays the whole queue again, so the recorder expects all four
        // plays in order.
        recorder.waitForPlays("301", "302", "301", "302");
    }

    @Test
    public void notificationAndMediaButtonsControlThePlayer() throws PendingIntent.CanceledException {
        play(false, "301", "302");
        AppDriver.waitUntil("the queue's end", () -> MusicPlaybackManager.getInstance().getSongIndex() == 0);
        // The key-up press goes first. The plays expected after both presses show only one more
        // play of 302, which comes from the key-down.
        press(mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        press(mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        recorder.waitForPlays("301", "302", "302");
        press(new Intent("com.meltedor.android.player.previous"));
        recorder.waitForPlays("301", "302", "302");
        AppDriver.waitUntil("the end of the queue", () -> recorder.actions.contains("action.songCompleted"));
        press(new Intent("com.meltedor.android.player.pause"));
        AppDriver.waitUntil("the pause", () -> recorder.actions.contains("action.songPaused"));
        // Tag "0" on the play/pause button is the paused state that the footer shows.
        assertEquals("0", PlayerDriver.footerView(home, R.id.music_seek, R.id.play_pause_btn).getTag());
        // the headset's play/pause key plays again what is paused
        recorder.actions.clear();
        press(mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        AppDriver.waitUntil("the play", () -> recorder.actions.contains("action.songPlaying"));

        // a tap on the notification's body opens the app
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        // Idling the main looper runs the activity start that the sent PendingIntent queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void streamEndIsReportedAndThenSynced() {
        play(false, "301");
        // Waits until the player knows the song's length, that is, until the song has loaded,
        // before it is skipped.
        AppDriver.waitUntil("the song's length", () -> player(service.get()).getDuration() != C.TIME_UNSET);
        // The host plays no audio, so no progress tick counts listening time: five ticks stand in.
        service.get().setPlayCount(5);
        press(new Intent("com.meltedor.android.player.next"));
        // Skipping to the next song ends the stream, and the report carries the ticks as
        // play_duration. is_preview_content is "1" because the user is unpaid.
        AppDriver.waitUntil("the stream report", () -> report("play_duration") != null);
        Map<String, Object> end = report("play_duration");
        assertEquals("5", end.get("play_duration"));
        assertEquals("1", end.get("is_preview_content"));

        // The sync alarm sends the stored stream record again, now under the key duration, with
        // played_from "1".
        new SyncAlarm().onReceive(app, new Intent());
        AppDriver.waitUntil("the stream sync", () -> report("duration") != null);
        Map<String, Object> synced = report("duration");
        assertEquals("5", synced.get("duration"));
        assertEquals("1", synced.get("is_preview_content"));
        assertEquals("1", synced.get("played_from"));
    }

    /** The first report of song 301 the server received that carries the key. */
    private Map<String, Object> report(String key) {
        // Iterates over a copy so that reports the server adds meanwhile do not disturb the loop.
        // Returns null until a matching report arrives, which the waits poll for.
        for (Map<String, Object> report : new ArrayList<>(PlayerDriver.user(server).streams)) {
            if ("301".equals(report.get("content_id")) && report.containsKey(key)) return report;
        }
        return null;
    }
}
