/*
 * Tests HomeActivity's radio tab after a PlayerDriver sign-in, with the subscription flag on or
 * off. The playback test hosts the music service and taps a station. It then checks the order of
 * tracks and ads, the reports the stub server received and the footer, and swipes the footer away
 * to end radio mode. Another test holds the server's monitor while it taps a station and goes
 * back. The last test checks the gate's dialog and, once the server's status changes and the app
 * restarts, its toast.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.PlayerDriver.deliverStarts;
import static com.meltedor.android.PlayerDriver.mediaUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.player.music.MusicServiceExoNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StubServer;

/** The radio tab, a station played with its ads between tracks, and its gate. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private StubServer server;
    /**
     * Only the playback test creates one; elsewhere it stays null and is passed to stopAll as is.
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

    private static void tapRadioTab(HomeActivity home) {
        // The radio tab's view has the id 3 inside the indicator; the playback test then checks
        // that the pager moved to item 3.
        home.findViewById(R.id.indicator).findViewById(3).performClick();
        AppDriver.waitUntil("the tab", () -> true);
    }

    private static int tab(HomeActivity home) {
        // The pager's current item is the tab index, so a refused tap leaves it at 0.
        return ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void stationPlaysWithAdsBetweenItsTracks() {
        // The last argument is true here and false in the gate test, which is the one that meets
        // the subscription prompt.
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", true);
        ServiceController<MusicServiceExoNotification> service = PlayerDriver.hostMusicService();
        recorder = new PlayerDriver.Recorder();
        tapRadioTab(home);
        assertEquals(3, tab(home));
        View root = home.getWindow().getDecorView();
        AppDriver.waitUntil("the stations", () -> AppDriver.screenText(home).contains("Radio Sun"));
        AppDriver.tap(root, "Radio Sun");
        AppDriver.waitUntil("the station to start", () -> deliverStarts(service));
        // Waits for this exact sequence of plays: in this station an ad follows each pair of
        // tracks.
        recorder.waitForPlays("301", "303", "ad", "305", "307", "ad", "309");
        // A song index back at 0 is taken as the station's end.
        AppDriver.waitUntil("the station's end", () -> MusicPlaybackManager.getInstance().getSongIndex() == 0);

        assertEquals(List.of("2", "4"), MusicPlaybackManager.getInstance().getPlaylistIds());
        assertTrue(recorder.actions.containsAll(List.of("value.adPlaying", "action.adCompleted")));
        List<String> ads = new ArrayList<>();
        // Iterates a copy, so reports appended meanwhile cannot disturb the loop.
        for (Map<String, Object> report : new ArrayList<>(PlayerDriver.user(server).streams)) {
            // Only ad reports carry ad_id; each one becomes its id and play duration joined by a
            // colon, as in 901:5.
            if (report.containsKey("ad_id")) ads.add(report.get("ad_id") + ":" + report.get("play_duration"));
        }
        assertEquals(List.of("901:5", "902:4"), ads);
        // The URI is also the failure message, so a wrong last track shows what was loaded in
        // place of 309.
        assertTrue(mediaUri(service.get()), mediaUri(service.get()).contains("/media/full/309.wav?"));
        assertEquals("Radio Sun", PlayerDriver.footerText(home, R.id.music_seek, R.id.song_name));
        assertEquals("Morning Light", PlayerDriver.footerText(home, R.id.music_seek, R.id.album_name));

        // Swiping the footer away ends the station and reports what was heard: the host plays no
        // audio, so seven progress ticks stand in for it.
        service.get().setPlayCount(7);
        PlayerDriver.footerView(home, R.id.music_seek, R.id.swipe_up_btn).performClick();
        AppDriver.waitUntil("the footer to go", () -> home.findViewById(R.id.music_seek) == null);
        Map<String, Object> end = null;
        for (Map<String, Object> report : new ArrayList<>(PlayerDriver.user(server).streams)) {
            // If several reports carry this radio_id, the last one wins.
            if ("601".equals(report.get("radio_id"))) end = report;
        }
        assertEquals("301", end.get("content_id"));
        // The seven ticks set above come back as the string 7.
        assertEquals("7", end.get("play_duration"));
        assertFalse(MusicPlaybackManager.getInstance().isRadio());
        assertFalse(MusicPlaybackManager.getInstance().isInMusicBound());
    }

    /** Leaving a station's screen before its contents come leaves the answer nothing to bind. */
    @Test
    public void leavingAStationBeforeItsContentsComeIsSafe() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", true);
        PlayerDriver.hostMusicService();
        tapRadioTab(home);
        AppDriver.waitUntil("the stations", () -> AppDriver.screenText(home).contains("Radio Sun"));
        synchronized (server) {
            // The backend answers only once the screen has gone (its exit animation over).
            AppDriver.tap(home.getWindow().getDecorView(), "Radio Sun");
            home.onBackPressed();
            // Advances the main looper by a second, so the back press and the screen's exit finish
            // while the server is still held.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the server is released, half a second of wall-clock time lets the delayed answer
        // arrive and be handled before the check.
        long until = System.currentTimeMillis() + 500;
        AppDriver.waitUntil("its contents", () -> System.currentTimeMillis() > until);
        // Once the answer has come, no RadioDetailFragment may be showing.
        assertNull(AppDriver.shownFragment(home.getSupportFragmentManager(), RadioDetailFragment.class));
    }

    @Test
    public void radioNeedsAnActiveSubscription() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        tapRadioTab(home);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(home.getString(R.string.radio_subscription_alert_msg), shadowOf(prompt).getMessage().toString());
        // The gate kept the pager on the first tab.
        assertEquals(0, tab(home));

        // Changed on the server, then the app is relaunched from SplashActivity so the next start
        // sees the new status.
        PlayerDriver.user(server).subscriptionStatus = "3";
        HomeActivity suspended = AppDriver.follow(Robolectric.buildActivity(
                com.meltedor.android.activities.SplashActivity.class).setup().get(), HomeActivity.class);
        tapRadioTab(suspended);
        assertEquals(home.getString(R.string.suspended_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tab(suspended));
    }
}
