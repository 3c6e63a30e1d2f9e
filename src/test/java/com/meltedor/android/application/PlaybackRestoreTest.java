/*
 * Checks that the music queue, its shuffle order and its current index survive the loss of the
 * process. A signed-in user plays a three-song shuffled queue through a hosted music service until
 * all three plays are recorded and the index is back on the first shuffled song. The test then
 * moves the process lifecycle to the background, clears the playback manager and starts a new
 * service and HomeActivity. It expects the same queue, order and index, the footer showing the
 * saved song, and a play action from the notification broadcast to make that song the fourth
 * recorded play.
 */
package com.meltedor.android.application;

import static com.meltedor.android.PlayerDriver.content;
import static com.meltedor.android.PlayerDriver.deliverStarts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicNotificationBroadcast;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.music.MusicServiceExoNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** The queue, its position and shuffle order come back after the process is gone. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRestoreTest {

    private StubServer server;
    /**
     * Kept in a field so tearDown can pass it to stopAll along with the server.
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

    @Test
    public void footerComesBackWithTheSavedQueueAndPlaysFromIt() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        ServiceController<MusicServiceExoNotification> service = PlayerDriver.hostMusicService();
        recorder = new PlayerDriver.Recorder();
        ArrayList<ContentBean> queue = new ArrayList<>(List.of(content("1", "301"), content("1", "302"), content("1", "303")));
        home.playContentsWithPlaylist(queue, true, 0);
        // Copied before playback goes on, so the comparison after the restore is against the order
        // as it was at the start.
        List<Integer> order = new ArrayList<>(MusicPlaybackManager.getInstance().getShuffleOrder());
        assertTrue(deliverStarts(service));
        // Maps shuffle positions to song ids; for example, order [2, 0, 1] gives 303, 301, 302,
        // the sequence the recorder must see.
        String[] shuffled = order.stream().map(i -> queue.get(i).getPrimaryId()).toArray(String[]::new);
        recorder.waitForPlays(shuffled);
        // Waits, at the end of the queue, until the index is back on the first shuffled song; the
        // index read next is what the restore must bring back.
        AppDriver.waitUntil("the queue's end", () -> MusicPlaybackManager.getInstance().getSongIndex() == order.get(0));
        int index = MusicPlaybackManager.getInstance().getSongIndex();
        assertEquals((int) order.get(0), index);

        // The app goes to the background (the host runs no process lifecycle of its own: it is
        // moved here), then its process is gone with everything in memory.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Both events are sent so the registry passes through started and ends in created, which
        // its observers see as a move to the background.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        // Dropping the service link and resetting the manager clears what was held in memory,
        // leaving only what the app stored, as after the process is killed.
        MusicPlaybackManager.getInstance().setNotificationService(null);
        MusicPlaybackManager.getInstance().reset();

        ServiceController<MusicServiceExoNotification> restarted = PlayerDriver.hostMusicService();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // deliverStarts is retried until the restarted service has taken its start commands.
        AppDriver.waitUntil("the music service", () -> deliverStarts(restarted));
        AppDriver.waitUntil("the footer", () -> again.findViewById(R.id.music_seek) != null);
        List<String> ids = new ArrayList<>();
        // The restored queue is in its original order; the shuffle comes back separately through
        // getShuffleOrder.
        for (ContentBean song : MusicPlaybackManager.getInstance().getQueue()) ids.add(song.getPrimaryId());
        assertEquals(List.of("301", "302", "303"), ids);
        assertEquals(order, MusicPlaybackManager.getInstance().getShuffleOrder());
        assertEquals(index, MusicPlaybackManager.getInstance().getSongIndex());
        assertEquals(queue.get(index).getTitle(), PlayerDriver.footerText(again, R.id.music_seek, R.id.song_name));

        // A play intent is sent straight to the receiver, the way a notification button would
        // deliver it.
        new MusicNotificationBroadcast().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.meltedor.android.player.play"));
        // Three plays were recorded before the restart, so the fourth, at index 3, must be the
        // restored song.
        AppDriver.waitUntil("the restored song plays", () -> recorder.plays.size() == 4);
        assertEquals(queue.get(index).getPrimaryId(), recorder.plays.get(3));
    }
}
