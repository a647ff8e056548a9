/*
 * A Robolectric test drives the airport picker. It loads airports a page at a time, runs a search
 * from the keyboard's search action, and taps a result. The test then checks that the picked
 * airport is returned in the data extra with RESULT_OK and that the screen finishes.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.beans.CityCountryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IATACodeActivityTest {

    @Test
    public void airportsArePagedAndSearchedAndThePickedOneGoesBack() throws Exception {
        // With no @Before in this class, the server and the traveller are set up inside the test.
        TestServer.start();
        Fixtures.traveller("iata." + System.nanoTime() + "@example.com", "Trip Tester", "");
        // An empty data extra opens the picker with no preset search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IATACodeActivity.class).putExtra("data", "");
        IATACodeActivity picker = Robolectric.buildActivity(IATACodeActivity.class, intent).setup().get();
        RecyclerView rows = picker.findViewById(R.id.rv_city_country);
        TestServer.await(() -> rows.getAdapter().getItemCount() >= 10);
        // Reaching row 9 asks for the next page.
        Screens.row(rows, 9);
        TestServer.await(() -> rows.getAdapter().getItemCount() > 10);
        int all = rows.getAdapter().getItemCount();
        // A count above 10 but no more than 20 means exactly one further page was added.
        assertTrue(String.valueOf(all), all > 10 && all <= 20);

        EditText search = picker.findViewById(R.id.et_search);
        search.setText("paris");
        // The keyboard's search action sends the query to the server, and the results replace the
        // list.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for paris gives two airports, with ORY second.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("ORY", Screens.text(Screens.row(rows, 1), R.id.tv_code));
        // Tapping a row sets the result and finishes the picker.
        Screens.tap(Screens.row(rows, 1));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        CityCountryData picked = shadowOf(picker).getResultIntent().getParcelableExtra("data");
        assertEquals("ORY", picked.getIATA());
        assertTrue(picker.isFinishing());
    }
}
