/*
 * A Robolectric test drives the buddy's serviceable-city chooser: it loads the city list for a
 * logged-in buddy, toggles checkboxes, saves, and then reads the buddy's profile from the
 * TestServer to check the stored ServiceableCity value.
 */
package com.taltador.tripplanner.activity;

import android.widget.CheckBox;
import android.widget.TextView;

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

import static com.taltador.Fixtures.BUDDY;
import static com.taltador.TestServer.json;
import static com.taltador.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuddyCityActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void serviceableCitiesAreChosenAndKept() throws Exception {
        // The buddy is made with fixed profile values and then logged in, so the chooser starts
        // from the cities this profile already holds.
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        TestServer.logIn(buddy);
        BuddyCityActivity cities = Robolectric.buildActivity(BuddyCityActivity.class).setup().get();
        RecyclerView list = cities.findViewById(R.id.match_list);
        // The chooser lists 13 cities, and the wait lasts until all of them are bound.
        TestServer.await(() -> list.getAdapter().getItemCount() == 13);
        // Row 0 starts checked, drawn from the buddy's existing selection.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cb_language)).isChecked());
        // Once loading finishes, the progress bar is hidden and the save item is shown.
        assertEquals(android.view.View.GONE, cities.findViewById(R.id.progress_pv_linear_colors).getVisibility());
        assertTrue(((androidx.appcompat.widget.Toolbar) cities.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.save).isVisible());
        assertEquals("Goa", ((TextView) row(list, 4).findViewById(R.id.txt_language_name)).getText().toString());
        // Goa in row 4 and the city in row 1 are toggled; together with the row 0 check these
        // decide the saved value.
        row(list, 4).findViewById(R.id.cb_language).performClick();
        row(list, 1).findViewById(R.id.cb_language).performClick();
        shadowOf(cities).clickMenuItem(R.id.save);
        // The screen finishes only after the save, so waiting for that is the sign the upload is
        // done.
        TestServer.await(cities::isFinishing);
        // The profile returns the chosen city names joined by a comma and a space.
        assertEquals("Delhi, Goa", TestServer.call(BUDDY + "profileinfo", json(), buddy.getString("Token"))
                .getJSONObject("data").getString("ServiceableCity"));
    }
}
