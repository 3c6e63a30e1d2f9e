/*
 * Checks the home-screen widget through Robolectric's ShadowAppWidgetManager. A
 * MusicWidgetProvider widget is created after sign-in, and its views are read back by id. In the
 * first test, real playback of song 301 drives the widget from disabled text to the song's title,
 * artist and a play button. In the second test, the preferences and the playback singletons are
 * set by hand, then AppController.sendWidgetUpdate redraws the widget for radio, an ad, a
 * destroyed app and a bound video. signInWithWidget sets the widgets and widget fields, so it must
 * run before view or text.
 */
package com.meltedor.android.player.music;

import static com.meltedor.android.PlayerDriver.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.AdContentBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.video.VideoPlaybackState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

import app.prefs.Preferences;
import backend.StubServer;

/** The home-screen widget, filled from the playback state each time the app updates it. */
@RunWith(RobolectricTestRunner.class)
public class MusicWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private PlayerDriver.Recorder recorder;
    private ShadowAppWidgetManager widgets;
    private int widget;

    @Before
    public void setUp() {
        server = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        PlayerDriver.stopAll(recorder, server);
    }

    private HomeActivity signInWithWidget() {
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget returns the widget id; getViewFor then gives the view built from that
        // widget's latest RemoteViews.
        widget = widgets.createWidget(MusicWidgetProvider.class, R.layout.music_widget);
        return home;
    }

    private View view(int id) {
        return widgets.getViewFor(widget).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void update() {
        AppController.getInstance().sendWidgetUpdate();
        AppDriver.waitUntil("the widget update", () -> true);
    }

    @Test
    public void widgetShowsTheSongThatPlays() {
        HomeActivity home = signInWithWidget();
        assertEquals(View.VISIBLE, view(R.id.disabled_text).getVisibility());
        assertEquals(View.GONE, view(R.id.controls_linear).getVisibility());

        ServiceController<MusicServiceExoNotification> service = PlayerDriver.hostMusicService();
        recorder = new PlayerDriver.Recorder();
        recorder.playFromFooter(home, service, "301");
        // Once the song has ended, the widget shows it stopped: play is shown and pause is gone.
        AppDriver.waitUntil("the song's end", () -> recorder.actions.contains("action.songCompleted"));
        assertEquals("Morning Light", text(R.id.textSongName));
        assertEquals("Ana Lua", text(R.id.textArtistName));
        assertEquals(View.GONE, view(R.id.disabled_text).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.controls_linear).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, view(R.id.btnPause).getVisibility());
    }

    @Test
    public void widgetFollowsRadioAdsVideoAndTheClosedApp() {
        signInWithWidget();
        Preferences prefs = Preferences.getInstance(app);
        // These preference flags tell the widget that the music service is bound, that radio is
        // playing, and that the app is alive.
        prefs.putBoolean("inMusicBound", true);
        prefs.putBoolean("isRadio", true);
        prefs.putBoolean("app_destroyed", false);
        MusicPlaybackManager manager = MusicPlaybackManager.getInstance();
        RadioDataBean radio = new RadioDataBean();
        radio.setRadioId("601");
        radio.setRadioName("Radio Sun");
        manager.setRadioData(radio);
        manager.setQueue(new ArrayList<>(List.of(content("1", "303"))));
        manager.setSongIndex(0);
        update();
        // In radio mode the radio's name replaces the song title, while the artist text comes from
        // the queued song 303. The previous button is hidden.
        assertEquals("Radio Sun", text(R.id.textSongName));
        assertEquals("Paper Boats", text(R.id.textArtistName));
        assertEquals(View.GONE, view(R.id.btnPrev).getVisibility());

        AdContentBean ad = new AdContentBean();
        ad.setAdTitle("Summer concert on the bay");
        manager.setAdContent(ad);
        manager.setAdPlaying(true);
        update();
        assertEquals("Summer concert on the bay", text(R.id.textSongName));
        // While an ad plays, the ad title is shown and the controls are made invisible, not gone.
        assertEquals(View.INVISIBLE, view(R.id.controls_linear).getVisibility());

        prefs.putBoolean("app_destroyed", true);
        update();
        assertEquals(View.VISIBLE, view(R.id.disabled_text).getVisibility());
        // A destroyed app turns the widget back to disabled text, and the update also clears the
        // radio data from the manager.
        assertNull(manager.getRadioData());

        prefs.putBoolean("inMusicBound", false);
        prefs.putBoolean("inVideoBound", true);
        VideoPlaybackState.getInstance().setContentList(new ArrayList<>(List.of(content("2", "403"))));
        VideoPlaybackState.getInstance().setCurrentIndex(0);
        update();
        // With video bound instead of music, the title comes from VideoPlaybackState's current
        // item, and the controls stay invisible.
        assertEquals("Blue Hour (live video)", text(R.id.textSongName));
        assertEquals(View.INVISIBLE, view(R.id.controls_linear).getVisibility());
    }
}
