/*
 * Exercises the screen that lists a user's current and past bookings in two fragment tabs, opened
 * with "type" 1 for a traveller and 2 for a buddy. Bookings are created on the test server with
 * Fixtures before the screen opens, and each tab's RecyclerView is then inspected. The helpers
 * tab, list, row and name let a test find a tab's view and bind a given row. pull fires the tab's
 * refresh listener the way a swipe does. The tests cover paging of ten rows at a time, refreshes
 * racing each other, the empty state with retry, closing, rating, chat, an expired session and the
 * buddy's detail view.
 */
package com.taltador.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.fragment.CurrentBookingFragment;
import com.taltador.fragment.PastBookingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBuddyHistoryActivityTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        // The application context is what the screen's intents are built with.
        app = RuntimeEnvironment.getApplication();
    }

    private MyBuddyHistoryActivity open(JSONObject traveller) throws Exception {
        // Logs the traveller in first, so the screen loads that user's bookings.
        TestServer.logIn(traveller);
        return Robolectric.buildActivity(MyBuddyHistoryActivity.class,
                new Intent(app, MyBuddyHistoryActivity.class).putExtra("type", 1)).setup().get();
    }

    private static View tab(MyBuddyHistoryActivity a, Class<? extends Fragment> kind) {
        // Both tabs' fragments are attached to the activity's fragment manager, so a tab is found
        // by its fragment class rather than by its position.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test at once when the screen never attached a fragment of that class.
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static RecyclerView list(MyBuddyHistoryActivity a, Class<? extends Fragment> kind) {
        return tab(a, kind).findViewById(R.id.recycler_my_buddy);
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling makes the RecyclerView lay out and bind that position; until it does,
        // findViewHolderForAdapterPosition returns null, hence the wait.
        list.scrollToPosition(position);
        TestServer.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        // Whatever the id suggests, this view holds the other party's name, which is why name
        // returns it.
        return ((TextView) row(list, position).findViewById(R.id.tv_show_amount)).getText().toString();
    }

    /** Pulls the tab's list down, as the user's swipe does. */
    private static void pull(MyBuddyHistoryActivity a, Class<? extends Fragment> kind) throws Exception {
        SwipeRefreshLayout swipe = tab(a, kind).findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so it is read
        // by reflection; calling onRefresh runs the same code as a swipe but skips the drag
        // animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void currentBuddiesArePagedAndRefreshed() throws Exception {
        JSONObject traveller = TestServer.user("2", "paula@i9.test", "Paula");
        for (int i = 0; i < 11; i++) {
            // Eleven bookings are one more than the first page holds, which forces a second page
            // request.
            Fixtures.acceptedBooking(traveller, Fixtures.buddy("guide" + i + "@i9.test", "Guide " + i, "1", "1", "1", "", "3"), 1, 5, 10);
        }
        MyBuddyHistoryActivity a = open(traveller);
        RecyclerView current = list(a, CurrentBookingFragment.class);
        // The first page holds ten rows, newest first: Guide 10 at position 0 down to Guide 1 at
        // position 9.
        TestServer.await(() -> count(current) == 10);
        assertEquals("Guide 10", name(current, 0));
        // Binding row 9, the last on the page, makes the list ask for the next page, which brings
        // the eleventh booking.
        assertEquals("Guide 1", name(current, 9));
        TestServer.await(() -> count(current) == 11);
        // Guide 0, the oldest, is the only row on the second page.
        assertEquals("Guide 0", name(current, 10));

        // A twelfth booking is added while the screen is open, so only a refresh can reveal it.
        Fixtures.acceptedBooking(traveller, Fixtures.buddy("guide11@i9.test", "Guide 11", "1", "1", "1", "", "3"), 1, 5, 10);
        pull(a, CurrentBookingFragment.class);
        current.scrollBy(0, -100000); // before the answer: the emptied list binds no stale row
        // The refreshed list puts the newest booking, Guide 11, on top; ">= 11" allows for the
        // refresh returning more rows than one page.
        TestServer.await(() -> count(current) >= 11 && name(current, 0).equals("Guide 11"));
    }

    @Test
    public void pastBookingsPulledTwiceInARowAreListedOnce() throws Exception {
        JSONObject traveller = TestServer.user("2", "olga@i9.test", "Olga");
        JSONObject buddy = Fixtures.buddy("omar@i9.test", "Omar", "1", "1", "1", "", "3");
        for (int i = 0; i < 11; i++) {
            // Every booking gets its own pair of values, from -40 and -39 for i = 0 up to -20 and
            // -19 for i = 10, so the eleven rows have a fixed order.
            Fixtures.acceptedBooking(traveller, buddy, 1, -40 + 2 * i, -39 + 2 * i);
        }
        MyBuddyHistoryActivity a = open(traveller);
        RecyclerView past = list(a, PastBookingFragment.class);
        TestServer.await(() -> count(past) == 10);
        // Binding the tenth row triggers the second page, which holds the eleventh booking.
        row(past, 9);
        TestServer.await(() -> count(past) == 11);
        // pulled again before the first pull's answer: that late answer is dropped, no row shows twice
        pull(a, PastBookingFragment.class);
        past.scrollBy(0, -100000); // before any answer: the emptied list binds no stale row
        pull(a, PastBookingFragment.class);
        // After two pulls only the second one's first page, ten rows, should be in the list.
        TestServer.await(() -> count(past) == 10);
        // The sleep and the looper idle give any late answer from the first pull time to arrive
        // and run; the count still being 10 shows it was dropped and did not append.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(10, count(past));
    }

    @Test
    public void emptyListRetriesThenChatsWithTheBuddy() throws Exception {
        JSONObject traveller = TestServer.user("2", "rita@i9.test", "Rita");
        MyBuddyHistoryActivity a = open(traveller);
        View current = tab(a, CurrentBookingFragment.class);
        // With no bookings the tab hides the list and shows the message panel with its retry
        // button.
        TestServer.await(() -> current.findViewById(R.id.ll_internet).getVisibility() == View.VISIBLE);
        assertEquals("You have no current bookings.",
                ((TextView) current.findViewById(R.id.no_internet_available)).getText().toString());

        JSONObject buddy = Fixtures.buddy("ravi@i9.test", "Ravi", "1", "1", "1", "", "3");
        // The booking is created only after the empty state shows, so the retry has to fetch it.
        Fixtures.acceptedBooking(traveller, buddy, 1, 1, 20);
        current.findViewById(R.id.btn_retry).performClick();
        RecyclerView list = list(a, CurrentBookingFragment.class);
        TestServer.await(() -> count(list) == 1);
        // Once there is a row, the message panel is hidden again.
        assertEquals(View.GONE, current.findViewById(R.id.ll_internet).getVisibility());

        row(list, 0).findViewById(R.id.btn_start_chat).performClick();
        // The chat button starts the chat activity at once, so its intent can be read without
        // waiting.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens with the buddy's UniqueId as its user id.
        assertEquals(buddy.getString("UniqueId"), chat.getStringExtra("userId"));
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        // Building the conversation screen from the same intent checks that it titles the chat
        // with the buddy's name.
        assertTrue(TestServer.texts(conversation.getWindow().getDecorView()).contains("Chat with Ravi"));
    }

    @Test
    public void closingWithAReasonMovesTheBookingToPast() throws Exception {
        JSONObject traveller = TestServer.user("2", "cara@i9.test", "Cara");
        JSONObject buddy = Fixtures.buddy("kiran@i9.test", "Kiran", "1", "1", "1", "", "3");
        // The request id is kept so the server's history can be matched against it below.
        String requestId = Fixtures.acceptedBooking(traveller, buddy, 1, 1, 20);
        MyBuddyHistoryActivity a = open(traveller);
        RecyclerView current = list(a, CurrentBookingFragment.class);
        RecyclerView past = list(a, PastBookingFragment.class);
        TestServer.await(() -> count(current) == 1);

        row(current, 0).findViewById(R.id.btn_cancel).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // An abusive reason is picked in the cancel dialog before submitting, and this reason goes
        // to the buddy.
        reason.findViewById(R.id.rb_abusive).performClick();
        reason.findViewById(R.id.btn_submit).performClick();
        // Closing moves the booking across tabs: the past list gains one row and the current list
        // ends up empty.
        TestServer.await(() -> count(past) == 1);
        assertEquals(0, count(current));
        assertEquals("Your booking has been closed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Kiran", name(past, 0));

        String token = traveller.getString("Token");
        JSONObject history = TestServer.call("/buddyapp/traveller/bookinghistory", new JSONObject().put("CreateOn", "0"), token);
        // The closed booking also shows in the traveller's booking history on the server.
        assertEquals(requestId, history.getJSONObject("HistoryList").getJSONArray("bookinghistory").getJSONObject(0).getString("RequestId"));
        JSONArray notes = TestServer.call("/buddyapp/buddy/notificationlist", new JSONObject().put("CreateOn", "0"),
                buddy.getString("Token")).getJSONObject("NotificationList").getJSONArray("Notification");
        // The buddy's first notification ends with the chosen reason's text, as the app read it
        // from its own strings.
        assertTrue(notes.getJSONObject(0).getString("Message").endsWith(app.getString(R.string.abusive)));
    }

    @Test
    public void aPastBookingIsRatedAndTheReviewShowsOnTheBuddysReviews() throws Exception {
        JSONObject traveller = TestServer.user("2", "lila@i9.test", "Lila");
        JSONObject buddy = Fixtures.buddy("manu@i9.test", "Manu", "1", "1", "1", "", "3");
        Fixtures.acceptedBooking(traveller, buddy, 1, -20, -10);
        MyBuddyHistoryActivity a = open(traveller);
        RecyclerView past = list(a, PastBookingFragment.class);
        TestServer.await(() -> count(past) == 1);

        row(past, 0).findViewById(R.id.btn_review).performClick();
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.dlg_review_rating)).setRating(4);
        ((EditText) review.findViewById(R.id.dlg_review_text)).setText("Knew every lane of the old city.");
        review.findViewById(R.id.dlg_review_submit).performClick();
        // The dialog dismisses itself once the server has accepted the review.
        TestServer.await(() -> !review.isShowing());
        assertEquals("Thank you for your review.", ShadowToast.getTextOfLatestToast());
        View rated = row(past, 0);
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.ratingbar)).getRating(), 0);
        assertEquals("Knew every lane of the old city.", ((TextView) rated.findViewById(R.id.tv_review)).getText().toString());
        // A rated row shows the stars and the text and hides the review button panel, so a booking
        // cannot be reviewed twice.
        assertEquals(View.GONE, rated.findViewById(R.id.ll_review).getVisibility());

        ReviewRatingListActivity reviews = Robolectric.buildActivity(ReviewRatingListActivity.class,
                new Intent(app, ReviewRatingListActivity.class).putExtra("type", "2").putExtra("Id", buddy.getString("Id"))).setup().get();
        TestServer.await(() -> TestServer.texts(reviews.findViewById(R.id.recycler_review)).contains("Knew every lane of the old city."));
        assertTrue(TestServer.texts(reviews.findViewById(R.id.recycler_review)).contains("Lila"));
        JSONObject profile = TestServer.call("/buddyapp/traveller/getbuddyprofile", new JSONObject().put("Id", buddy.getString("Id")),
                traveller.getString("Token")).getJSONObject("data");
        // With a single review of 4 stars, the buddy's average becomes "4.0".
        assertEquals("4.0", profile.getString("AvgRating"));
        assertEquals("Knew every lane of the old city.", profile.getJSONArray("Reviews").getJSONObject(0).getString("Review"));
    }

    @Test
    public void pastTabShowsTheSessionDialogWhenTheSessionHasEndedAndLogsTheChatUserOut() throws Exception {
        JSONObject traveller = TestServer.user("2", "sam@i9.test", "Sam");
        Fixtures.acceptedBooking(traveller, Fixtures.buddy("sunil@i9.test", "Sunil", "1", "1", "1", "", "3"), 1, -20, -10);
        MyBuddyHistoryActivity a = open(traveller);
        // A chat user id is set so the logout on session expiry can be observed through
        // isRegistered.
        MobiComUserPreference.getInstance(app).setUserId(traveller.getString("UniqueId"));
        RecyclerView past = list(a, PastBookingFragment.class);
        TestServer.await(() -> count(past) == 1);

        // Creating the same traveller again leaves the screen's saved token out of date, so the
        // next request gets the session-expired answer.
        TestServer.user("2", "sam@i9.test", "Sam");
        pull(a, PastBookingFragment.class);
        TestServer.await(() -> TestServer.dialogText().contains(app.getString(R.string.session_expired_msg)));
        // The chat login is cleared as part of handling the expired session.
        TestServer.await(() -> !MobiComUserPreference.getInstance(app).isRegistered());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking the button posts its work to the main looper, so the looper is drained before
        // the started intent is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buddysCurrentAndPastBookingsArePagedRefreshedAndOpenTheirDetail() throws Exception {
        // This buddy has several values per field, and its last value is a text range rather than
        // a number.
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        JSONObject pastTraveller = TestServer.user("2", Fixtures.email("Pia"), "Pia");
        String pastId = Fixtures.acceptedBooking(pastTraveller, buddy, 1, 1, 3);
        // Pia's booking is closed and reviewed, so it is the single row on the buddy's past tab.
        Fixtures.closeAndReview(pastTraveller, pastId, 5, "");
        JSONObject firstTraveller = TestServer.user("2", Fixtures.email("Asha"), "Asha");
        String firstId = Fixtures.acceptedBooking(firstTraveller, buddy, 1, 1, 3);
        String facilityRequest = Fixtures.askFacilities(firstTraveller, buddy, firstId, "1", "3");
        Fixtures.price(buddy, facilityRequest, "", "1", "12", "3", "30");
        // Asha's booking gets an accepted and paid facility request, so its detail screen has a
        // row to show.
        Fixtures.buyFacilities(firstTraveller, facilityRequest, 42);
        for (int i = 0; i < 10; i++) {
            // Ten guests booked after Asha push her booking to the eleventh row, beyond the first
            // page of ten.
            Fixtures.acceptedBooking(TestServer.user("2", Fixtures.email("Guest " + i), "Guest " + i), buddy, 1, 1, 3);
        }
        TestServer.logIn(buddy);
        MyBuddyHistoryActivity screen = Robolectric.buildActivity(MyBuddyHistoryActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        RecyclerView current = list(screen, CurrentBookingFragment.class);
        RecyclerView pastList = list(screen, PastBookingFragment.class);
        TestServer.await(() -> count(current) == 10 && count(pastList) == 1);
        assertTrue(TestServer.texts(row(pastList, 0)).contains("Pia"));
        // The newest booking, Guest 9, is on top.
        assertTrue(TestServer.texts(row(current, 0)).contains("Guest 9"));
        current.scrollToPosition(9);
        TestServer.await(() -> count(current) == 11);
        // Scrolling to row 9 loads the second page, where Asha is the only row.
        assertTrue(TestServer.texts(row(current, 10)).contains("Asha"));

        // a booking made meanwhile shows on top after a pull, which reloads as many rows as were shown
        Fixtures.acceptedBooking(TestServer.user("2", Fixtures.email("Late"), "Late"), buddy, 1, 1, 3);
        pull(screen, CurrentBookingFragment.class);
        // Before the pull 11 rows were shown, so the pull reloads 11 of the now 12 bookings, with
        // Late on top.
        TestServer.await(() -> count(current) == 11 && TestServer.texts(row(current, 0)).contains("Late"));
        current.scrollToPosition(10);
        // The twelfth row, Asha's booking, only comes with the next page after scrolling.
        TestServer.await(() -> count(current) == 12);

        row(current, 11).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        // A tap on a row opens its detail with that booking's RequestId.
        assertEquals(firstId, detail.getStringExtra("RequestId"));
        BookingDetailActivity shown = Robolectric.buildActivity(BookingDetailActivity.class, detail).setup().get();
        RecyclerView facilities = shown.findViewById(R.id.rc_booking_detail);
        TestServer.await(() -> count(facilities) == 1);
        String text = TestServer.texts(row(facilities, 0));
        // The detail's single facility row lists both facilities and the price given to the
        // server.
        assertTrue(text, text.contains("Airport pickup") && text.contains("City tour") && text.contains("30"));
    }
}
