/*
 * Tests the buddy's home screen against the test server: the paged list of booking requests with
 * accept and reject, and the panel that follows the server's answer about the profile. It also
 * covers facility requests priced in a dialog, and the drawer, menu and broadcasts. hasNotice
 * checks a user's notifications by type, choosing the buddy or traveller API by whether the user
 * JSON has an Experience key. next lets delayed main-looper work run and then returns the class of
 * the next started screen, or an empty string.
 */
package com.taltador.activity;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.taltador.Fixtures.BUDDY;
import static com.taltador.Fixtures.TRAVELLER;
import static com.taltador.TestServer.json;
import static com.taltador.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Reads up to 50 notifications and returns true at the first of the given type; it returns
     * false when none matches or the list is empty.
     */
    private static boolean hasNotice(JSONObject user, String type) throws Exception {
        JSONArray list = TestServer.call((user.has("Experience") ? BUDDY : TRAVELLER) + "notificationlist", json("CreateOn", "0", "Limit", 50),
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
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Ravi"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        // Eleven travellers each book the buddy, one more than the first page of ten.
        JSONObject[] travellers = new JSONObject[11];
        for (int i = 0; i < travellers.length; i++) {
            travellers[i] = TestServer.user("2", Fixtures.email("t" + i), "Traveller " + i);
            Fixtures.book(travellers[i], buddy, 1, 1, 3);
        }
        TestServer.logIn(buddy);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_request);
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        // The newest request comes first: the last traveller created, number 10, is on top.
        assertTrue(TestServer.texts(row(list, 0)).contains("Traveller 10 would like to book you"));

        list.scrollToPosition(9);
        // Scrolling to row 9 loads the next page, whose only row is the oldest request, from
        // traveller 0.
        TestServer.await(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(TestServer.texts(row(list, 10)).contains("Traveller 0 would like"));

        row(list, 0).findViewById(R.id.btn_accept).performClick();
        // Accepting the top request removes it, 11 to 10, and makes traveller 10 the buddy's one
        // current booking.
        TestServer.await(() -> list.getAdapter().getItemCount() == 10);
        JSONArray current = TestServer.call(BUDDY + "mybooking", json("CreateOn", "0"), buddy.getString("Token"))
                .getJSONObject("data").getJSONArray("MyBooking");
        assertEquals(1, current.length());
        assertEquals("Traveller 10", current.getJSONObject(0).getString("Name"));

        row(list, 0).findViewById(R.id.btn_reject).performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 9);
        // The rejected row was traveller 9's, so that traveller gets a notice of type "4", and
        // traveller 8 moves to the top.
        assertTrue(hasNotice(travellers[9], "4"));
        assertTrue(TestServer.texts(row(list, 0)).contains("Traveller 8 would like"));
    }

    @Test
    public void profilePanelFollowsTheServersAddOnAnswer() throws Exception {
        JSONObject buddy = TestServer.user("1", Fixtures.email("Mina"), "Mina");
        TestServer.logIn(buddy);
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView heading = home.findViewById(R.id.txt_error_heading);
        // A bare account with no buddy details shows the profile-incomplete panel.
        TestServer.await(() -> home.findViewById(R.id.ll_profile_incomplete).getVisibility() == View.VISIBLE);
        assertEquals("Complete your profile", heading.getText().toString());
        home.findViewById(R.id.btn_update_Profile).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // details, languages, facilities and cities given, the proofs not yet: pending approval
        String token = buddy.getString("Token");
        TestServer.call(BUDDY + "updatefacilitylanguage", json("LanguageId", "1", "FacilityId", ""), token);
        TestServer.call(BUDDY + "updatefacilitylanguage", json("LanguageId", "", "FacilityId", "2"), token);
        TestServer.call(BUDDY + "updatecity", json("CityId", "3"), token);
        // A profile sent without proofs is answered with 412, which the panel below reports as
        // pending approval.
        assertEquals(412, Fixtures.profile(token, "Ravi Kumar", "", "2-5 Years", false).getInt("ResponseCode"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits until the profile screen shows Jaipur, meaning it has loaded the updated profile.
        TestServer.await(() -> ((TextView) profile.findViewById(R.id.txt_city)).getText().toString().equals("Jaipur"));
        // Pausing and resuming makes home ask the server again; without it the heading would keep
        // its first answer.
        controller.pause().resume();
        TestServer.await(() -> heading.getText().toString().equals("Profile pending approval"));

        // approved once the proofs are in: the panel gives way to the (empty) request list
        Fixtures.profile(token, "Ravi Kumar", "", "2-5 Years", true);
        controller.pause().resume();
        // With proofs sent, the heading switches to the empty request list's text.
        TestServer.await(() -> heading.getText().toString().equals("No new booking"));
    }

    @Test
    public void facilityRequestIsPricedInLocalCurrencyOrRejected() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Arun"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        JSONObject tara = TestServer.user("2", Fixtures.email("Tara"), "Tara");
        // The facility request's id is taken below as bookingId + 1, so nothing else may be
        // created between these two calls.
        String bookingId = Fixtures.acceptedBooking(tara, buddy, 1, 1, 3);
        Fixtures.askFacilities(tara, buddy, bookingId, "1", "3");
        TestServer.logIn(buddy);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_request);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        View request = row(list, 0);
        assertTrue(TestServer.texts(request).contains("Tara asks for: Airport pickup, City tour."));
        request.findViewById(R.id.btn_accept).performClick();
        // Accepting a facility request opens a pricing dialog rather than accepting straight away.
        TestServer.await(() -> TestServer.dialogText().contains("City tour"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView prices = dialog.findViewById(R.id.recycler_request_popup);
        ((TextView) row(prices, 0).findViewById(R.id.et_price)).setText("10");
        dialog.findViewById(R.id.btn_submit).performClick();
        // Only the first price is filled in, so submit is refused with a toast naming the blank
        // facility, and the dialog stays open.
        assertEquals("City tour's amount can't be blank", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) row(prices, 1).findViewById(R.id.et_price)).setText("15.5");
        // The check-amount tap asks for the local total of the prices 10 and 15.5 and shows it in
        // ll_amount.
        dialog.findViewById(R.id.tv_chk_amount).performClick();
        TextView local = dialog.findViewById(R.id.tv_local_amount);
        TestServer.await(() -> dialog.findViewById(R.id.ll_amount).getVisibility() == View.VISIBLE);
        assertEquals("\u20b9 2710.65", local.getText().toString());
        ((TextView) dialog.findViewById(R.id.et_notes)).setText("Pickup at 9");
        dialog.findViewById(R.id.btn_submit).performClick();
        // Submitting closes the dialog and takes the request off the list.
        TestServer.await(() -> !dialog.isShowing() && list.getAdapter().getItemCount() == 0);
        JSONObject priced = TestServer.call(TRAVELLER + "RespondedFacility", json("RequestId", Integer.parseInt(bookingId) + 1),
                tara.getString("Token")).getJSONObject("data");
        assertEquals("Pickup at 9", priced.getString("Note"));
        // Charges come back as decimal strings, so the 10 typed here reads "10.0".
        assertEquals("10.0", priced.getJSONArray("RequestFacility").getJSONObject(0).getString("Charge"));
        assertEquals("15.5", priced.getJSONArray("RequestFacility").getJSONObject(1).getString("Charge"));

        // the traveller declines the charges and asks again; this time the buddy rejects it
        TestServer.call(TRAVELLER + "rejectfacilityrequest", json("RequestId", Integer.parseInt(bookingId) + 1), tara.getString("Token"));
        // The new request asks for a single facility, "3".
        Fixtures.askFacilities(tara, buddy, bookingId, "3");
        Screens.pullToRefresh(home.findViewById(R.id.swipeRefreshLayout));
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.btn_accept).performClick();
        // Waits for a dialog other than the first that has a reject button, since the earlier
        // dialog is still the latest one until the new one appears.
        TestServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != dialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_reject) != null);
        android.app.Dialog second = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        second.findViewById(R.id.btn_reject).performClick();
        TestServer.await(() -> !second.isShowing());
        // Rejecting sends the traveller a notice of type "8", and with no request left the
        // ll_profile_incomplete panel is visible again.
        assertTrue(hasNotice(tara, "8"));
        TestServer.await(() -> home.findViewById(R.id.ll_profile_incomplete).getVisibility() == View.VISIBLE);
    }

    private static String next(HomeActivity home) {
        // Runs main-looper tasks due within 400 ms, so clicks that start a screen after a delay
        // have done so before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? "" : next.getComponent().getClassName();
    }

    @Test
    public void drawerMenusAndBroadcastReachTheirScreens() throws Exception {
        JSONObject buddy = Fixtures.buddy(Fixtures.email("Dev"), "Ravi Kumar", "1,2", "1,9", "1,3", "", "2-5 Years");
        TestServer.logIn(buddy);
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TestServer.await(() -> home.findViewById(R.id.ll_profile_incomplete).getVisibility() == View.VISIBLE);
        assertEquals("Ravi Kumar", ((TextView) home.findViewById(R.id.txt_name)).getText().toString());
        // The two arrays are paired by index: each drawer entry must start the screen at the same
        // position.
        int[] entries = {R.id.rl_image_header, R.id.txt_booking, R.id.txt_account_details, R.id.txt_settings,
                R.id.txt_feedback, R.id.txt_gallery, R.id.txt_share};
        Class<?>[] screens = {ProfileActivity.class, MyBuddyHistoryActivity.class, AccountDetailActivity.class,
                SettingsActivity.class, FeedbackActivity.class, GalleryForBuddyActivity.class, ReferNEarnActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }
        home.findViewById(R.id.fab_chat).performClick();
        assertEquals(com.applozic.mobicomkit.uiwidgets.conversation.activity.ConversationActivity.class.getName(), next(home));
        home.findViewById(R.id.fab_mybuddy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        android.content.Intent bookings = shadowOf(home).getNextStartedActivity();
        // The My buddy button opens the bookings screen with type 2, while the facility tests open
        // it with type 1.
        assertEquals(2, bookings.getIntExtra("type", 0));
        shadowOf(home).clickMenuItem(R.id.notification);
        assertEquals(NotificationActivity.class.getName(), next(home));

        // the badge shows the unread count once a broadcast comes in
        com.taltador.Utility.Utility.setIntegerSharedPreference(home, "NOTI_COUNT", 2);
        home.sendBroadcast(new android.content.Intent("HOME").putExtra("applozic", true));
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.drawable.LayerDrawable icon = (android.graphics.drawable.LayerDrawable)
                ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.notification).getIcon();
        Object badge = icon.findDrawableByLayerId(R.id.ic_badge);
        // The badge drawable keeps its number in a private field named count, which is read
        // through reflection.
        java.lang.reflect.Field count = badge.getClass().getDeclaredField("count");
        count.setAccessible(true);
        assertEquals("2", count.get(badge));

        // a request pushed while the screen is open: the HOME broadcast reloads the list
        JSONObject traveller = TestServer.user("2", Fixtures.email("push"), "Pushed Traveller");
        Fixtures.book(traveller, buddy, 1, 1, 3);
        // A HOME broadcast with type 1 reloads the request list, which picks up the booking just
        // made.
        home.sendBroadcast(new android.content.Intent("HOME").putExtra("type", 1));
        RecyclerView list = home.findViewById(R.id.recycler_request);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);

        home.findViewById(R.id.txt_logout).performClick();
        Screens.press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming logout starts LoginActivity, after which the server refuses the old token
        // with 401 and the stored token is empty.
        TestServer.await(() -> LoginActivity.class.getName().equals(next(home)));
        assertEquals(401, TestServer.call(BUDDY + "profileinfo", json(), buddy.getString("Token")).getInt("ResponseCode"));
        assertEquals("", com.taltador.Utility.Utility.getSharedPreferences(home, "Token"));
    }
}
