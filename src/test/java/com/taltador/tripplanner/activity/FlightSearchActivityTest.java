/*
 * A Robolectric test fills the flight search form and checks the query it passes on. It picks
 * airports, sets a round trip with dates, adds an adult, chooses business class and picks a
 * currency, then reads the query from the started FlightListActivity intent. Next it builds that
 * list from the same intent and checks its outbound and return rows against the TestServer
 * results.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.tripplanner.Trips;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.beans.CityCountryData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlightSearchActivityTest {

    /**
     * Each test gets a freshly built search screen from setUp.
     */
    private FlightSearchActivity search;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Fixtures.traveller("flight.search." + System.nanoTime() + "@example.com", "Trip Tester", "");
        search = Robolectric.buildActivity(FlightSearchActivity.class).setup().get();
    }

    /**
     * Tapping an airport field starts the picker; the picker's result is a CityCountryData with
     * only its IATA set, built through Gson.
     */
    private void pickAirport(int field, String iata) {
        Screens.tap(search.findViewById(field));
        CityCountryData airport = new Gson().fromJson("{\"IATA\": \"" + iata + "\"}", CityCountryData.class);
        // The started activity's intent is read as a plain start, and the result is given back
        // against that request.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", airport));
    }

    @Test
    public void roundTripInBusinessForTwoListsTheRoutesFlights() throws Exception {
        pickAirport(R.id.tv_from, "LHR");
        pickAirport(R.id.tv_to, "CDG");
        // Choosing round trip lets the return date be set.
        Screens.tap(search.findViewById(R.id.tv_round));
        Screens.tap(search.findViewById(R.id.tv_departure));
        Screens.pickDate(java.time.LocalDate.now().plusDays(7));
        Screens.tap(search.findViewById(R.id.tv_return));
        Screens.pickDate(java.time.LocalDate.now().plusDays(10));
        // One tap on plus raises the adults from the default 1 to 2, which the query must carry.
        Screens.tap(search.findViewById(R.id.iv_adult_plus));
        Screens.tap(search.findViewById(R.id.tv_class));
        Dialog classes = ShadowDialog.getLatestDialog();
        // Business class maps to cabin code C in the query.
        Screens.tap(classes.findViewById(R.id.ll_business));
        assertEquals("Business", ((TextView) search.findViewById(R.id.tv_class)).getText().toString());
        Trips.pickCurrency(search, "EUR");
        Screens.tap(search.findViewById(R.id.btn_search));

        Intent listing = shadowOf(search).getNextStartedActivity();
        assertEquals(FlightListActivity.class.getName(), listing.getComponent().getClassName());
        // The data extra has no leading "?", so one is added before Uri can read its parameters.
        Uri query = Uri.parse("?" + listing.getStringExtra("data"));
        assertEquals("C", query.getQueryParameter("selected_cabins"));
        assertEquals("2", query.getQueryParameter("adults"));
        // The return date, 10 days ahead, is sent as return_from in dd/MM/yyyy.
        assertEquals(Fixtures.day(10, "dd/MM/yyyy"), query.getQueryParameter("return_from"));

        // The list is built from the intent the search produced, so this part checks the full
        // hand-off.
        FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, listing).setup().get();
        RecyclerView rows = list.findViewById(R.id.rc_hotel);
        TestServer.await(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals("LHR-CDG", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        android.view.View first = Screens.row(rows, 0);
        assertEquals("LHR-CDG", Screens.text(first, R.id.tv_source_des_label));
        // A round-trip row shows the route both ways, each with its own stop count.
        assertEquals("CDG-LHR", Screens.text(first, R.id.tv_round_source_des_label));
        assertTrue(Screens.text(first, R.id.tv_price).endsWith(" EUR"));
        assertEquals("0", Screens.text(first, R.id.tv_stop));
        assertEquals("0", Screens.text(first, R.id.tv_round_stop));
        // The wait lasts until the airline logo is loaded into the row's image.
        Trips.awaitPicture((ImageView) first.findViewById(R.id.iv_logo), 64);
    }
}
