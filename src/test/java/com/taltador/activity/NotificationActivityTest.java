/*
 * Checks the buddy's notification list, which is filled from the test server by booking actions
 * taken through Fixtures and API calls and by an admin announcement. The test reads each row,
 * pages to the eleventh row, refreshes twice in quick succession, and checks that a tap on a row
 * opens the screen that fits its kind. The unread counter kept in shared preferences is set before
 * the screen opens, so the test can see it reset.
 */
package com.taltador.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.Fixtures.TRAVELLER;
import static com.taltador.TestServer.json;
import static com.taltador.Screens.row;
import static com.taltador.Screens.waitPastGuards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static Intent tap(NotificationActivity screen, RecyclerView list, int position) {
        // Screens.waitPastGuards is called before every tap.
        waitPastGuards();
        row(list, position).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void travellersActionsAndAnAdminMessageAreListedAndOpenTheirScreens() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        for (int i = 0; i < 3; i++) {
            Fixtures.book(TestServer.user("2", Fixtures.email("b" + i), "Booker " + i), buddy, 1, 1, 3);
        }
        JSONObject quitter = TestServer.user("2", Fixtures.email("quit"), "Quitter");
        String quit = Fixtures.book(quitter, buddy, 1, 1, 3);
        // The cancel produces the "cancelled the booking request" notification that row 6 checks.
        TestServer.call(TRAVELLER + "cancelrequest", json("RequestId", quit), quitter.getString("Token"));
        JSONObject asha = TestServer.user("2", Fixtures.email("Asha"), "Asha");
        String bookingId = Fixtures.acceptedBooking(asha, buddy, 1, 1, 3);
        String facilities = Fixtures.askFacilities(asha, buddy, bookingId, "1");
        Fixtures.price(buddy, facilities, "", "1", "20");
        // Declining the priced facilities produces the "declined your charges" notification.
        TestServer.call(TRAVELLER + "rejectfacilityrequest", json("RequestId", facilities), asha.getString("Token"));
        Fixtures.closeAndReview(asha, bookingId, 4, "Knows every lane");
        // The announcement is sent with UserType "1", which is the buddy side, and its message is
        // HTML.
        TestServer.call("/admin/announce", json("UserType", "1", "Title", "Festival week", "Message", "<p>Expect many bookings.</p>"), null);
        TestServer.logIn(buddy);
        // The counter is set above zero so the check below shows that opening the list resets it.
        Utility.setIntegerSharedPreference(org.robolectric.RuntimeEnvironment.getApplication(), "NOTI_COUNT", 3);

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_notification);
        // Eleven notifications exist and the first page holds ten, newest first, with the
        // announcement on top.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(0, Utility.getIngerSharedPreferences(screen, "NOTI_COUNT"));
        assertTrue(TestServer.texts(row(list, 0)).contains("Festival week"));
        assertTrue(TestServer.texts(row(list, 1)).contains("Asha rated you 4.0."));
        assertTrue(TestServer.texts(row(list, 2)).contains("Asha has closed booking"));
        assertTrue(TestServer.texts(row(list, 3)).contains("Asha has declined your charges"));
        assertTrue(TestServer.texts(row(list, 4)).contains("Asha asks you for facilities"));
        assertTrue(TestServer.texts(row(list, 6)).contains("Quitter has cancelled the booking request."));
        list.scrollToPosition(9);
        // Scrolling to the last row of the first page loads the eleventh, the oldest booking
        // request, from Booker 0.
        TestServer.await(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(TestServer.texts(row(list, 10)).contains("Booker 0 would like to book you"));
        // pulled again before the first pull's answer: that late answer is dropped, no row shows twice
        Screens.pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
        Screens.pullToRefresh(screen.findViewById(R.id.swipeRefreshLayout));
        // Only the second refresh's first page of ten should remain; the sleep and looper idle let
        // a late first answer arrive before the count is checked again.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());

        Intent review = tap(screen, list, 1);
        assertEquals(ReviewRatingListActivity.class.getName(), review.getComponent().getClassName());
        // A rating notification opens the review list with type "1".
        assertEquals("1", review.getStringExtra("type"));
        Intent bookings = tap(screen, list, 2);
        assertEquals(MyBuddyHistoryActivity.class.getName(), bookings.getComponent().getClassName());
        // A closed-booking notification opens the booking history with type 2, the buddy view.
        assertEquals(2, bookings.getIntExtra("type", 0));
        Intent message = tap(screen, list, 0);
        NotificationMsgActivity shown = Robolectric.buildActivity(NotificationMsgActivity.class, message).setup().get();
        assertEquals("Festival week", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        // The announcement screen shows the title in a text view and loads the HTML message into
        // its WebView.
        assertTrue(shadowOf((android.webkit.WebView) shown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<p>Expect many bookings.</p>"));
    }
}
