/*
 * Covers a traveller's answer to a buddy's priced facility request: reaching
 * RespondToRequestActivity from a notification, reading the pound price and local rupee amount,
 * and accepting with payment or rejecting. pricedRequest builds the server state and logs in,
 * tapThePrice opens NotificationActivity and follows the price row, and open waits for the
 * converted amount. accept runs the payment relay through Robolectric, and answer hands each
 * result back to its caller. The fields carry state between helpers, so pricedRequest runs before
 * tapThePrice, and tapThePrice before background.
 */
package com.taltador.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.stripe.android.PaidPayments;
import com.stripe.android.view.PaymentMethodsActivity;
import com.stripe.android.view.PaymentRelayActivity;
import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.Screens;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONArray;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RespondToRequestActivityTest {

    private Application app;
    private JSONObject traveller;
    private JSONObject buddy;
    private String bookingId;
    /**
     * notifications and rows are set by tapThePrice and read again by background once the respond
     * screen has returned.
     */
    private NotificationActivity notifications;
    private RecyclerView rows;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A traveller in India whose booked buddy has priced facilities at 10 and 2.5 pounds, logged in
     * with or without the billing key the app keeps since a booking was paid.
     */
    private void pricedRequest(String name, boolean keySaved) throws Exception {
        traveller = TestServer.user("2", name + "@i9.test", name);
        String token = traveller.getString("Token");
        // The profile moves to India on the server, and the local user object gets the same
        // CountryAlphaCode because logIn, which comes later, takes this object.
        TestServer.call("/buddyapp/traveller/updateprofile",
                new JSONObject().put("Name", name).put("Country", "India").put("CountryAlphaCode", "IN"), token);
        traveller.put("CountryAlphaCode", "IN");
        buddy = Fixtures.buddy(name + "-guide@i9.test", "Dev", "1", "1", "1,2", "", "3");
        bookingId = Fixtures.acceptedBooking(traveller, buddy, 1, 1, 20);
        String requestId = Fixtures.askFacilities(traveller, buddy, bookingId, "1", "2");
        // The traveller asks for facilities 1 and 2, and the buddy prices them at 10 and 2.5, so
        // every later check expects 10 + 2.5 = 12.5 pounds.
        Fixtures.price(buddy, requestId, "Meet at gate 3", "1", "10", "2", "2.5");
        TestServer.logIn(traveller);
        // With keySaved, the data object of a fresh ephemeral key from the server is stored under
        // "rawKey"; without it, the app starts with no stored key.
        if (keySaved) {
            Utility.setSharedPreference(app, "rawKey", TestServer.call("/buddyapp/traveller/createephemeralkey",
                    new JSONObject(), token).getJSONObject("data").toString());
        }
    }

    /** Opens the notifications and taps the buddy's price, at this row. */
    private ShadowActivity.IntentForResult tapThePrice(int position) throws Exception {
        notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        rows = notifications.findViewById(R.id.recycler_notification);
        // A view holder for the position exists only once the notification list has loaded and
        // bound that row.
        TestServer.await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("Dev has priced your request (\u00a3 12.5). Tap to accept or reject it.", Screens.text(row, R.id.tv_notification_msg));
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(notifications).getNextStartedActivityForResult();
        // The price screen is started for result with request code 420, and answer later delivers
        // its result against this same intent.
        assertEquals(420, started.requestCode);
        return started;
    }

    private static RespondToRequestActivity open(ShadowActivity.IntentForResult started) {
        RespondToRequestActivity respond = Robolectric.buildActivity(RespondToRequestActivity.class, started.intent).setup().get();
        // The rupee sign appears only when the local amount is filled in, so waiting for it means
        // the conversion has come back.
        TestServer.await(() -> Screens.text(respond.getWindow().getDecorView(), R.id.tv_local_amount).startsWith("\u20b9"));
        return respond;
    }

    private int background(int position) {
        TestServer.await(() -> rows.findViewHolderForAdapterPosition(position) != null);
        View card = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_head);
        // The head card's colour shows read state; the first test expects colorHighlight1 for a
        // read row and colorWhite for an unread one.
        return ((ColorDrawable) card.getBackground()).getColor();
    }

    /** Hands a screen started for result its answer, as the system does when it finishes. */
    private static void answer(Activity caller, ShadowActivity.IntentForResult started, Activity callee) {
        // Delivers the callee's result code and intent to the caller for the original intent, as
        // the system would when the callee finishes.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Taps accept: the app asks for a payment intent and confirms it with the card (unpaid unless marked paid). */
    private static void accept(RespondToRequestActivity respond, boolean paid) {
        respond.findViewById(R.id.btn_accept).performClick();
        // A lambda can only capture effectively final locals, so the one-element array carries the
        // relay intent out of the wait, which passes once accept has started the relay.
        ShadowActivity.IntentForResult[] relay = new ShadowActivity.IntentForResult[1];
        TestServer.await(() -> (relay[0] = shadowOf(respond).getNextStartedActivityForResult()) != null);
        if (paid) {
            // Marking the relay intent paid makes the confirmation succeed; the unpaid runs end
            // with a "Failed" toast.
            PaidPayments.markPaid(relay[0].intent);
        }
        // Building PaymentRelayActivity on the relay intent produces the result that answer hands
        // back to the respond screen.
        answer(respond, relay[0], Robolectric.buildActivity(PaymentRelayActivity.class, relay[0].intent).setup().get());
    }

    @Test
    public void travellerPaysAndAcceptsThePricedFacilities() throws Exception {
        pricedRequest("hana", true);
        // A second accepted booking with another buddy adds a newer notification, which pushes the
        // priced one down to position 1.
        Fixtures.acceptedBooking(traveller, Fixtures.buddy("hana-second@i9.test", "Esha", "1", "1", "1", "", "3"), 1, 1, 20);
        ShadowActivity.IntentForResult started = tapThePrice(1);
        RespondToRequestActivity respond = open(started);
        View screen = respond.getWindow().getDecorView();
        assertEquals("\u20b9 1328.75", Screens.text(screen, R.id.tv_local_amount));
        assertEquals("\u00a3 12.5", Screens.text(screen, R.id.txt_price));
        assertEquals("Meet at gate 3", Screens.text(screen, R.id.txt_notes));

        respond.findViewById(R.id.txt_change_card).performClick();
        // Changing the card goes through the card-picking helper shared with BookBuddyTest.
        BookBuddyTest.pickNewCard(respond);

        accept(respond, false);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        JSONObject booking = new JSONObject().put("RequestId", bookingId);
        // An unpaid confirmation shows "Failed" and leaves the booking's facility history empty.
        assertEquals(0, TestServer.call("/buddyapp/traveller/facilityrequesthistory", booking, traveller.getString("Token"))
                .getJSONObject("data").getJSONArray("FacilityDetail").length());

        accept(respond, true);
        TestServer.await(respond::isFinishing);
        assertEquals("Payment done. Your buddy will arrange the facilities.", ShadowToast.getTextOfLatestToast());
        JSONArray bought = TestServer.call("/buddyapp/traveller/facilityrequesthistory", booking, traveller.getString("Token"))
                .getJSONObject("data").getJSONArray("FacilityDetail");
        // After the paid accept, the history holds the purchase with its 12.5 total.
        assertEquals("12.5", bought.getJSONObject(0).getString("TotalAmount"));
        JSONArray notes = TestServer.call("/buddyapp/traveller/notificationlist", new JSONObject().put("CreateOn", "0"),
                traveller.getString("Token")).getJSONObject("NotificationList").getJSONArray("Notification");
        // Index 0, the newer booking's notification, is still unread ("0"), while index 1, the
        // price that was tapped, is read ("1").
        assertEquals("0", notes.getJSONObject(0).getString("ReadStatus"));
        assertEquals("1", notes.getJSONObject(1).getString("ReadStatus"));

        // back on the list, the row it came from shows as read, the newer one still unread
        answer(notifications, started, respond);
        assertEquals(app.getResources().getColor(R.color.colorHighlight1), background(0));
        assertEquals(app.getResources().getColor(R.color.colorWhite), background(1));
    }

    @Test
    public void afterAFreshLogInChangeOpensTheCardPickerAndAcceptGoesOnToThePayment() throws Exception {
        // Without the saved key, change card still opens the picker and accept still reaches the
        // payment relay, which fails because it is unpaid.
        pricedRequest("jay", false);
        RespondToRequestActivity respond = open(tapThePrice(0));
        respond.findViewById(R.id.txt_change_card).performClick();
        BookBuddyTest.pickNewCard(respond);
        accept(respond, false);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void acceptWithNoCardChosenOpensTheCardPicker() throws Exception {
        pricedRequest("kim", true);
        RespondToRequestActivity respond = open(tapThePrice(0));
        // Accept with no card chosen starts PaymentMethodsActivity instead of the payment.
        respond.findViewById(R.id.btn_accept).performClick();
        BookBuddyTest.started(respond, PaymentMethodsActivity.class);
    }

    @Test
    public void aCountryWithNoCurrencyOfItsOwnShowsThePoundTotal() throws Exception {
        pricedRequest("lea", true);
        // The stored country code is replaced after log-in, so the wait is on the head becoming
        // visible rather than on a rupee amount, and the price shows the pound total.
        Utility.setSharedPreference(app, "CountryAlphaCode", "XK");
        RespondToRequestActivity respond = Robolectric.buildActivity(RespondToRequestActivity.class, tapThePrice(0).intent).setup().get();
        TestServer.await(() -> respond.findViewById(R.id.ll_head).getVisibility() == View.VISIBLE);
        assertEquals("\u00a3 12.5", Screens.text(respond, R.id.txt_price));
    }

    @Test
    public void travellerRejectsThePricedFacilities() throws Exception {
        pricedRequest("ivy", true);
        ShadowActivity.IntentForResult started = tapThePrice(0);
        RespondToRequestActivity respond = open(started);
        respond.findViewById(R.id.btn_reject).performClick();
        TestServer.await(respond::isFinishing);
        assertEquals("You have declined the charges.", ShadowToast.getTextOfLatestToast());
        // The result carries the tapped row's position, 0 here, back to the notification list.
        assertEquals(0, shadowOf(respond).getResultIntent().getExtras().get("position"));

        JSONObject answer = TestServer.call("/buddyapp/traveller/RespondedFacility",
                new JSONObject().put("RequestId", started.intent.getStringExtra("RequestId")), traveller.getString("Token"));
        // After the rejection, the server no longer finds the request.
        assertEquals("Request facility not found.", answer.getString("Message"));
        JSONObject told = TestServer.call("/buddyapp/buddy/notificationlist", new JSONObject().put("CreateOn", "0"),
                buddy.getString("Token")).getJSONObject("NotificationList").getJSONArray("Notification").getJSONObject(0);
        // The buddy's newest notification has type "10" and a message containing "declined".
        assertEquals("10", told.getString("NotificationType"));
        assertTrue(told.getString("Message").contains("declined"));
    }
}
