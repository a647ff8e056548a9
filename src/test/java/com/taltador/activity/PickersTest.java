/*
 * Drives the SelectCountryCity picker under Robolectric against a running TestServer, opening it
 * with different extras and checking what it lists and returns. open builds the activity and waits
 * until its list has rows. list lays the RecyclerView out so its rows exist as children. pick
 * clicks a matching row and reads the result. One test covers cities of a country, countries with
 * local filtering, and reservation types; the other covers a server-paged list searched through
 * the keyboard action.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.beans.CityCountryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SelectCountryCity with the extras its callers give, against the server's city and country data. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the traveller fixture is made, and each picker in these
        // tests loads its rows from it.
        TestServer.start();
        Fixtures.traveller("pk-trav@example.com", "Pia Picker", "GB");
    }

    private static SelectCountryCity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCountryCity.class).putExtras(extras);
        SelectCountryCity picker = Robolectric.buildActivity(SelectCountryCity.class, intent).setup().get();
        // Rows arrive asynchronously from the server, so the picker is returned only once its
        // adapter holds at least one row, and callers can count or read rows straight away.
        TestServer.await(() -> list(picker).getAdapter().getItemCount() > 0);
        return picker;
    }

    private static RecyclerView list(SelectCountryCity picker) {
        RecyclerView list = picker.findViewById(R.id.rv_city_country);
        // Robolectric runs no layout pass on its own, so measuring and laying out by hand with a
        // very tall area lets the RecyclerView create child views for its rows, which
        // getChildCount and getChildAt in rows and pick rely on.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    /** The rows' texts, one a line. */
    private static String rows(SelectCountryCity picker) {
        return TestServer.texts(list(picker));
    }

    /** Taps the row with this text; gives what the picker returned. */
    private static CityCountryData pick(SelectCountryCity picker, String text) {
        RecyclerView list = list(picker);
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts ends each line with a newline, so the wanted text gets one too: "Edinburgh"
            // matches "Edinburgh\n". Every matching row is clicked, not only the first.
            if (TestServer.texts(list.getChildAt(i)).equals(text + "\n")) {
                list.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picked item comes back as the "data" parcelable extra of the result intent.
        return shadowOf(picker).getResultIntent().getParcelableExtra("data");
    }

    @Test
    public void citiesOfACountryCountriesAndReservationTypes() {
        // Type 2 with a CountryId lists that country's cities in server order, and Edinburgh comes
        // back with city id 16.
        SelectCountryCity cities = open(new Intent().putExtra("type", 2).putExtra("CountryId", 230));
        assertEquals("London\nManchester\nEdinburgh\n", rows(cities));
        assertEquals(16, pick(cities, "Edinburgh").getCityId());

        SelectCountryCity countries = open(new Intent().putExtra("type", 3));
        assertEquals(11, list(countries).getAdapter().getItemCount());
        ((EditText) countries.findViewById(R.id.et_search)).setText("fra");
        // Typing filters the eleven countries without any server wait; idling the main looper is
        // enough for "fra" to leave only France.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("France\n", rows(countries));
        assertEquals("France", pick(countries, "France").getCountry());

        SelectCountryCity types = open(new Intent().putExtra("type", 4).putExtra("data", "Hotel"));
        assertTrue(rows(types).startsWith("Flight\nHotel\n"));
        // The "data" extra names the current reservation type, so row 1, Hotel, shows its done
        // tick.
        assertEquals(View.VISIBLE, list(types).getChildAt(1).findViewById(R.id.iv_done).getVisibility());
        assertEquals("Flight", pick(types, "Flight").getReservationType());
    }

    @Test
    public void globalCitiesArePagedAndSearchedOnTheServer() {
        SelectCountryCity picker = open(new Intent().putExtra("type", 6));
        RecyclerView list = list(picker);
        assertEquals(10, list.getAdapter().getItemCount());
        // Each scroll to the bottom loads the next page: the count grows from 10 to 20 to 26, and
        // the last page holds only six.
        for (int expected : new int[]{20, 26}) {
            list.scrollBy(0, 100000);
            TestServer.await(() -> list.getAdapter().getItemCount() == expected);
        }
        assertTrue(rows(picker).endsWith("Singapore, Singapore\nSydney, Australia\n"));

        EditText search = picker.findViewById(R.id.et_search);
        search.setText("dam");
        // The server search runs on the IME search action, and "dam" matches only Amsterdam.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Amsterdam, Netherlands\n", rows(picker));

        search.setText("");
        // Clearing the text reloads the unsearched list from its first page of ten, not the 26
        // rows that were loaded before the search.
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(rows(picker).startsWith("Delhi, India\nMumbai, India\n"));
        assertEquals(1, pick(picker, "Delhi, India").getCityId());
    }
}
