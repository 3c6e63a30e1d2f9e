/*
 * Drives the app from login through the subscription screen's skip button into HomeActivity, then
 * reads the MediaDashboardFragment nested in the music or video tab's base fragment. setUp starts
 * a stub backend on a new device and sets its network line before launch. tearDown stops whichever
 * server the field holds and resets preferences. One test compares the two tabs' category text and
 * banner counts. The other stops the backend before home loads, then retries against a new
 * backend.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.meltedor.android.AppDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SubscriptionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/** The music and video home dashboards: HomeActivity tabs 0 and 1. */
@RunWith(RobolectricTestRunner.class)
public class MediaDashboardFragmentTest {

    private static final String DEVICE = "dashboard-device";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.startOnNewDevice(DEVICE);
        // Set before openSubscription runs, so the login at launch finds a line for this device.
        server.networkLines.put(DEVICE, "244923456711");
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
        AppDriver.freshPreferences();
    }

    /** Launches the app, which logs in by the network's number, and skips the subscription. */
    private static SubscriptionActivity openSubscription() {
        return follow(AppDriver.openLogin(), SubscriptionActivity.class);
    }

    private static HomeActivity skipToHome(SubscriptionActivity subscription) {
        subscription.findViewById(R.id.skip_btn).performClick();
        return follow(subscription, HomeActivity.class);
    }

    /** The dashboard the tab's base fragment pushed, once there. */
    private static View dashboard(HomeActivity home, Class<? extends PushPopBaseFragment> tab) {
        // A one-element array, because the lambda can only capture effectively final locals; the
        // condition stores the found view here for the return below.
        View[] view = new View[1];
        waitUntil(tab.getSimpleName() + "'s dashboard", () -> {
            for (Fragment base : home.getSupportFragmentManager().getFragments()) {
                if (!tab.isInstance(base)) continue;
                // Only children of top-level fragments of the requested tab class are searched, so
                // the music dashboard is never taken for the video one.
                for (Fragment child : base.getChildFragmentManager().getFragments()) {
                    // getView() is null until the dashboard has created its view, so the wait
                    // keeps polling until then.
                    if (child instanceof MediaDashboardFragment && child.getView() != null) view[0] = child.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static String text(View view) {
        // A hidden branch adds nothing, so text in a GONE or INVISIBLE view never satisfies a
        // contains check.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A visible TextView reading New releases inside a visible layout yields New releases
        // followed by a newline.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static int banners(View dashboard) {
        ViewPager pager = dashboard.findViewById(R.id.custom_pager);
        // Zero while no adapter is set, before the banners have loaded.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void theMusicAndVideoTabsShowTheirOwnCategoriesAndBanners() {
        HomeActivity home = skipToHome(openSubscription());
        View music = dashboard(home, MusicBaseFragment.class);
        waitUntil("the music categories", () -> text(music).contains("New releases"));
        assertTrue(text(music).contains("Featured playlists"));
        assertFalse(text(music).contains("Music videos"));
        assertEquals(5, banners(music));

        // The indicator's first child holds one view per tab; child 1 is the video tab, matching
        // the VideoBaseFragment looked up next.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        View video = dashboard(home, VideoBaseFragment.class);
        waitUntil("the video categories", () -> text(video).contains("Music videos"));
        assertTrue(text(video).contains("Video playlists"));
        assertFalse(text(video).contains("New releases"));
        assertEquals(2, banners(video));
    }

    @Test
    public void aDashboardThatFailedToLoadOffersRetryWhichLoadsIt() {
        SubscriptionActivity subscription = openSubscription();
        // Stopped after the subscription screen is reached but before home, so login has succeeded
        // while the dashboard's own load fails.
        server.stop();
        View music = dashboard(skipToHome(subscription), MusicBaseFragment.class);
        waitUntil("the no-network view", () -> music.findViewById(R.id.no_network_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, music.findViewById(R.id.try_again_btn).getVisibility());

        // Assigned to the field so tearDown stops this new backend rather than the stopped one.
        server = AppDriver.startBackend();
        music.findViewById(R.id.try_again_btn).performClick();
        waitUntil("the music categories", () -> text(music).contains("New releases"));
        assertEquals(View.GONE, music.findViewById(R.id.no_network_view).getVisibility());
    }
}
