package com.taltador.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.activity.BuddyFixture.T;
import static com.taltador.activity.BuddyFixture.obj;
import static com.taltador.activity.BuddyFixture.row;
import static com.taltador.activity.BuddyFixture.tick;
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
        tick();
        row(list, position).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void travellersActionsAndAnAdminMessageAreListedAndOpenTheirScreens() throws Exception {
        JSONObject buddy = BuddyFixture.buddy("Ravi", true);
        for (int i = 0; i < 3; i++) {
            BuddyFixture.book(TestServer.user("2", BuddyFixture.email("b" + i), "Booker " + i), buddy);
        }
        JSONObject quitter = TestServer.user("2", BuddyFixture.email("quit"), "Quitter");
        String quit = BuddyFixture.book(quitter, buddy);
        TestServer.call(T + "cancelrequest", obj("RequestId", quit), quitter.getString("Token"));
        Object[] booking = BuddyFixture.currentBooking(buddy, "Asha");
        JSONObject asha = (JSONObject) booking[0];
        String facilities = BuddyFixture.priceFacilities(buddy, asha, (String) booking[1], new String[]{"1"}, new String[]{"20"});
        TestServer.call(T + "rejectfacilityrequest", obj("RequestId", facilities), asha.getString("Token"));
        BuddyFixture.closeAndReview(asha, (String) booking[1], 4, "Knows every lane");
        TestServer.call("/admin/announce", obj("UserType", "1", "Title", "Festival week", "Message", "<p>Expect many bookings.</p>"), null);
        BuddyFixture.logIn(buddy);
        Utility.setIntegerSharedPreference(org.robolectric.RuntimeEnvironment.getApplication(), "NOTI_COUNT", 3);

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_notification);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(0, Utility.getIngerSharedPreferences(screen, "NOTI_COUNT"));
        assertTrue(TestServer.texts(row(list, 0)).contains("Festival week"));
        assertTrue(TestServer.texts(row(list, 1)).contains("Asha rated you 4.0."));
        assertTrue(TestServer.texts(row(list, 2)).contains("Asha has closed booking"));
        assertTrue(TestServer.texts(row(list, 3)).contains("Asha has declined your charges"));
        assertTrue(TestServer.texts(row(list, 4)).contains("Asha asks you for facilities"));
        assertTrue(TestServer.texts(row(list, 6)).contains("Quitter has cancelled the booking request."));
        list.scrollToPosition(9);
        TestServer.await(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(TestServer.texts(row(list, 10)).contains("Booker 0 would like to book you"));

        Intent review = tap(screen, list, 1);
        assertEquals(ReviewRatingListActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1", review.getStringExtra("type"));
        Intent bookings = tap(screen, list, 2);
        assertEquals(MyBuddyHistoryActivity.class.getName(), bookings.getComponent().getClassName());
        assertEquals(2, bookings.getIntExtra("type", 0));
        Intent message = tap(screen, list, 0);
        NotificationMsgActivity shown = Robolectric.buildActivity(NotificationMsgActivity.class, message).setup().get();
        assertEquals("Festival week", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) shown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("<p>Expect many bookings.</p>"));
    }
}
