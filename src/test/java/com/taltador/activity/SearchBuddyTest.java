/*
 * Exercises finding buddies end to end: a city and dates picked on DashBoardActivity, paging and
 * text search in BuddyListActivity, and narrowing with FilterActivity and its facility and
 * language pickers. Each screen started for result is built by hand from the captured intent, and
 * its result is passed back with receiveResult in place of the system. Each test seeds its buddies
 * and a traveller through Fixtures before the first screen is built.
 */
package com.taltador.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding buddies: destination and dates on the dashboard, the paged list, text search, filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchBuddyTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    static int rows(BuddyListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.recycler_my_buddy)).getAdapter().getItemCount();
    }

    /** Submits a text search from the list's reveal panel. */
    static void searchFor(BuddyListActivity list, String text) {
        // The search menu item reveals the SearchView, and setQuery with submit set to true sends
        // the query.
        shadowOf(list).clickMenuItem(R.id.search);
        ((SearchView) list.findViewById(R.id.searchView)).setQuery(text, true);
    }

    @Test
    public void searchesADestinationFromTheDashboardPagedAndByName() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Twelve buddies, enough for two pages of ten; the two-digit names give "Zed Pager 01"
            // through "Zed Pager 12".
            Fixtures.buddy("sp-buddy" + i + "@example.com", String.format("Zed Pager %02d", i), "5", "1", "1", "1", "1-3 Years");
        }
        Fixtures.traveller("sp-trav@example.com", "Sam Search", "GB");
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

        dashboard.findViewById(R.id.tv_city).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        // The same start is also queued as a plain started activity, and taking it off here lets
        // the later getNextStartedActivity return the search screen.
        shadowOf(dashboard).getNextStartedActivity();
        SelectCountryCity cities = Robolectric.buildActivity(SelectCountryCity.class, pick.intent).setup().get();
        RecyclerView cityList = cities.findViewById(R.id.rv_city_country);
        TestServer.await(() -> cityList.getAdapter().getItemCount() > 0);
        ((TextView) cities.findViewById(R.id.et_search)).setText("goa");
        shadowOf(Looper.getMainLooper()).idle();
        // Typing "goa" filters the loaded cities locally down to one row.
        assertEquals(1, cityList.getAdapter().getItemCount());
        cityList.measure(0, 0);
        cityList.layout(0, 0, 1000, 1000);
        cityList.getChildAt(0).performClick();
        // The dashboard gets the picker's result as if the picker had finished, and shows the city
        // and country joined by a comma.
        shadowOf(dashboard).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("Goa, India", ((TextView) dashboard.findViewById(R.id.tv_city)).getText().toString());

        Screens.tap(dashboard.findViewById(R.id.tv_from_date));

        // The from and to dates are five and nine days ahead, each picked through the date dialog.
        Screens.pickDate(LocalDate.now().plusDays(5));
        Screens.tap(dashboard.findViewById(R.id.tv_to_date));
        Screens.pickDate(LocalDate.now().plusDays(9));
        dashboard.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BuddyListActivity.class.getName(), search.getComponent().getClassName());
        // The search parameters travel as a JSON string in JSON_DATA: CityId 5 for the picked city
        // and AvailableFrom as an ISO date.
        JSONObject body = new JSONObject(search.getStringExtra("JSON_DATA"));
        assertEquals(5, body.getInt("CityId"));
        assertEquals(LocalDate.now().plusDays(5).toString(), body.getString("AvailableFrom"));

        BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, search).setup().get();
        TestServer.await(() -> rows(list) == 10);
        RecyclerView buddies = list.findViewById(R.id.recycler_my_buddy);
        searchFor(list, "zed pager");
        buddies.scrollBy(0, 100000); // before the answer: the emptied list binds no stale row
        // The name search returns a first page of ten before paging continues.
        TestServer.await(() -> rows(list) == 10);
        assertTrue(TestServer.texts(buddies).contains("Zed Pager 01"));
        buddies.scrollToPosition(9);
        buddies.scrollBy(0, 100000);
        // Scrolling to the bottom fetches the second page, which brings the count to all twelve
        // buddies.
        TestServer.await(() -> rows(list) == 12);
        buddies.scrollToPosition(11);
        // Idling the main looper lets the scrolled-to rows bind before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestServer.texts(buddies).contains("Zed Pager 12"));
    }

    /** Ticks the named row of a picker list (FilterFacilityActivity, LangagesForCustomerActivity) and saves. */
    private static void tickAndSave(android.app.Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.match_list);
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // A 10000-pixel layout creates child views for the list's rows, so the loop below can find
        // them.
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the name with the row's CharSequence directly, and every row
            // whose name matches has its checkbox clicked.
            if (name.contentEquals(((TextView) row.findViewById(R.id.txt_language_name)).getText())) {
                row.findViewById(R.id.cb_language).performClick();
            }
        }
        shadowOf(picker).clickMenuItem(R.id.save);
    }

    @Test
    public void filtersByGenderRatingExperienceFacilityAndLanguage() throws Exception {
        // All five buddies are in city 12, and each of the last four differs from the first in
        // exactly one setup argument, so only the first passes every filter set below.
        Fixtures.buddy("sf-a@example.com", "Fyl Asha", "12", "9", "2", "2", "3-5 Years");
        Fixtures.buddy("sf-b@example.com", "Fyl Bela", "12", "1", "2", "2", "3-5 Years");
        Fixtures.buddy("sf-c@example.com", "Fyl Chet", "12", "9", "2", "1", "3-5 Years");
        Fixtures.buddy("sf-d@example.com", "Fyl Dina", "12", "9", "2", "2", "0-1 Years");
        Fixtures.buddy("sf-e@example.com", "Fyl Esha", "12", "9", "1", "2", "3-5 Years");
        Fixtures.traveller("sf-trav@example.com", "Fay Filter", "GB");
        // The search intent is built directly, with the JSON fields the dashboard puts in
        // JSON_DATA.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), BuddyListActivity.class).putExtra("JSON_DATA",
                new JSONObject().put("CityId", 12).put("City", "Amritsar").put("AvailableFrom", LocalDate.now().toString())
                        .put("AvailableTo", LocalDate.now().plusDays(4).toString()).toString());
        BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, search).setup().get();
        TestServer.await(() -> rows(list) > 0);
        searchFor(list, "fyl");
        // The "fyl" search narrows the list to the five buddies seeded here.
        TestServer.await(() -> rows(list) == 5);

        shadowOf(list).clickMenuItem(R.id.filter);
        ShadowActivity.IntentForResult filterStart = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterStart.intent).setup().get();
        filter.findViewById(R.id.radio_female).performClick();
        filter.findViewById(R.id.radio_decending).performClick();
        // The facility and language pickers are each started for result, ticked and saved, and
        // their results are fed back, so the filter shows the chosen names.
        for (int id : new int[]{R.id.imv_facility, R.id.imv_language}) {
            filter.findViewById(id).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(filter).getNextStartedActivityForResult();
            Class<? extends android.app.Activity> screen = id == R.id.imv_facility ? FilterFacilityActivity.class : LangagesForCustomerActivity.class;
            android.app.Activity picker = Robolectric.buildActivity(screen, pick.intent).setup().get();
            tickAndSave(picker, id == R.id.imv_facility ? "Hotel booking" : "French");
            shadowOf(filter).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        assertEquals("Hotel booking", ((TextView) filter.findViewById(R.id.txt_facility)).getText().toString());
        assertEquals("French", ((TextView) filter.findViewById(R.id.txt_language)).getText().toString());
        filter.findViewById(R.id.imv_experience).performClick();
        // Idling shows the experience dialog; its "3-5 Years" and OK views are found by their
        // text, and a second idle applies the choice.
        shadowOf(Looper.getMainLooper()).idle();
        View experience = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.find(experience, TextView.class, "3-5 Years").performClick();
        Screens.find(experience, TextView.class, "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3-5 Years", ((TextView) filter.findViewById(R.id.txt_experience)).getText().toString());
        filter.findViewById(R.id.btn_apply_filter).performClick();
        // Apply sets the filter's result, which is handed to the list as if FilterActivity had
        // finished; the list then reloads to the single matching buddy.
        shadowOf(list).receiveResult(filterStart.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        TestServer.await(() -> rows(list) == 1);
        assertTrue(TestServer.texts(list.findViewById(R.id.recycler_my_buddy)).contains("Fyl Asha"));
    }
}
