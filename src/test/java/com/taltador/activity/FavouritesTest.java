/*
 * Exercises the favourite flag across three screens against the test server: hearts on search
 * rows, the heart on a buddy profile opened for a result, and the favourites list with its paging
 * and un-favouring. favourites reads the traveller's list straight from the server as one JSON
 * string, which the test checks by substring. toggleInProfile drives a profile round trip and
 * returns its result to whichever list started it. The single test first favourites nine extra
 * users through the API, so the favourites list needs a second page.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.Screens;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite buddies: toggled from the search list and the profile, listed (paged) and un-favoured. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The laid-out row of a list showing this name. */

    /** The traveller's favourites as the server holds them, as text. */
    private static String favourites(JSONObject traveller) {
        // JSONException is wrapped as unchecked, so the helper can be used inside await conditions
        // and plain asserts without a throws clause.
        try {
            // A Limit of 50 returns all eleven favourites this test creates in one reply.
            return TestServer.call("/buddyapp/traveller/favouritelist", new JSONObject().put("CreateOn", "0").put("Limit", 50),
                    traveller.getString("Token")).getJSONObject("data").getJSONArray("FavouriteBuddy").toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a row's profile, taps its heart once the profile is loaded (the buddy's new
     * description shows), and hands the profile's result back to the list. */
    private static void toggleInProfile(Activity list, RecyclerView rows, JSONObject buddy, String name) throws Exception {
        // nanoTime makes the description unique, so seeing it on the profile proves the profile
        // has loaded this buddy's current data rather than an earlier state.
        String description = "Seen at " + System.nanoTime();
        TestServer.check(TestServer.call("/buddyapp/buddy/adddescription", new JSONObject().put("Description", description), buddy.getString("Token")));
        Screens.row(rows, name).performClick();
        // Tapping the row only records the started intent; the profile is built from it here.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        ActivityController<BuddyProfileCustomerActivity> profile = Robolectric.buildActivity(BuddyProfileCustomerActivity.class, open.intent).setup();
        TestServer.await(() -> description.contentEquals(((TextView) profile.get().findViewById(R.id.txt_description)).getText()));
        // The toast count is taken before the tap, so waiting for it to grow shows the server has
        // answered the heart tap.
        int toasts = ShadowToast.shownToastCount();
        profile.get().findViewById(R.id.imv_fav).performClick();
        TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
        profile.get().finish();
        // The profile's result code and intent are forwarded to the list that opened it, which is
        // how the list learns the flag changed.
        shadowOf(list).receiveResult(open.intent, shadowOf(profile.get()).getResultCode(), shadowOf(profile.get()).getResultIntent());
    }

    @Test
    public void favouritesFromListAndProfileThenUnfavouritesFromTheFavouritesList() throws Exception {
        Fixtures.buddy("fv-fiona@example.com", "Fav Fiona", "13", "1", "1", "2", "1-3 Years");
        JSONObject gita = Fixtures.buddy("fv-gita@example.com", "Fav Gita", "13", "1", "1", "2", "1-3 Years");
        JSONObject traveller = Fixtures.traveller("fv-trav@example.com", "Fred Fav", "GB");
        // With the two buddies favourited through the screens, these nine make eleven favourites:
        // one more than the first page of ten asserted below.
        for (int i = 1; i <= 9; i++) {
            JSONObject other = TestServer.user("1", "fv-other" + i + "@example.com", "Fav Other " + i);
            TestServer.check(TestServer.call("/buddyapp/traveller/favourite",
                    new JSONObject().put("BuddyId", other.getString("Id")).put("Status", "1"), traveller.getString("Token")));
        }
        // The search covers city 13 from today through the next two days, the same city argument
        // the two fixture buddies were given.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), BuddyListActivity.class).putExtra("JSON_DATA",
                new JSONObject().put("CityId", 13).put("AvailableFrom", LocalDate.now().toString())
                        .put("AvailableTo", LocalDate.now().plusDays(2).toString()).toString());
        BuddyListActivity list = Robolectric.buildActivity(BuddyListActivity.class, search).setup().get();
        SearchBuddyTest.searchFor(list, "fav ");
        // The search text must leave exactly the two fixture buddies.
        TestServer.await(() -> SearchBuddyTest.rows(list) == 2);
        RecyclerView found = list.findViewById(R.id.recycler_my_buddy);

        Screens.row(found, "Fav Fiona").findViewById(R.id.imv_fav).performClick();
        // The server list is polled, because the heart tap answers asynchronously.
        TestServer.await(() -> favourites(traveller).contains("Fav Fiona"));
        toggleInProfile(list, found, gita, "Fav Gita");
        assertTrue(favourites(traveller).contains("Fav Gita"));

        ActivityController<FavoriteBuddyActivity> screen = Robolectric.buildActivity(FavoriteBuddyActivity.class).setup();
        RecyclerView favs = screen.get().findViewById(R.id.recycler_my_buddy);
        TestServer.await(() -> favs.getAdapter().getItemCount() == 10);
        // Scrolling to the last row and then far past it triggers the next page, which brings the
        // count from 10 to 11.
        favs.scrollToPosition(9);
        favs.scrollBy(0, 100000);
        TestServer.await(() -> favs.getAdapter().getItemCount() == 11);

        Screens.row(favs, "Fav Fiona").findViewById(R.id.imv_fav).performClick();
        // Un-favouring from this list removes the row itself, so the count drops from 11 to 10.
        TestServer.await(() -> favs.getAdapter().getItemCount() == 10);
        toggleInProfile(screen.get(), favs, gita, "Fav Gita");
        // The count falls to 9, so the result forwarded from the profile also removed that buddy's
        // row.
        assertEquals(9, favs.getAdapter().getItemCount());
        String left = favourites(traveller);
        assertTrue(!left.contains("Fav Fiona") && !left.contains("Fav Gita") && left.contains("Fav Other 9"));

        // two quick un-favourings: each answer takes off the row that was tapped
        View first = Screens.row(favs, 0), second = Screens.row(favs, 1);
        // Both rows' text is captured before any tap, because rows are removed and their views may
        // be reused afterwards.
        String tapped = TestServer.texts(first) + TestServer.texts(second);
        // Pulls the "Fav Other n" name out of the first row's text, so the loop below can watch
        // for it on the server.
        String one = TestServer.texts(first).replaceAll("(?s).*(Fav Other \\d).*", "$1");
        first.findViewById(R.id.imv_fav).performClick();
        // Polls up to 500 times at 20 ms, about ten seconds, until the first tapped buddy is gone
        // from the server.
        for (int i = 0; i < 500 && favourites(traveller).contains(one); i++) {
            Thread.sleep(20); // the server has answered the first before the second tap
        }
        second.findViewById(R.id.imv_fav).performClick();
        // Nine minus the two taps leaves seven rows.
        TestServer.await(() -> favs.getAdapter().getItemCount() == 7);
        Screens.row(favs, "Fav Other"); // lays every row out
        // For each of the nine, the name must be missing from the list exactly when it was one of
        // the two tapped rows, so each answer removed its own row and no other.
        for (int i = 1; i <= 9; i++) {
            assertEquals(tapped.contains("Fav Other " + i), !TestServer.texts(favs).contains("Fav Other " + i));
        }
    }
}
