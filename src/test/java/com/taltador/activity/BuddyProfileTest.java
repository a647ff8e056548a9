/*
 * Exercises BuddyProfileCustomerActivity as a traveller sees it. The server is prepared through
 * Fixtures and direct endpoint calls, and then the screen is opened through
 * BookBuddyTest.openProfile. The first test builds a finished, reviewed booking and a gallery
 * item, then checks the shown fields, the reviews screen and the price dialog. The second test
 * cancels a pending request from the book button. The third accepts a request on the buddy side
 * and delivers a push message, so the button turns into a chat link. In the last two tests the
 * button's label is the visible sign of the request state.
 */
package com.taltador.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.taltador.PushNotificationMessagingService;
import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static com.taltador.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The traveller's view of a buddy: details, gallery, reviews, price, a pending request, chat. */
@RunWith(RobolectricTestRunner.class)
public class BuddyProfileTest {

    /**
     * The trip dates are counted from today, so the window passed to openProfile always lies in
     * the future when a test runs.
     */
    private final String from = LocalDate.now().plusDays(3).toString();
    private final String to = LocalDate.now().plusDays(70).toString();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void showsDetailsGalleryReviewsAndThePriceWhenNoRateIsKnown() throws Exception {
        JSONObject buddy = Fixtures.buddy("bp-buddy@example.com", "Priya Profile", "7", "1,9", "1,3", "2", "3-5 Years");
        TestServer.check(TestServer.upload("/buddyapp/buddy/addgallery", buddy.getString("Token"),
                "Gallery[0]", Fixtures.png("gallery", 0x3366cc), "Description", "Walks through the old city"));
        JSONObject reviewer = TestServer.user("2", "bp-reviewer@example.com", "Ravi Review");
        // The booking is accepted and its chat closed before the rating is posted, which gives the
        // buddy one finished booking carrying a review of 4.
        String request = Fixtures.book(reviewer, buddy, 0, 3, 70);
        TestServer.check(TestServer.call("/buddyapp/buddy/requestacceptreject",
                new JSONObject().put("RequestId", request).put("RequestStatus", "1"), buddy.getString("Token")));
        TestServer.check(TestServer.call("/buddyapp/traveller/cancelchat",
                new JSONObject().put("RequestId", request).put("CancelReason", "Trip done"), reviewer.getString("Token")));
        TestServer.check(TestServer.call("/buddyapp/traveller/add_rating_review",
                new JSONObject().put("RequestId", request).put("Rating", "4").put("Review", "Great guide"), reviewer.getString("Token")));
        // Brazil's currency has no rate at the rates service: the booking price stays in pounds.
        JSONObject traveller = Fixtures.traveller("bp-trav@example.com", "Tom Profile", "BR");

        // openProfile from BookBuddyTest opens the screen for this traveller, buddy and date range
        // and returns the running activity.
        BuddyProfileCustomerActivity profile = BookBuddyTest.openProfile(traveller, buddy, from, to);
        // Waiting for the single review's 4 to show as 4.0 gives the profile reply time to arrive
        // before the other fields are read.
        TestServer.await(() -> text(profile, R.id.txt_rating).equals("4.0"));
        assertEquals("Priya Profile", text(profile, R.id.txt_profile_name));
        assertEquals("English, French", text(profile, R.id.txt_language));
        assertEquals("Airport pickup, City tour", text(profile, R.id.txt_facility));
        assertEquals("Udaipur", text(profile, R.id.txt_city));
        assertEquals("3-5 Years", text(profile, R.id.txt_exp));
        assertEquals("Walks through the old city", text(profile, R.id.txt_description));
        assertEquals("1", text(profile, R.id.txt_review));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rc_gallery)).getAdapter().getItemCount());
        // With one gallery item saved, the no-image placeholder must be hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.iv_no_image).getVisibility());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rv_review)).getAdapter().getItemCount());

        profile.findViewById(R.id.ll_review).performClick();
        Intent reviews = shadowOf(profile).getNextStartedActivity();
        assertEquals(ReviewRatingListActivity.class.getName(), reviews.getComponent().getClassName());
        ReviewRatingListActivity list = Robolectric.buildActivity(ReviewRatingListActivity.class, reviews).setup().get();
        TestServer.await(() -> TestServer.texts(list.findViewById(R.id.recycler_review)).contains("Great guide"));
        assertTrue(TestServer.texts(list.findViewById(R.id.recycler_review)).contains("Ravi Review"));

        // The dialog's price depends on bookingAmount, so the test waits for that preference to be
        // stored before it taps Book Now.
        TestServer.await(() -> !Utility.getSharedPreferences(profile, "bookingAmount").isEmpty());
        profile.findViewById(R.id.btn_book_now).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_local_amount) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no rate for the traveller's currency the local amount stays at 50 pounds, and the
        // pay button shows the same sum as 50.0.
        assertEquals("\u00a3 50", ((TextView) dialog.findViewById(R.id.tv_local_amount)).getText().toString());
        assertEquals("Pay \u00a350.0", ((TextView) dialog.findViewById(R.id.btn_pay_now)).getText().toString());
    }

    @Test
    public void cancelsAPendingRequest() throws Exception {
        JSONObject buddy = Fixtures.buddy("bc-buddy@example.com", "Chandra Cancel", "7", "1", "1", "1", "0-1 Years");
        JSONObject traveller = Fixtures.traveller("bc-trav@example.com", "Cara Cancel", "GB");
        Fixtures.book(traveller, buddy, 0, 3, 70);

        BuddyProfileCustomerActivity profile = BookBuddyTest.openProfile(traveller, buddy, from, to);
        Button button = profile.findViewById(R.id.btn_book_now);
        TestServer.await(() -> button.getText().toString().equals("Cancel Request"));
        // The screen reloads the profile as it opens. The cancel is tapped once that reply has
        // landed, so that the pending status it carries cannot come in after the cancel.
        Field shown = BuddyProfileCustomerActivity.class.getDeclaredField("buddyProfileData");
        shown.setAccessible(true);
        // The extra holds the profile object the screen opened with; once buddyProfileData holds a
        // different object, the reload's reply has replaced it.
        Object fromIntent = profile.getIntent().getExtras().getParcelable("data");
        TestServer.await(() -> {
            try {
                return shown.get(profile) != fromIntent;
            } catch (IllegalAccessException e) {
                // IllegalAccessException is checked, so it is rethrown as an AssertionError to
                // fail the test.
                throw new AssertionError(e);
            }
        });
        button.performClick();
        TestServer.await(() -> button.getText().toString().equals("Book Now"));
        // After the cancel the buddy has no requests left, and the traveller's reading of the
        // profile reports RequestStatus 3.
        assertEquals(0, BookBuddyTest.requestsOf(buddy).length());
        JSONObject seen = TestServer.call("/buddyapp/traveller/getbuddyprofile",
                new JSONObject().put("Id", buddy.getString("Id")), traveller.getString("Token")).getJSONObject("data");
        assertEquals("3", seen.getString("RequestStatus"));
    }

    @Test
    public void acceptedRequestPushRefreshesTheProfileToChat() throws Exception {
        JSONObject buddy = Fixtures.buddy("ba-buddy@example.com", "Arun Accept", "7", "1", "1", "1", "5+ Years");
        JSONObject traveller = Fixtures.traveller("ba-trav@example.com", "Asha Accept", "GB");
        String request = Fixtures.book(traveller, buddy, 0, 3, 70);
        BuddyProfileCustomerActivity profile = BookBuddyTest.openProfile(traveller, buddy, from, to);
        Button button = profile.findViewById(R.id.btn_book_now);
        TestServer.await(() -> button.getText().toString().equals("Cancel Request"));

        TestServer.check(TestServer.call("/buddyapp/buddy/requestacceptreject",
                new JSONObject().put("RequestId", request).put("RequestStatus", "1"), buddy.getString("Token")));
        // The map is handed to the messaging service as a received push would be, carrying the
        // accepted request's id along with a title and message.
        Map<String, String> push = new HashMap<>();
        push.put("type", "2");
        push.put("notificationtype", "3");
        push.put("request_id", request);
        push.put("title", "Booking accepted");
        push.put("message", "Arun Accept has accepted your booking request.");
        // Calling onMessageReceived on a service built by Robolectric delivers the push within the
        // test process, with no messaging backend involved.
        Robolectric.setupService(PushNotificationMessagingService.class).onMessageReceived(new RemoteMessage(push));
        TestServer.await(() -> button.getText().toString().equals("Start Chat"));

        button.performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the buddy's id prefixed with B_ and labelled with the buddy's
        // name.
        assertEquals("B_" + buddy.getString("Id"), chat.getStringExtra("userId"));
        assertEquals("Arun Accept", chat.getStringExtra("displayName"));
    }
}
