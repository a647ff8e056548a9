package com.taltador.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.TravellerBookings;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static View row(RecyclerView rows, int position) {
        TestServer.await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aBuddysNotificationsOpenTheBookingsAndTheReviews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject traveller = TestServer.user("2", "nina@i9.test", "Nina");
        JSONObject buddy = TravellerBookings.buddy("om@i9.test", "Om", "1");
        String token = traveller.getString("Token");
        String past = TravellerBookings.book(traveller, buddy, -20, -10);
        TestServer.call("/buddyapp/traveller/add_rating_review", new JSONObject().put("RequestId", past).put("Rating", 5), token);
        String current = TravellerBookings.book(traveller, buddy, 1, 20);
        TestServer.call("/buddyapp/traveller/cancelchat", new JSONObject().put("RequestId", current).put("CancelReason", "Plans changed"), token);

        TravellerBookings.logIn(app, buddy);
        Utility.setIntegerSharedPreference(app, "NOTI_COUNT", 2);
        TravellerBookings.freshTaps();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_notification);
        // newest first: closed, booking request, review, booking request
        View closed = row(rows, 0);
        assertEquals("Nina has closed booking " + current + ": Plans changed",
                ((TextView) closed.findViewById(R.id.tv_notification_msg)).getText().toString());
        assertEquals(0, Utility.getIngerSharedPreferences(app, "NOTI_COUNT"));

        closed.performClick();
        Intent bookings = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyBuddyHistoryActivity.class.getName(), bookings.getComponent().getClassName());
        assertEquals(2, bookings.getIntExtra("type", 0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View review = row(rows, 2);
        assertTrue(((TextView) review.findViewById(R.id.tv_notification_msg)).getText().toString().startsWith("Nina rated you 5"));
        review.performClick();
        Intent reviews = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReviewRatingListActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("1", reviews.getStringExtra("type"));
    }
}
