/*
 * Checks that a traveller can open one accepted booking from the booking history and see, on its
 * detail screen, the facilities that were priced and paid for within that booking. The server
 * state is built through Fixtures and direct endpoint calls before any screen starts.
 * MyBuddyHistoryActivity is then opened with type 1 and its first row is tapped. The Intent it
 * starts is handed unchanged to BookingDetailActivity, so the detail screen runs with exactly the
 * extras the history list produced.
 */
package com.taltador.activity;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailActivityTest {

    @Before
    public void setUp() {
        // Starts TestServer before each test, since the direct calls and the screens below both
        // depend on it answering.
        TestServer.start();
    }

    @Test
    public void aBookingsDetailListsTheFacilitiesBoughtInIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject traveller = TestServer.user("2", "jon@i9.test", "Jon");
        JSONObject buddy = Fixtures.buddy("jaya@i9.test", "Jaya", "1", "1", "1,2", "", "3");
        String bookingId = Fixtures.acceptedBooking(traveller, buddy, 1, 1, 20);
        String requestId = Fixtures.askFacilities(traveller, buddy, bookingId, "1", "2");
        Fixtures.price(buddy, requestId, "", "1", "10", "2", "2.5");
        String token = traveller.getString("Token");
        // The intent amount 12.5 is the 10 plus the 2.5 quoted for the two facilities, and it is
        // made before the responded request is accepted.
        TestServer.call("/buddyapp/traveller/intentPay", new JSONObject().put("Amount", 12.5), token);
        TestServer.call("/buddyapp/traveller/acceptrespondedrequest", new JSONObject().put("RequestId", requestId), token);

        TestServer.logIn(traveller);
        MyBuddyHistoryActivity history = Robolectric.buildActivity(MyBuddyHistoryActivity.class,
                new Intent(app, MyBuddyHistoryActivity.class).putExtra("type", 1)).setup().get();
        RecyclerView bookings = history.findViewById(R.id.recycler_my_buddy);
        // The list fills after the screen opens, so the test waits for a first row to be bound;
        // before that, findViewHolderForAdapterPosition returns null and the click would fail.
        TestServer.await(() -> bookings.findViewHolderForAdapterPosition(0) != null);
        bookings.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(history).getNextStartedActivity();
        // The history row passes the booking id under the extra named RequestId, not the id of the
        // facility request.
        assertEquals(bookingId, started.getStringExtra("RequestId"));

        BookingDetailActivity detail = Robolectric.buildActivity(BookingDetailActivity.class, started).setup().get();
        RecyclerView facilities = detail.findViewById(R.id.rc_booking_detail);
        // Waits until the list text includes Hotel booking, the second priced facility, before
        // reading the text of all rows.
        TestServer.await(() -> TestServer.texts(facilities).contains("Hotel booking"));
        String shown = TestServer.texts(facilities);
        assertTrue(shown, shown.contains(Fixtures.day(0, "dd MMM yyyy")) && shown.contains("Airport pickup\n\u00a3 10.0\n")
                && shown.contains("Hotel booking\n\u00a3 2.5"));
    }
}
