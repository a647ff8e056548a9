/*
 * Checks that a buddy's facility and language choices are saved to the profile and shown again;
 * the choices are made by ticking rows in lists loaded from the server. The choose helper drives
 * BuddyFacilityActivity and BuddyLanguagesActivity the same way: wait for rows, confirm the save
 * item is hidden, tick, confirm it shows, save, and wait for the screen to finish. The test then
 * reads profileinfo for the stored text, reopens the facility screen, and unticks a row to check
 * that removal is saved too.
 */
package com.taltador.activity;

import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuddyFacilityActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Ticks the rows at these positions, saves, and gives the screen's save item state before. */
    private static void choose(androidx.appcompat.app.AppCompatActivity screen, int... positions) {
        RecyclerView list = screen.findViewById(R.id.match_list);
        // Rows arrive from the server after the screen opens, so a click before the adapter has
        // items would find no row.
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        Toolbar bar = screen.findViewById(R.id.toolbar_actionbar);
        // The save item must start hidden; the check after the ticks proves that ticking is what
        // shows it.
        assertFalse(bar.getMenu().findItem(R.id.save).isVisible());
        for (int position : positions) {
            row(list, position).findViewById(R.id.cb_language).performClick();
        }
        assertTrue(bar.getMenu().findItem(R.id.save).isVisible());
        shadowOf(screen).clickMenuItem(R.id.save);
        // Waiting for the screen to finish keeps the later profileinfo read from running before
        // the save has gone through.
        TestServer.await(screen::isFinishing);
    }

    @Test
    public void facilitiesAndLanguagesAreChosenFromTheServersLists() throws Exception {
        JSONObject buddy = TestServer.user("1", Fixtures.email("Ravi"), "Ravi");
        TestServer.logIn(buddy);
        choose(Robolectric.buildActivity(BuddyFacilityActivity.class).setup().get(), 0, 4);
        choose(Robolectric.buildActivity(BuddyLanguagesActivity.class).setup().get(), 1, 10);
        JSONObject profile = TestServer.call(BUDDY + "profileinfo", json(), buddy.getString("Token")).getJSONObject("data");
        // Positions 0 and 4 of the facility list give these two names, and positions 1 and 10 of
        // the language list give Hindi and Spanish, each pair joined by a comma and a space.
        assertEquals("Airport pickup, Translation", profile.getString("Facility"));
        assertEquals("Hindi, Spanish", profile.getString("Language"));

        // the saved choice comes back ticked; unticking one is saved as well
        BuddyFacilityActivity again = Robolectric.buildActivity(BuddyFacilityActivity.class).setup().get();
        RecyclerView list = again.findViewById(R.id.match_list);
        // Waits for all ten facility rows, so that rows 1 and 4 exist before their boxes are read.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(((CheckBox) row(list, 4).findViewById(R.id.cb_language)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cb_language)).isChecked());
        // the menu prepared again, as the system does, still offers saving the ticked rows
        again.invalidateOptionsMenu();
        // Idling the main looper lets the queued menu preparation run before the save item is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) again.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.save).isVisible());
        // Unticking row 0, Airport pickup, leaves only Translation, which the last assertion reads
        // back from the profile.
        row(list, 0).findViewById(R.id.cb_language).performClick();
        shadowOf(again).clickMenuItem(R.id.save);
        TestServer.await(again::isFinishing);
        assertEquals("Translation", TestServer.call(BUDDY + "profileinfo", json(), buddy.getString("Token"))
                .getJSONObject("data").getString("Facility"));
    }
}
