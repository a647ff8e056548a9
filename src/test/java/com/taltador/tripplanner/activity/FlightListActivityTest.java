/*
 * Robolectric tests drive the flight results screen with the same URL-encoded query that the
 * search screen would pass. The query goes to the TestServer's flight search. The tests check that
 * sorting by price with the direct-only filter applied leaves the direct flights cheapest first,
 * that tapping a flight opens a booking page in the browser, and that a refused search shows the
 * server's reason in the error panel.
 */
package com.taltador.tripplanner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlightListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The nanoTime suffix gives each test its own traveller email, so repeated sign-ups on one
        // server never clash.
        Fixtures.traveller("flight.list." + System.nanoTime() + "@example.com", "Trip Tester", "");
    }

    /** The list as FlightSearchActivity opens it: one way from London Heathrow to New York, in GBP. */
    private FlightListActivity open(int adults, int children) {
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("fly_from", "LHR");
        query.put("fly_to", "JFK");
        query.put("date_from", Fixtures.day(5, "dd/MM/yyyy"));
        query.put("date_to", Fixtures.day(5, "dd/MM/yyyy"));
        query.put("flight_type", "oneway");
        query.put("adults", adults + "");
        query.put("children", children + "");
        query.put("infants", "0");
        query.put("curr", "GBP");
        query.put("selected_cabins", "M");
        query.put("apikey", "YOUR_KIWI_API_KEY");
        // The data extra holds the encoded query, and the hashmap extra holds the route label.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class)
                .putExtra("searchId", "").putExtra("data", Utility.urlEncodeUTF8(query))
                .putExtra("currency", "GBP").putExtra("is_round_trip", false).putExtra("hashmap", "LHR-JFK");
        return Robolectric.buildActivity(FlightListActivity.class, intent).setup().get();
    }

    /**
     * The stop counts of every row are joined in order, so two direct flights give "00".
     */
    private static String stops(RecyclerView rows) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            all.append(Screens.text(Screens.row(rows, i), R.id.tv_stop));
        }
        return all.toString();
    }

    @Test
    public void sortingByPriceDirectOnlyListsTheDirectFlightsCheapestFirst() {
        FlightListActivity list = open(1, 0);
        RecyclerView rows = list.findViewById(R.id.rc_hotel);
        TestServer.await(() -> rows.getAdapter().getItemCount() > 0);
        // Before filtering, at least one listed flight shows a 1 in its stop text.
        assertTrue(stops(rows).contains("1"));

        // In the filter dialog, price sort and direct-only are chosen, and submit reloads the
        // list.
        shadowOf(list).clickMenuItem(R.id.menu_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.rb_price).performClick();
        filter.findViewById(R.id.rb_direct).performClick();
        filter.findViewById(R.id.btn_submit).performClick();
        TestServer.await(() -> rows.getAdapter().getItemCount() > 0);

        // After the filter, exactly two flights remain and both have zero stops.
        assertEquals("00", stops(rows));
        // The cheaper of the two comes first.
        assertEquals("395 GBP", Screens.text(Screens.row(rows, 0), R.id.tv_price));
        assertEquals("420 GBP", Screens.text(Screens.row(rows, 1), R.id.tv_price));
    }

    @Test
    public void tappingAFlightOpensItsBookingInTheBrowser() {
        // Two adults and one child make three passengers, which the booking page states.
        FlightListActivity list = open(2, 1);
        RecyclerView rows = list.findViewById(R.id.rc_hotel);
        TestServer.await(() -> rows.getAdapter().getItemCount() > 0);
        View first = Screens.row(rows, 0);
        first.findViewById(R.id.card_view).performClick();

        Intent browser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser URL points at the TestServer, so the page text can be fetched and checked
        // against the tapped row's price.
        String page = TestServer.get(browser.getDataString());
        assertTrue(page, page.contains("for 3 passengers in cabin M: " + Screens.text(first, R.id.tv_price)));
    }

    @Test
    public void aRefusedSearchShowsTheFlightSearchsReason() {
        // Ten passengers is outside the 1 to 9 range the search accepts, so the server refuses the
        // request.
        FlightListActivity list = open(5, 5);
        View panel = list.findViewById(R.id.ll_internet);
        // The error panel appears only after the refusal comes back, and the server's reason is
        // shown in it word for word.
        TestServer.await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("passengers: 1 to 9 passengers with at least one adult",
                ((TextView) list.findViewById(R.id.no_internet_available)).getText().toString());
    }
}
