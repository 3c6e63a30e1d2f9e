/*
 * Robolectric tests that sign a player in against a stub server, open the agenda from the drawer
 * menu, and check how its event list narrows as the category and month spinners change. setUp
 * waits until the agenda fragment shows a known event, so every test begins with the list already
 * loaded. The choose helper sets a spinner, drains the main looper and reads the list back as
 * text. The first test goes on to tap an event and read its detail page, and tearDown stops the
 * server each test started.
 */
package com.meltedor.android.fragments;

import static com.meltedor.android.AppDriver.tap;
import static com.meltedor.android.AppDriver.viewText;
import static com.meltedor.android.fragments.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.meltedor.android.AppDriver;
import com.meltedor.android.PlayerDriver;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import backend.StubServer;

/** The events list from the drawer, filtered by agenda category and month, and an event's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AgendaTest {

    private StubServer server;
    private AgendaFragment agenda;

    @Before
    public void setUp() {
        // The stub server returned here is the one the sign-in uses and the one tearDown stops.
        server = AppDriver.startSignedOut();
        HomeActivity home = PlayerDriver.signInToHome(server, "923456789", false);
        home.findViewById(R.id.menu_agenda).performClick();
        // waitFor returns only once the fragment's view shows this event, so the filters below act
        // on a filled list.
        agenda = waitFor(home, AgendaFragment.class, "Ana Lua acoustic");
    }

    @After
    public void tearDown() {
        AppDriver.stop(server);
    }

    /** Picks an entry of one of the filter spinners, as its drop-down does. */
    private String choose(int spinner, int position) {
        ((Spinner) agenda.getView().findViewById(spinner)).setSelection(position);
        // Draining the main looper lets the posted selection callbacks refilter the list before it
        // is read.
        ShadowLooper.idleMainLooper();
        View list = agenda.getView().findViewById(R.id.agenda_list);
        // A hidden list counts as empty, so a filter that matches nothing returns "" and a caller
        // can compare it with assertEquals.
        return list.getVisibility() == View.VISIBLE ? viewText(list) : "";
    }

    @Test
    public void theDrawersAgendaListsEventsByCategoryAndOpensOne() {
        HomeActivity home = (HomeActivity) agenda.getActivity();
        String all = viewText(agenda.getView().findViewById(R.id.agenda_list));
        assertTrue(all, all.contains("Kizo Mar by the sea") && all.contains("Coast Semba Festival"));

        // Position 2 of the category spinner is the festival filter, as the tv_agenda_type label
        // checked next confirms; position 1 gives concerts.
        String festivals = choose(R.id.agenda_spinner, 2);
        assertTrue(festivals, festivals.contains("Coast Semba Festival") && !festivals.contains("Ana Lua acoustic"));
        assertEquals("Festivals", ((android.widget.TextView) agenda.getView().findViewById(R.id.tv_agenda_type)).getText().toString());
        String concerts = choose(R.id.agenda_spinner, 1);
        assertTrue(concerts, concerts.contains("Kizo Mar by the sea") && concerts.contains("Ana Lua acoustic")
                && !concerts.contains("Coast Semba Festival"));

        // Tapping an event by its title opens its detail page, which is awaited by its venue text.
        tap(agenda.getView(), "Ana Lua acoustic");
        String event = viewText(waitFor(home, AgendaDetailFragment.class, "City Theatre").getView());
        // The detail date is rendered as day, then month and short year, on two lines.
        assertTrue(event, event.contains("20\nSep'30") && event.contains("Songs from Morning Light with guitar and voice."));
    }

    @Test
    public void monthAndCategoryFiltersCombine() {
        // Month position 3 keeps the September event and drops the other concert, so the month
        // filter applies on its own.
        String september = choose(R.id.month_spinner, 3);
        assertTrue(september, september.contains("Ana Lua acoustic") && !september.contains("Kizo Mar by the sea"));
        // The festival category in that month matches nothing, which hides the list and shows
        // tv_no_data.
        assertEquals("", choose(R.id.agenda_spinner, 2));
        assertEquals(View.VISIBLE, agenda.getView().findViewById(R.id.tv_no_data).getVisibility());
        // Going back to month position 0 lifts the month filter while the festival category stays,
        // so the festival reappears without the concert.
        String festivals = choose(R.id.month_spinner, 0);
        assertTrue(festivals, festivals.contains("Coast Semba Festival") && !festivals.contains("Ana Lua acoustic"));
    }
}
