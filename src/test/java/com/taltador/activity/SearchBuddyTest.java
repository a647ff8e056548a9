package com.taltador.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding buddies: destination and dates on the dashboard, the paged list, text search, filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchBuddyTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Travel.reset();
    }

    static int rows(BuddyListActivity list) {
        return ((RecyclerView) list.findViewById(R.id.recycler_my_buddy)).getAdapter().getItemCount();
    }

    private static void pickDate(TextView field, LocalDate date) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Submits a text search from the list's reveal panel. */
    static void searchFor(BuddyListActivity list, String text) {
        shadowOf(list).clickMenuItem(R.id.search);
        ((SearchView) list.findViewById(R.id.searchView)).setQuery(text, true);
    }

    @Test
    public void searchesADestinationFromTheDashboardPagedAndByName() throws Exception {
        for (int i = 1; i <= 12; i++) {
            Travel.buddy("sp-buddy" + i + "@example.com", String.format("Zed Pager %02d", i), 5, "1", "1-3 Years", "1", "1");
        }
        Travel.traveller(RuntimeEnvironment.getApplication(), "sp-trav@example.com", "Sam Search", "GB");
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

        dashboard.findViewById(R.id.tv_city).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
        shadowOf(dashboard).getNextStartedActivity();
        SelectCountryCity cities = Robolectric.buildActivity(SelectCountryCity.class, pick.intent).setup().get();
        RecyclerView cityList = cities.findViewById(R.id.rv_city_country);
        TestServer.await(() -> cityList.getAdapter().getItemCount() > 0);
        ((TextView) cities.findViewById(R.id.et_search)).setText("goa");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, cityList.getAdapter().getItemCount());
        cityList.measure(0, 0);
        cityList.layout(0, 0, 1000, 1000);
        cityList.getChildAt(0).performClick();
        shadowOf(dashboard).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("Goa, India", ((TextView) dashboard.findViewById(R.id.tv_city)).getText().toString());

        pickDate(dashboard.findViewById(R.id.tv_from_date), LocalDate.now().plusDays(5));
        pickDate(dashboard.findViewById(R.id.tv_to_date), LocalDate.now().plusDays(9));
        dashboard.findViewById(R.id.btn_search).performClick();
        Intent search = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BuddyListActivity.class.getName(), search.getComponent().getClassName());
        JSONObject body = new JSONObject(search.getStringExtra("JSON_DATA"));
        assertEquals(5, body.getInt("CityId"));
        assertEquals(LocalDate.now().plusDays(5).toString(), body.getString("AvailableFrom"));

        BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, search).setup().get();
        TestServer.await(() -> rows(list) == 10);
        searchFor(list, "zed pager");
        TestServer.await(() -> rows(list) == 10);
        RecyclerView buddies = list.findViewById(R.id.recycler_my_buddy);
        assertTrue(TestServer.texts(buddies).contains("Zed Pager 01"));
        buddies.scrollToPosition(9);
        buddies.scrollBy(0, 100000);
        TestServer.await(() -> rows(list) == 12);
        buddies.scrollToPosition(11);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestServer.texts(buddies).contains("Zed Pager 12"));
    }
}
