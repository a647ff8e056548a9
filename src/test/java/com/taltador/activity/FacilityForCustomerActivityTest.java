/*
 * Drives the traveller's facility request from end to end against the in-process test server. A
 * booking row on My buddies starts the facility screen for a result, and the test ticks rows and
 * saves from the menu. It then checks the toast, the activity result and the request the server
 * stored. The helpers must run in order: tapRequestFacilities opens the history screen and keeps
 * it and its list in fields, openFacilities builds the started screen from the recorded intent,
 * and tick checks one row. The second test shows that a request the server refuses leaves the
 * result cancelled.
 */
package com.taltador.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacilityForCustomerActivityTest {

    private Application app;
    /**
     * Set by tapRequestFacilities and reused later in the first test, which feeds the facility
     * screen's result back here and taps the same button again.
     */
    private MyBuddyHistoryActivity history;
    private RecyclerView bookings;

    @Before
    public void setUp() {
        // Every helper depends on the test server through logIn, await and call, so it is started
        // before each test.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens My buddies with the traveller's one booking and taps its facility request button. */
    private ShadowActivity.IntentForResult tapRequestFacilities(JSONObject traveller) throws Exception {
        TestServer.logIn(traveller);
        // setup takes the screen through create, start and resume, so its booking list starts
        // loading straight away.
        history = Robolectric.buildActivity(MyBuddyHistoryActivity.class,
                new Intent(app, MyBuddyHistoryActivity.class).putExtra("type", 1)).setup().get();
        bookings = history.findViewById(R.id.recycler_my_buddy);
        // Rows are bound only after the server answers, so the tap waits for position 0 to have a
        // holder; otherwise findViewHolderForAdapterPosition returns null and the click throws.
        TestServer.await(() -> bookings.findViewHolderForAdapterPosition(0) != null);
        bookings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_request_facility).performClick();
        // The shadow records the intent and request code of startActivityForResult instead of
        // starting anything, so the test can build that screen itself.
        return shadowOf(history).getNextStartedActivityForResult();
    }

    /**
     * Checks the request code, then waits until the adapter holds exactly rows items and the last
     * one is laid out, so every row a test ticks exists. For example, with rows 3 it waits for a
     * count of 3 and a holder at position 2.
     */
    private static FacilityForCustomerActivity openFacilities(ShadowActivity.IntentForResult started, int rows) {
        assertEquals(419, started.requestCode);
        FacilityForCustomerActivity screen = Robolectric.buildActivity(FacilityForCustomerActivity.class, started.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.match_list);
        TestServer.await(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return screen;
    }

    /**
     * Waits for the row's holder first, because rows may be bound after the first layout.
     */
    private static void tick(FacilityForCustomerActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.match_list);
        TestServer.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cb_language).performClick();
    }

    @Test
    public void travellerAsksTheBookedBuddyForFacilities() throws Exception {
        JSONObject traveller = TestServer.user("2", "fay@i9.test", "Fay");
        JSONObject buddy = Fixtures.buddy("farid@i9.test", "Farid", "1", "1", "1,2,3", "", "3");
        // This one accepted booking is what gives row 0 on My buddies its facility request button.
        Fixtures.acceptedBooking(traveller, buddy, 1, 1, 20);
        ShadowActivity.IntentForResult started = tapRequestFacilities(traveller);
        // The fixture's list "1,2,3" has three entries and three rows are expected; the second
        // test pairs "1,2" with two.
        FacilityForCustomerActivity screen = openFacilities(started, 3);
        // Rows 0 and 2 are ticked, and the stored message below names exactly two facilities in
        // that order.
        tick(screen, 0);
        tick(screen, 2);
        shadowOf(screen).clickMenuItem(R.id.save);
        // Saving waits for the server, so the screen only finishes once the answer comes back.
        TestServer.await(screen::isFinishing);
        assertEquals("Your request has been sent to Farid.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Reads the buddy's side through the API with the buddy's token, to check what the server
        // stored.
        JSONObject request = TestServer.call("/buddyapp/buddy/requestchatlist", new JSONObject().put("CreateOn", "0"),
                buddy.getString("Token")).getJSONObject("data").getJSONArray("RequestList").getJSONObject(0);
        assertEquals("2", request.getString("RequestType"));
        assertEquals("Fay asks for: Airport pickup, City tour.", request.getString("Message"));

        // back on My buddies the booking shows its request as pending: the button asks no more
        shadowOf(history).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        TestServer.await(() -> bookings.findViewHolderForAdapterPosition(0) != null);
        bookings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_request_facility).performClick();
        // The second tap must start no screen, so no intent is recorded.
        assertNull(shadowOf(history).getNextStartedActivityForResult());
    }

    @Test
    public void aRequestTheServerRefusesIsNotReportedAsSent() throws Exception {
        JSONObject traveller = TestServer.user("2", "gia@i9.test", "Gia");
        JSONObject buddy = Fixtures.buddy("gopal@i9.test", "Gopal", "1", "1", "1,2", "", "3");
        Fixtures.acceptedBooking(traveller, buddy, 1, 1, 20);
        FacilityForCustomerActivity screen = openFacilities(tapRequestFacilities(traveller), 2);
        // the buddy stops offering hotel booking while the traveller is choosing
        TestServer.call("/buddyapp/buddy/updatefacilitylanguage", new JSONObject().put("FacilityId", "1"), buddy.getString("Token"));
        // Only one row is ticked, so the refusal comes from the facility the buddy has just
        // changed.
        tick(screen, 1);
        shadowOf(screen).clickMenuItem(R.id.save);
        // The toast text comes from the server's refusal and appears only after the answer, so the
        // wait is on its exact text.
        TestServer.await(() -> "Gopal does not offer Hotel booking.".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the screen open, so the test finishes it itself; because no result was
        // set, the code reads RESULT_CANCELED.
        screen.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
