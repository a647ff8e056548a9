package com.taltador.activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.TestServer;
import com.taltador.fragment.CurrentBookingFragment;
import com.taltador.fragment.PastBookingFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.activity.BuddyFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBuddyHistoryActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static RecyclerView list(MyBuddyHistoryActivity screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.recycler_my_buddy);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    @Test
    public void currentAndPastBookingsArePagedRefreshedAndOpenTheirDetail() throws Exception {
        JSONObject buddy = BuddyFixture.buddy("Ravi", true);
        Object[] past = BuddyFixture.currentBooking(buddy, "Pia");
        BuddyFixture.closeAndReview((JSONObject) past[0], (String) past[1], 5, "");
        Object[] first = BuddyFixture.currentBooking(buddy, "Asha");
        BuddyFixture.buyFacilities(buddy, (JSONObject) first[0], (String) first[1], new String[]{"1", "3"}, new String[]{"12", "30"});
        for (int i = 0; i < 10; i++) {
            BuddyFixture.currentBooking(buddy, "Guest " + i);
        }
        BuddyFixture.logIn(buddy);
        MyBuddyHistoryActivity screen = Robolectric.buildActivity(MyBuddyHistoryActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        RecyclerView current = list(screen, CurrentBookingFragment.class);
        RecyclerView pastList = list(screen, PastBookingFragment.class);
        TestServer.await(() -> current.getAdapter().getItemCount() == 10 && pastList.getAdapter().getItemCount() == 1);
        assertTrue(TestServer.texts(row(pastList, 0)).contains("Pia"));
        assertTrue(TestServer.texts(row(current, 0)).contains("Guest 9"));
        current.scrollToPosition(9);
        TestServer.await(() -> current.getAdapter().getItemCount() == 11);
        assertTrue(TestServer.texts(row(current, 10)).contains("Asha"));

        // a booking made meanwhile shows on top after a pull, which reloads as many rows as were shown
        BuddyFixture.currentBooking(buddy, "Late");
        View layout = (View) current.getParent();
        BuddyFixture.pullToRefresh((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) layout);
        TestServer.await(() -> current.getAdapter().getItemCount() == 11 && TestServer.texts(row(current, 0)).contains("Late"));
        current.scrollToPosition(10);
        TestServer.await(() -> current.getAdapter().getItemCount() == 12);

        row(current, 11).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(first[1], detail.getStringExtra("RequestId"));
        BookingDetailActivity shown = Robolectric.buildActivity(BookingDetailActivity.class, detail).setup().get();
        RecyclerView facilities = shown.findViewById(R.id.rc_booking_detail);
        TestServer.await(() -> facilities.getAdapter().getItemCount() == 1);
        String text = TestServer.texts(row(facilities, 0));
        assertTrue(text, text.contains("Airport pickup") && text.contains("City tour") && text.contains("30"));
    }
}
