/*
 * A Robolectric test drives the city deals list against the TestServer. It loads page by page as
 * the list scrolls, reloads on pull-to-refresh while a scroll is still moving, and then narrows
 * the list by a date range and by a picked city. The deals helper is also used by
 * DealsDetailActivityTest to open the same list for another city.
 */
package com.taltador.tripplanner.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.customview.MyDialogProgress;
import com.taltador.tripplanner.Trips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DealForYouActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Opens the list for one city, passed as the data extra built by Trips.city.
     */
    static DealForYouActivity deals(int cityId, String city, String country) {
        return Robolectric.buildActivity(DealForYouActivity.class,
                new Intent().putExtra("data", Trips.city(cityId, city, country))).setup().get();
    }

    @Test
    public void showsTheOpenDealsOfTheCityPageByPageThenByDatesAndCity() throws Exception {
        // The traveller is created for its logged-in session; its token is not used here.
        Fixtures.traveller("deals-list@example.com", "Tess", "").optString("Token");
        DealForYouActivity screen = deals(14, "London", "United Kingdom");
        RecyclerView cards = screen.findViewById(R.id.rc_deal);
        // The first page holds 10 deals.
        TestServer.await(() -> cards.getAdapter().getItemCount() == 10);
        // Scrolling to the last loaded row asks for the next page, which adds one deal, for 11 in
        // all.
        cards.scrollToPosition(9);
        TestServer.await(() -> cards.getAdapter().getItemCount() == 11);
        // A refresh reloads from the first page while the list is still scrolled down.
        Screens.pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
        cards.scrollBy(0, -3000); // a fling still under way while the list reloads
        // The wait is over when the count settles at 11 again and the progress dialog is closed,
        // so the reload and any paging during the fling are finished.
        TestServer.await(() -> cards.getAdapter().getItemCount() == 11 && !MyDialogProgress.isOpen(screen));
        Screens.row(cards, "Two-for-one museum audio guides");
        // The mulled-wine deal is never among this city's listed deals.
        assertFalse(TestServer.texts(cards).contains("mulled wine"));

        Screens.menu(screen, R.id.menu_calender);
        Dialog dates = ShadowDialog.getLatestDialog();
        // The range is relative to today, 42 to 47 days ahead, so the expected four deals stay
        // within it whatever day the test runs.
        LocalDate from = LocalDate.now().plusDays(42);
        LocalDate to = LocalDate.now().plusDays(47);
        Screens.tap(dates.findViewById(R.id.txt_start_date));
        Screens.pickDate(from);
        Screens.tap(dates.findViewById(R.id.txt_end_date));
        Screens.pickDate(to);
        Screens.tap(dates.findViewById(R.id.btn_submit));
        TestServer.await(() -> cards.getAdapter().getItemCount() == 4);
        Screens.row(cards, "Kew Gardens family ticket offer");
        Screens.row(cards, "Afternoon tea for two");

        Screens.menu(screen, R.id.menu_filter);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The filter opens a city picker for a result, which is answered with Paris, leaving a
        // single deal.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Trips.pick(picker.intent, "Par", "Paris, France"));
        TestServer.await(() -> cards.getAdapter().getItemCount() == 1);
        Screens.row(cards, "Museum pass: one day extra");
    }
}
