/*
 * Tests the full music player, MusicActivity, opened from Home's footer while song 301 plays on a
 * hosted MusicServiceExoNotification. openPlayer signs in an unpaid user, hosts the music service,
 * starts a Recorder, plays from the footer, taps the footer and builds MusicActivity from the
 * intent Home started for a result. A result is handed back to Home by receiveResult, and the
 * video service is hosted before that so its start and bind can be answered. tearDown goes through
 * stopAll, closing the recorder, resetting both players and stopping the backend.
 */
package com.meltedor.android.activities;

import static com.meltedor.android.PlayerDriver.deliverStarts;
import static com.meltedor.android.PlayerDriver.mediaUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicServiceExoNotification;
import com.meltedor.android.player.video.VideoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import app.prefs.Preferences;
import backend.StubServer;

/** From the song to its video, and lyrics, from the full music player. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private StubServer server;
    private PlayerDriver.Recorder recorder;
    private HomeActivity home;
    /**
     * The intent Home started the player with, kept so the player's result can be delivered back
     * to Home for it.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        server = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        PlayerDriver.stopAll(recorder, server);
    }

    /** Plays song 301 from the footer and opens the full player with a tap on the footer. */
    private MusicActivity openPlayer() {
        home = PlayerDriver.signInToHome(server, "923456789", false);
        ServiceController<MusicServiceExoNotification> service = PlayerDriver.hostMusicService();
        recorder = new PlayerDriver.Recorder();
        recorder.playFromFooter(home, service, "301");
        View footer = (View) home.findViewById(R.id.music_seek).getParent();
        // touch sends down and up at the middle of song_name, in footer coordinates, so the footer
        // itself takes the tap.
        PlayerDriver.touch(footer, footer.findViewById(R.id.song_name));
        // The host lists the activities the sign-in started too: the player is the last one.
        do {
            opened = shadowOf(home).getNextStartedActivityForResult();
        } while (opened != null && !MusicActivity.class.getName().equals(opened.intent.getComponent().getClassName()));
        // 1001 is the request code Home starts the full player with.
        assertEquals(1001, opened.requestCode);
        return Robolectric.buildActivity(MusicActivity.class, opened.intent).setup().get();
    }

    @Test
    public void watchVideoSwitchesFromTheSongToItsVideo() {
        MusicActivity player = openPlayer();
        assertEquals("Morning Light", ((TextView) player.findViewById(R.id.song_name)).getText().toString());
        player.findViewById(R.id.watch_video_frame).performClick();
        // The player finishes once the video's details have come back, so isFinishing marks the
        // end of that request.
        AppDriver.waitUntil("the video's details", player::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(222, result.getIntExtra("player.action.intent", 0));
        // The result carries the video's content, 401, and the action code 222.
        assertEquals("401", ((ContentBean) result.getParcelableExtra("content")).getPrimaryId());

        // Hosted before the result reaches Home, so the bindService that the result triggers is
        // answered.
        ServiceController<VideoService> video = PlayerDriver.hostService(VideoService.class);
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // True only if Home asked to start VideoService.
        assertTrue(deliverStarts(video));
        AppDriver.waitUntil("the video stream", () -> mediaUri(video.get().getPlayer()) != null);
        // The stream address begins with the server's preview path for content 401; what follows
        // the "?" is not checked.
        assertTrue(mediaUri(video.get().getPlayer()).startsWith(server.url() + "media/preview/401.wav?"));
        assertFalse(Preferences.getInstance(home).getBoolean("inMusicBound", false));
        // The music footer is gone from Home and the video footer shows the video's title.
        assertNull(home.findViewById(R.id.music_seek));
        assertEquals("Morning Light (video)", PlayerDriver.footerText(home, R.id.video_seek, R.id.song_name));
    }

    @Test
    public void lyricsPageShowsTheLyricsOfTheSong() {
        MusicActivity player = openPlayer();
        player.findViewById(R.id.tv_lyrics_frame).performClick();
        // The lyrics page is started as a plain activity, not for a result.
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(LyricsActivity.class.getName(), next.getComponent().getClassName());
        LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class, next).setup().get();
        TextView text = lyrics.findViewById(R.id.textview_lyrics);
        // The lyrics are filled in after the page opens, so the test polls for their first words
        // before comparing the whole text.
        AppDriver.waitUntil("the lyrics", () -> text.getText().toString().startsWith("The sun comes up"));
        assertEquals("The sun comes up over the bay\nI hum your name along the way\nMorning light, stay with me",
                text.getText().toString());
        assertEquals("Morning Light", ((TextView) lyrics.findViewById(R.id.tv_song_title)).getText().toString());
    }
}
