/*
 * Tests SearchActivity as opened from the home search button, after a sign-in without a
 * subscription. setUp leaves home, search and its query field set. results types a query, waits
 * for its suggestions, submits it with the keyboard's search action and returns the text of the
 * results panel. The tests cover the two-letter minimum, suggestion taps, results grouped by
 * category, paging within a category, the option sheet following stored preferences, the radio
 * gate and the result search finishes with. pick hands that result back to home through
 * receiveResult and reopens search when the last one has finished.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.follow;
import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.activities.SearchActivity;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.prefs.Preferences;
import backend.StubServer;

/** Type-ahead suggestions, results grouped by category, "more" with paging, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SearchTest {

    private StubServer server;
    private HomeActivity home;
    /**
     * Replaced by pick when an earlier pick has finished this activity; field is replaced along
     * with it.
     */
    private SearchActivity search;
    private EditText field;

    @Before
    public void setUp() {
        server = AppDriver.startSignedOut();
        home = PlayerDriver.signInToHome(server, "923456789", false);
        home.findViewById(R.id.search_btn).performClick();
        search = follow(home, SearchActivity.class);
        field = search.findViewById(R.id.edit_text_search);
    }

    @After
    public void tearDown() {
        PlayerDriver.stopPlayers();
        AppDriver.stop(server);
    }

    /** The search screen on top. */
    private View top() {
        View top = null;
        // The last BaseFragment in the manager's list that has a view is taken as the top screen;
        // the result is null when none has one.
        for (Fragment shown : search.getSupportFragmentManager().getFragments()) {
            if (shown instanceof BaseFragment && shown.getView() != null) top = shown.getView();
        }
        return top;
    }

    /** Types the query, waits for its suggestions as a user would see them, and searches it. */
    private String results(String query) {
        View suggestions = search.findViewById(R.id.rv_search_suggestions);
        field.setText(query);
        waitUntil("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // IME_ACTION_SEARCH is what the keyboard's search key sends, so this submits the query as
        // that key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View panel = search.findViewById(R.id.search_result_relative);
        waitUntil("the results", () -> panel.getVisibility() == View.VISIBLE);
        return viewText(panel);
    }

    @Test
    public void suggestionsComeFromTheSearchLimitAndOneSearchesEveryCategory() {
        View suggestions = search.findViewById(R.id.rv_search_suggestions);
        field.setText("m");
        // Idles a fixed second of main-looper time in place of waitUntil, since the expectation
        // here is that nothing appears.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("one letter is under search_limit", View.GONE, suggestions.getVisibility());
        field.setText("mo");
        waitUntil("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE);
        // Two letters are enough; the three suggestions come in this order, one per line.
        assertEquals("Morning Light\nQuiet Morning\nMorning Light (video)\n", viewText(suggestions));

        // Tapping a suggestion copies its text into the field, hides the list and runs the search,
        // as the checks below confirm.
        tap(suggestions, "Morning Light");
        View panel = search.findViewById(R.id.search_result_relative);
        waitUntil("the results", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Morning Light", field.getText().toString());
        assertEquals(View.GONE, suggestions.getVisibility());
        // Every category heading appears even when the category is empty, and then says none was
        // found; durations read minutes and seconds, as in 0:24.
        assertEquals("Songs\nMorning Light\nAna Lua\n0:24\nSlow River\nAna Lua\n0:20\nPaper Boats\nAna Lua\n0:22\n"
                + "Videos\nMorning Light (video)\nAna Lua\n0:24\nPlaylists\nNo Playlists found\n"
                + "Albums\nMorning Light\nAna Lua • 2021\nArtists\nNo Artists found\nRadios\nNo Radios found\n", viewText(panel));
    }

    @Test
    public void moreOfACategoryPagesThroughItsSearch() {
        String found = results("an");
        assertTrue(found, found.startsWith("Songs\nMorning Light\n") && found.contains("Sand Dance\nBanda Palmeira\n0:25\nMore Songs\nVideos\n"));
        // Splitting on the newline before More counts the More rows: a single More Songs yields
        // two pieces, so the count is 1.
        assertEquals("only the songs go beyond a row of five", 1, found.split("\nMore ").length - 1);

        // More Songs pushes a screen for that category, which top() then returns.
        tap(top(), "More Songs");
        waitUntil("the next page", () -> viewText(top()).contains("Last Ferry"));
        String more = viewText(top());
        assertTrue(more, more.startsWith("Songs\nMorning Light\n") && more.contains("Sand Dance\nBanda Palmeira\n0:25\nLast Ferry\n"));
        // The next page adds Last Ferry to the first five songs, giving six rows in the list.
        assertEquals(6, ((RecyclerView) top().findViewById(R.id.category_list)).getAdapter().getItemCount());
    }

    /** A song's option sheet: download only with an active full pack, ringback only with a code. */
    @Test
    public void aResultsOptionSheetFollowsTheSubscription() {
        results("paper");
        View row = search.findViewById(R.id.rv_search);
        row.findViewById(R.id.more_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Paper Boats", ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.download_liner).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.set_rbt_linear).getVisibility());
        sheet.dismiss();

        // Written straight into stored preferences rather than on the server, so the next sheet
        // that opens reads the new values.
        Preferences prefs = Preferences.getInstance(search);
        prefs.putString("subscriptionStatus", "1");
        prefs.putString("packType", "1");
        row.findViewById(R.id.more_btn).performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.download_liner).getVisibility());
        // The album row finishes search with isAlbum set in the result intent.
        sheet.findViewById(R.id.more_album_liner).performClick();
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("isAlbum", false));
    }

    @Test
    public void shortTextRadiosAndPlayFollowTheirRules() {
        field.setText("a");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-letter submit gives only this toast; the results panel stays hidden.
        assertEquals("Type at least 2 characters to search.", ShadowToast.getTextOfLatestToast());

        assertEquals(View.GONE, search.findViewById(R.id.search_result_relative).getVisibility());

        assertTrue(results("radio s").contains("Radios\nRadio Sun\n120 likes\nRadio Sea\n"));
        tap(search.findViewById(R.id.rv_search), "Radio Sun");
        String offer = viewText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue("radio needs a subscription: " + offer, offer.startsWith("Subscribe to listen to radio."));
        // Without a subscription, tapping a radio offers one and leaves search open.
        assertFalse(search.isFinishing());

        results("paper");
        tap(search.findViewById(R.id.rv_search), "Paper Boats");
        // A song tap finishes search with RESULT_OK, the song in the content extra and a player
        // action extra.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("303", ((ContentBean) result.getParcelableExtra("content")).getPrimaryId());
        assertEquals("1", result.getStringExtra("player.action.intent"));
    }

    /** Searches from home (again once search has finished), picks the title and hands the result to home. */
    private void pick(String query, String title) {
        // An earlier pick finished search, so a fresh one is opened from home and the fields
        // follow it.
        if (search.isFinishing()) {
            home.findViewById(R.id.search_btn).performClick();
            search = follow(home, SearchActivity.class);
            field = search.findViewById(R.id.edit_text_search);
        }
        results(query);
        tap(search.findViewById(R.id.rv_search), title);
        assertTrue(search.isFinishing());
        // Delivers the finished search's result to home as the answer to its launching intent,
        // with the same code and data.
        shadowOf(home).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Idles the main looper so home handles the result before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePlaysAPickedSongAndOpensAPickedAlbum() {
        // Hosts the music service so home has one to play the picked song in.
        PlayerDriver.hostMusicService();
        pick("paper", "Paper Boats");
        assertEquals(1, MusicPlaybackManager.getInstance().getQueue().size());
        assertEquals("303", MusicPlaybackManager.getInstance().getQueue().get(0).getPrimaryId());

        pick("beach", "Beach Party");
        // A picked album opens its album screen in home; waitFor returns that screen once it shows
        // Last Ferry.
        String album = viewText(HomeScreens.waitFor(home, MusicAlbumFragment.class, "Last Ferry").getView());
        assertTrue(album, album.startsWith("Beach Party\n") && album.contains("3 songs") && album.contains("Palm Street"));
    }
}
