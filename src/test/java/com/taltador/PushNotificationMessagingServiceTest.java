/*
 * Checks how PushNotificationMessagingService handles pushes. Each test builds the data map a push
 * carries, hands it to a newly set-up service, and then reads what the service left behind: the
 * stored notification count, the broadcasts sent, and the notifications posted. Notifications are
 * found by id, or among the active ones for the types posted under their arrival time. The screen
 * a notification opens is read from the intent saved in its content PendingIntent.
 */
package com.taltador;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.applozic.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltador.Utility.Utility;
import com.taltador.activity.DashBoardActivity;
import com.taltador.activity.HomeActivity;
import com.taltador.activity.MyBuddyHistoryActivity;
import com.taltador.activity.NotificationActivity;
import com.taltador.activity.ReviewRatingListActivity;
import com.taltador.activity.SplashActivity;
import com.taltador.tripplanner.activity.DealsDetailActivity;
import com.taltador.tripplanner.activity.MyNotesListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationMessagingServiceTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** A push message: the receiver's side (1 buddy, 2 traveller), its notification type, and key/value pairs. */
    private static Map<String, String> push(String side, String type, String... more) {
        // The four fixed keys go in first, so an extra pair with the same key overrides them;
        // extras must come as key/value pairs, since an odd count reads past the end of the array.
        Map<String, String> data = new HashMap<>();
        data.put("type", side);
        data.put("notificationtype", type);
        data.put("title", "Title " + type);
        data.put("message", "Message " + type);
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        return data;
    }

    /** Hands the message to the service as the push stand-in does. */
    private static void receive(Map<String, String> data) {
        // A new service instance is set up for every message, so no instance field carries over
        // from one push to the next.
        Robolectric.setupService(PushNotificationMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The screen the notification posted under this id opens. */
    private Intent opens(int id) {
        return shadowOf(posted(id).contentIntent).getSavedIntent();
    }

    @Test
    public void aPushCountsTellsTheOpenHomeAndPostsItsNotification() throws Exception {
        // A logged-in buddy with an open home screen is the setting for this push; the home screen
        // is destroyed at the end so it does not outlive the test.
        TestServer.logIn(TestServer.user("1", "pia@i9.test", "Pia"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        receive(push("1", "5", "request_id", "12"));

        assertEquals(1, Utility.getIngerSharedPreferences(app, "NOTI_COUNT"));
        Intent told = null;
        // When several HOME broadcasts were sent, the last one is checked; when there are none,
        // told stays null and reading its extra fails the test.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("HOME".equals(sent.getAction())) {
                told = sent;
            }
        }
        // The notification type doubles as the id the notification is posted under, and the
        // broadcast carries it back as an int extra.
        assertEquals(5, told.getIntExtra("type", 0));
        Notification notification = posted(5);
        assertEquals("Title 5", shadowOf(notification).getContentTitle().toString());
        assertEquals("Message 5", shadowOf(notification).getContentText().toString());
        assertEquals(HomeActivity.class.getName(), opens(5).getComponent().getClassName());
        home.destroy();
    }

    @Test
    public void eachTypeOpensTheScreenItNames() {
        receive(push("2", "3"));
        assertEquals(MyBuddyHistoryActivity.class.getName(), opens(3).getComponent().getClassName());
        // For type 3 the opened screen gets the int extra type = 1, and its PendingIntent must be
        // immutable.
        assertEquals(1, opens(3).getIntExtra("type", 0));
        assertTrue(shadowOf(posted(3).contentIntent).isImmutable());
        receive(push("2", "6"));
        assertEquals(NotificationActivity.class.getName(), opens(6).getComponent().getClassName());
        receive(push("1", "13"));
        assertEquals(ReviewRatingListActivity.class.getName(), opens(13).getComponent().getClassName());
        // Type 13 carries its type extra as the string "1", not as an int, so getIntExtra would
        // not find it.
        assertEquals("1", opens(13).getStringExtra("type"));
        receive(push("2", "4"));
        assertEquals(SplashActivity.class.getName(), opens(4).getComponent().getClassName());
        // Of the four pushes above, the stored count shows just one.
        assertEquals(1, Utility.getIngerSharedPreferences(app, "NOTI_COUNT"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // these two are posted under the time they came at, so each is read before the next comes
        receive(push("2", "16", "deal_id", "4", "ValidTill", String.valueOf(System.currentTimeMillis() + 86400000L)));
        // shown searches the active notifications for the one that opens this screen, since the
        // ids these two are posted under are not known in advance.
        assertEquals("4", shown(manager, DealsDetailActivity.class).getStringExtra("Id"));
        receive(push("2", "17", "request_id", "9"));
        assertEquals("9", shown(manager, MyNotesListActivity.class).getStringExtra("Id"));

        // with notifications switched off in the settings, nothing is posted
        Utility.setSharedPreferenceBoolean(app, "Notification", false);
        // Clearing the earlier type 6 notification first means posted(6) can only be non-null if
        // this push posts again.
        manager.cancelAll();
        receive(push("2", "6"));
        assertNull(posted(6));
    }

    @Test
    public void aChatPushGoesToTheChatAndTheOpenDashboardsCounter() throws Exception {
        TestServer.logIn(TestServer.user("2", "quinn@i9.test", "Quinn"));
        ActivityController<DashBoardActivity> dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup();
        Map<String, String> chat = new HashMap<>();
        // The chat push carries only an APPLOZIC_01 key, whose value is a JSON object as text with
        // the contact id, the message and the display name.
        chat.put("APPLOZIC_01", new JSONObject().put("contactIds", "B_7").put("message", "See you at the gate").put("displayName", "Ravi").toString());
        receive(chat);
        // Idling the main looper lets the work posted to it run, including the dashboard's counter
        // update, before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, new MessageDatabaseService(app).getUnreadCount("B_7"));
        View counter = dashboard.get().findViewById(R.id.rl_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("1", ((TextView) dashboard.get().findViewById(R.id.txt_counter)).getText().toString());
        // A chat push neither raises the app's notification count nor posts a notification through
        // the manager.
        assertEquals(0, Utility.getIngerSharedPreferences(app, "NOTI_COUNT"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        dashboard.destroy();
    }

    private static Intent shown(NotificationManager manager, Class<?> screen) {
        // Returns the saved intent of the first active notification that opens this screen, or
        // null when none does.
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            Intent target = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
            if (target.getComponent().getClassName().equals(screen.getName())) {
                return target;
            }
        }
        return null;
    }
}
