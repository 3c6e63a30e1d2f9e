/*
 * Plays video through VideoService, which PlayerDriver.hostService hosts and
 * HomeActivity.playPreviewVideo starts. playVideo then waits until the service's player has a
 * media URI. The first test checks the refusal of a video with an empty preview URL, then plays
 * the preview of 401. It checks the footer text and the VideoActivity that opens, and that swiping
 * the footer away reports four ticks to the server. The second test checks that a subscriber gets
 * the full video even with no preview URL.
 */
package com.meltedor.android.player.video;

import static com.meltedor.android.PlayerDriver.content;
import static com.meltedor.android.PlayerDriver.deliverStarts;
import static com.meltedor.android.PlayerDriver.mediaUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.VideoActivity;
import com.meltedor.android.models.ContentBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** Play a video through VideoService, the video footer and the full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private HomeActivity home;
    private ServiceController<VideoService> service;

    @Before
    public void setUp() {
        server = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        PlayerDriver.stopPlayers();
        AppDriver.stop(server);
    }

    private void playVideo(ContentBean video) {
        service = PlayerDriver.hostService(VideoService.class);
        home.playPreviewVideo(video);
        // deliverStarts must report that the queued service start reached the hosted service.
        assertTrue(deliverStarts(service));
        AppDriver.waitUntil("the video stream", () -> mediaUri(service.get().getPlayer()) != null);
    }

    @Test
    public void playsVideoPreviewInFooterAndOpensFullScreen() {
        home = PlayerDriver.signInToHome(server, "923456789", false);
        ContentBean noPreview = content("2", "402");
        // An empty preview URL counts as no preview for an unpaid user, just as null does in the
        // next test.
        noPreview.setPreviewURL("");
        home.playPreviewVideo(noPreview);
        assertEquals(home.getString(R.string.no_preview_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        VideoPlaybackState.getInstance().setContentList(new ArrayList<>(List.of(content("2", "401"))));
        VideoPlaybackState.getInstance().enqueueContents(new ArrayList<>(List.of(noPreview)));
        // enqueueContents skips the video without a preview, so the list keeps only 401.
        assertEquals(1, VideoPlaybackState.getInstance().getContentList().size());

        playVideo(content("2", "401"));
        String uri = mediaUri(service.get().getPlayer());
        assertTrue(uri, uri.startsWith(server.url() + "media/preview/401.wav?user_id="));
        assertEquals("Morning Light (video)", PlayerDriver.footerText(home, R.id.video_seek, R.id.song_name));
        assertEquals("Ana Lua", PlayerDriver.footerText(home, R.id.video_seek, R.id.album_name));
        // Playing the preview also opened the full-screen VideoActivity, told to play through
        // needToPlay.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("needToPlay", false));

        // Swiping the footer away stops the video and reports what was watched: the host plays no
        // video, so four progress ticks stand in for it.
        service.get().setPlayCount(4);
        PlayerDriver.footerView(home, R.id.video_seek, R.id.swipe_up_btn).performClick();
        AppDriver.waitUntil("the footer to go", () -> home.findViewById(R.id.video_seek) == null);
        // The report must name 401 and carry the four ticks set above as play_duration.
        AppDriver.waitUntil("the report", () -> PlayerDriver.user(server).streams.stream()
                .anyMatch(report -> "401".equals(report.get("content_id")) && "4".equals(report.get("play_duration"))));
    }

    @Test
    public void fullPackSubscriberWatchesTheFullVideoEvenWithoutPreview() {
        home = PlayerDriver.signInToHome(server, "923456789", true);
        ContentBean noPreview = content("2", "402");
        noPreview.setPreviewURL(null);
        playVideo(noPreview);
        String uri = mediaUri(service.get().getPlayer());
        // A subscriber is sent the full video even though its preview URL is null.
        assertTrue(uri, uri.startsWith(server.url() + "media/full/402.wav?user_id="));
    }
}
