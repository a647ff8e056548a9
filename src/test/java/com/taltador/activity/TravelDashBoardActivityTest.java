/*
 * Robolectric tests of the trip-planner dashboard, using the test server and the Trips helpers.
 * The first test reaches the dashboard through the main dashboard's city picker and changes the
 * city through the filter menu. It then taps every tile to check that each started screen receives
 * the new city. The second test delivers a chat push through the messaging service to raise the
 * unread counter, then opens chat and the buddy list from the floating menu.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.PushNotificationMessagingService;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;
import com.taltador.beans.CityCountryData;
import com.taltador.tripplanner.Trips;
import com.taltador.tripplanner.activity.DealForYouActivity;
import com.taltador.tripplanner.activity.FlightSearchActivity;
import com.taltador.tripplanner.activity.MyNotesListActivity;
import com.taltador.tripplanner.activity.NeedToKnowActivity;
import com.taltador.tripplanner.activity.ReservationListActivity;
import com.taltador.tripplanner.activity.SearchHotelActivity;
import com.taltador.tripplanner.activity.TopAttractionListActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelDashBoardActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Creates a traveller session, then opens the dashboard directly with Mumbai (id 2) as its
     * city extra.
     */
    private TravelDashBoardActivity open(String email) {
        Fixtures.traveller(email, "Tess", "");
        return Robolectric.buildActivity(TravelDashBoardActivity.class,
                new Intent().putExtra("data", Trips.city(2, "Mumbai", "India"))).setup().get();
    }

    @Test
    public void openedFromTheDashboardItsCityChangedFromTheGlobalListReachesEveryTile() {
        Fixtures.traveller("dash-city@example.com", "Tess", "").optString("Token");
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        Screens.tap(home.findViewById(R.id.cv_trip_planner));
        // The trip planner tile first opens the city picker for a result; only after the result
        // does the main dashboard start the planner below.
        ShadowActivity.IntentForResult first = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(first.intent, Activity.RESULT_OK, Trips.pick(first.intent, "Mum", "Mumbai, India"));
        Intent planner = shadowOf(home).getNextStartedActivity();
        assertEquals(TravelDashBoardActivity.class.getName(), planner.getComponent().getClassName());
        TravelDashBoardActivity dash = Robolectric.buildActivity(TravelDashBoardActivity.class, planner).setup().get();
        TextView subtitle = dash.findViewById(R.id.sub_title);
        assertEquals("Mumbai, India", subtitle.getText().toString());

        Screens.menu(dash, R.id.menu_filter);
        ShadowActivity.IntentForResult picker = shadowOf(dash).getNextStartedActivityForResult();
        // Type 6 is the extra the filter menu sends to the picker.
        assertEquals(6, picker.intent.getIntExtra("type", 0));
        Intent picked = Trips.pick(picker.intent, "Lond", "London, United Kingdom");
        shadowOf(dash).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertEquals("London, United Kingdom", subtitle.getText().toString());
        // The new city is also persisted under "CityDetail", not only shown in the subtitle.
        assertTrue(Utility.getSharedPreferences(dash, "CityDetail").contains("London"));
        // Drops any intents started so far, so each getNextStartedActivity in the loop returns the
        // intent of its own tile.
        shadowOf(dash).clearNextStartedActivities();

        // Tiles and the screens they open are matched by index, so both arrays must stay in the
        // same order.
        int[] tiles = {R.id.cv_deals, R.id.cv_flights, R.id.cv_hotels, R.id.cv_need_to_know, R.id.cv_reservation,
                R.id.cv_top_spot, R.id.cv_notes};
        Class<?>[] screens = {DealForYouActivity.class, FlightSearchActivity.class, SearchHotelActivity.class,
                NeedToKnowActivity.class, ReservationListActivity.class, TopAttractionListActivity.class,
                MyNotesListActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            Screens.tap(dash.findViewById(tiles[i]));
            Intent next = shadowOf(dash).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // 14 is London's id in the server's global list, so every tile carries the city picked
            // through the filter and not the earlier Mumbai.
            assertEquals(14, ((CityCountryData) next.getParcelableExtra("data")).getCityId());
        }
    }

    @Test
    public void fabMenuOpensChatAndBuddiesAndAChatPushRaisesTheCounter() {
        TravelDashBoardActivity dash = open("dash-fab@example.com");
        View counter = dash.findViewById(R.id.rl_counter);
        assertEquals(View.GONE, counter.getVisibility());

        // Push payload in the shape the service reads under the APPLOZIC_01 key: a sender id and a
        // message text.
        String chat = "{\"contactIds\":\"buddy-7\",\"message\":\"See you at the station\"}";
        Robolectric.setupService(PushNotificationMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("APPLOZIC_01", chat)));
        // The counter is updated by work posted to the main looper, so the looper must run before
        // the counter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1", ((TextView) dash.findViewById(R.id.txt_counter)).getText().toString());

        Screens.tap(dash.findViewById(R.id.fab_chat));
        // Runs the main looper for 400 ms so that work posted with a delay by the menu tap starts
        // the activity before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ConversationActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(dash.findViewById(R.id.fab_mybuddy));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent buddies = shadowOf(dash).getNextStartedActivity();
        assertEquals(MyBuddyHistoryActivity.class.getName(), buddies.getComponent().getClassName());
        // The buddy history screen is opened with type 1.
        assertEquals(1, buddies.getIntExtra("type", 0));
    }
}
