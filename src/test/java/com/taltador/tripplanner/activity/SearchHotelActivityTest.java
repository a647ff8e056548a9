/*
 * Tests the hotel search form as opened for London, which setUp checks before each test. The first
 * test picks Paris, sets dates, guests and currency, and expects HotelListActivity to open and
 * list five Paris hotels priced in euros. The second test picks a city the hotel search refuses,
 * twice, and expects the toast and an emptied city label each time. The third sets check-out on
 * the check-in day and expects the search's own reason and no listing.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.taltador.R;
import com.taltador.tripplanner.Trips;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.beans.CityCountryData;
import com.taltador.customview.MyDialogProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchHotelActivityTest {

    /**
     * Built afresh in setUp for each test, so no test sees another test's changes to the form.
     */
    private SearchHotelActivity search;

    /** The form as the trip planner's dashboard opens it, for its city London. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // System.nanoTime makes the email different on every setUp, so each test gets a new
        // traveller.
        Fixtures.traveller("hotel.search." + System.nanoTime() + "@example.com", "Trip Tester", "");
        // The JSON keys must match CityCountryData's fields so Gson fills the city id, name and
        // country.
        CityCountryData london = new Gson().fromJson("{\"CityId\": 14, \"CityName\": \"London\", \"Country\": \"United Kingdom\"}", CityCountryData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHotelActivity.class).putExtra("data", london);
        search = Robolectric.buildActivity(SearchHotelActivity.class, intent).setup().get();
        // The label is checked only after the loading dialog closes.
        TestServer.await(() -> !MyDialogProgress.isOpen(search));
        assertEquals("London", ((TextView) search.findViewById(R.id.tv_select_city)).getText().toString());
    }

    @Test
    public void anotherPickedCityIsSearchedAndItsHotelsListed() throws Exception {
        Screens.tap(search.findViewById(R.id.tv_select_city));
        Intent started = shadowOf(search).getNextStartedActivity();
        // Trips.pick turns the started picker intent into a RESULT_OK answer choosing Paris. The
        // form then reloads for that city.
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, Trips.pick(started, "Paris", "Paris"));
        TestServer.await(() -> !MyDialogProgress.isOpen(search));
        assertEquals("Paris", ((TextView) search.findViewById(R.id.tv_select_city)).getText().toString());

        Screens.tap(search.findViewById(R.id.tv_checkin_date));
        // Dates are taken relative to today, so they stay in the future on any run. Days 3 to 5
        // give a two-night stay.
        Screens.pickDate(java.time.LocalDate.now().plusDays(3));
        Screens.tap(search.findViewById(R.id.tv_checkout_date));
        Screens.pickDate(java.time.LocalDate.now().plusDays(5));
        Screens.tap(search.findViewById(R.id.iv_adult_plus));
        Screens.tap(search.findViewById(R.id.iv_child_plus));
        Trips.pickCurrency(search, "EUR");
        Screens.tap(search.findViewById(R.id.btn_search));
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        Intent[] listing = new Intent[1];
        TestServer.await(() -> (listing[0] = shadowOf(search).getNextStartedActivity()) != null);
        assertEquals(HotelListActivity.class.getName(), listing[0].getComponent().getClassName());

        // The listing is built from the very intent the search started, so it receives the
        // search's extras.
        HotelListActivity list = Robolectric.buildActivity(HotelListActivity.class, listing[0]).setup().get();
        RecyclerView hotels = list.findViewById(R.id.rc_hotel);
        TestServer.await(() -> hotels.getAdapter().getItemCount() == 5);
        android.view.View first = Screens.row(hotels, 0);
        assertTrue(TestServer.texts(first), TestServer.texts(first).contains("Paris"));
        // Picking EUR makes the prices start with "€ ".
        assertTrue(Screens.text(first, R.id.tv_price).startsWith("€ "));
        Trips.awaitPicture((ImageView) first.findViewById(R.id.iv_hotel), 800);
    }

    @Test
    public void aCityTheHotelSearchLacksIsLookedUpAgainWhenPickedAgain() throws Exception {
        // The same refused city is picked twice. The second pick must again give the toast and
        // blank the label, just as the first did.
        for (int pick = 0; pick < 2; pick++) {
            Screens.tap(search.findViewById(R.id.tv_select_city));
            Intent started = shadowOf(search).getNextStartedActivity();
            shadowOf(search).receiveResult(started, Activity.RESULT_OK, Trips.pick(started, "Rome", "Rome"));
            TestServer.await(() -> !MyDialogProgress.isOpen(search));
            assertEquals("Hotels can not be searched in Rome yet.", ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) search.findViewById(R.id.tv_select_city)).getText().toString());
        }
    }

    @Test
    public void checkingOutOnTheCheckInDayShowsTheHotelSearchsReason() throws Exception {
        Screens.tap(search.findViewById(R.id.tv_checkin_date));
        // Check-in and check-out are both four days ahead, so the stay has zero nights.
        Screens.pickDate(java.time.LocalDate.now().plusDays(4));
        Screens.tap(search.findViewById(R.id.tv_checkout_date));
        Screens.pickDate(java.time.LocalDate.now().plusDays(4));
        Trips.pickCurrency(search, "GBP");
        Screens.tap(search.findViewById(R.id.btn_search));
        // The app tries the search again three times, 15 seconds apart, before it shows the reason.
        TestServer.await(() -> {
            // Each check moves the main looper's clock on by 5 seconds. Three retries 15 seconds
            // apart therefore pass after about nine checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "checkOut must be a date after checkIn".equals(ShadowToast.getTextOfLatestToast());
        });
        // No listing is opened when the search fails.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }
}
