package com.taltador.activity;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.activity.BuddyFixture.B;
import static com.taltador.activity.BuddyFixture.T;
import static com.taltador.activity.BuddyFixture.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean hasNotice(JSONObject user, String type) throws Exception {
        JSONArray list = TestServer.call((user.has("Experience") ? B : T) + "notificationlist", obj("CreateOn", "0", "Limit", 50),
                user.getString("Token")).getJSONObject("NotificationList").getJSONArray("Notification");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("NotificationType").equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void requestsArePagedAndAcceptedOrRejected() throws Exception {
        JSONObject buddy = BuddyFixture.buddy("Ravi", true);
        JSONObject[] travellers = new JSONObject[11];
        for (int i = 0; i < travellers.length; i++) {
            travellers[i] = TestServer.user("2", BuddyFixture.email("t" + i), "Traveller " + i);
            BuddyFixture.book(travellers[i], buddy);
        }
        BuddyFixture.logIn(buddy);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_request);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(TestServer.texts(row(list, 0)).contains("Traveller 10 would like to book you"));

        list.scrollToPosition(9);
        TestServer.await(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(TestServer.texts(row(list, 10)).contains("Traveller 0 would like"));

        row(list, 0).findViewById(R.id.btn_accept).performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        JSONArray current = TestServer.call(B + "mybooking", obj("CreateOn", "0"), buddy.getString("Token"))
                .getJSONObject("data").getJSONArray("MyBooking");
        assertEquals(1, current.length());
        assertEquals("Traveller 10", current.getJSONObject(0).getString("Name"));

        row(list, 0).findViewById(R.id.btn_reject).performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 9);
        assertTrue(hasNotice(travellers[9], "4"));
        assertTrue(TestServer.texts(row(list, 0)).contains("Traveller 8 would like"));
    }
}
