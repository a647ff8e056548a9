/*
 * Tests booking a buddy from the traveller's profile screen against the test server. A card is
 * added on the Stripe card screen and handed back to the profile as an activity result. Book Now
 * then shows a summary dialog with the fee and the traveller's local amount. Pay Now goes through
 * the payment relay screen, whose result decides whether a request reaches the buddy. Screens
 * started for a result do not run on their own, so the helpers wait for each started intent, build
 * or fake the started screen, and feed its result back through receiveResult. Success is checked
 * on the server by listing the buddy's requests.
 */
package com.taltador.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.stripe.android.PaidPayments;
import com.stripe.android.view.PaymentMethodsActivity;
import com.stripe.android.view.PaymentRelayActivity;
import com.taltador.R;
import com.taltador.Screens;
import com.taltador.Fixtures;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;
import com.taltador.beans.BuddyProfileData;
import com.taltador.beans.CityCountryData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a buddy from the profile screen: price, card, payment through the billing stand-in, booking. */
@RunWith(RobolectricTestRunner.class)
public class BookBuddyTest {

    /**
     * The dates are relative to today, so the 10-to-20-days-ahead window always lies in the
     * future.
     */
    private final String from = LocalDate.now().plusDays(10).toString();
    private final String to = LocalDate.now().plusDays(20).toString();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The profile screen as the buddy list opens it (type 1: the search's dates and city). */
    static BuddyProfileCustomerActivity openProfile(JSONObject traveller, JSONObject buddy, String from, String to) throws Exception {
        // The screen receives the server's getbuddyprofile answer for this traveller, converted
        // with Gson into BuddyProfileData.
        JSONObject profile = TestServer.call("/buddyapp/traveller/getbuddyprofile",
                new JSONObject().put("Id", buddy.getString("Id")), traveller.getString("Token")).getJSONObject("data");
        CityCountryData city = new Gson().fromJson("{\"CityId\":7,\"CityName\":\"Udaipur\",\"CountryId\":101,\"Country\":\"India\"}", CityCountryData.class);
        // Type 1 carries CityData and a JSON_DATA with CityId and both dates. The type-2 test
        // below passes an empty JSON_DATA instead, and the screen then asks for dates and a city.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuddyProfileCustomerActivity.class)
                .putExtra("data", new Gson().fromJson(profile.toString(), BuddyProfileData.class))
                .putExtra("type", 1).putExtra("position", 0).putExtra("CityData", city)
                .putExtra("JSON_DATA", new JSONObject().put("CityId", 7).put("AvailableFrom", from).put("AvailableTo", to).toString());
        return Robolectric.buildActivity(BuddyProfileCustomerActivity.class, intent).setup().get();
    }

    /**
     * Polls the main looper until the activity has started the given screen for a result, failing
     * after TestServer.await's 10 seconds. Each poll takes one intent off the shadow's queue, so
     * intents started earlier for other screens are skipped and lost. The one-element array is a
     * holder, because the lambda can only assign through an effectively final reference.
     */
    static ShadowActivity.IntentForResult started(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        TestServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** Adds a card on the billing stand-in's card screen and picks it for the profile screen. */
    static void pickNewCard(Activity profile) {
        // The profile opens the card picker by itself on start, so that intent is already queued
        // here.
        ShadowActivity.IntentForResult cards = started(profile, PaymentMethodsActivity.class);
        ActivityController<PaymentMethodsActivity> screen = Robolectric.buildActivity(PaymentMethodsActivity.class, cards.intent).setup();
        android.view.View root = screen.get().getWindow().getDecorView();
        // The fields and buttons are found by their shown text or hint, not by id.
        Screens.find(root, EditText.class, "Card number").setText("4242424242424242");
        Screens.find(root, EditText.class, "MM/YY").setText("12/30");
        Screens.find(root, EditText.class, "CVC").setText("123");
        Screens.find(root, Button.class, "Add card").performClick();
        // After Add card, the new card appears as a row labelled with its brand, last four digits
        // and expiry. Tapping that row picks it, and the picker's result code and intent are then
        // handed back to the profile.
        Screens.find(root, Button.class, "VISA ending in 4242, expires 12/30").performClick();
        shadowOf(profile).receiveResult(cards.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    /** The buddy's open requests as the server lists them. */
    static JSONArray requestsOf(JSONObject buddy) {
        try {
            // Lists requests through the buddy-side call with the buddy's token. JSONException is
            // rethrown unchecked so the helper can run inside await lambdas.
            return TestServer.call("/buddyapp/buddy/requestchatlist", new JSONObject().put("CreateOn", "0"), buddy.getString("Token"))
                    .getJSONObject("data").getJSONArray("RequestList");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pay Now, then the billing stand-in's answer (unpaid unless marked paid) comes back to the screen. */
    private void payNow(BuddyProfileCustomerActivity profile, Dialog dialog, boolean paid) {
        // Pay Now starts the payment relay screen for a result. That screen is never built; its
        // answer is faked as RESULT_OK carrying the request intent's own extras.
        dialog.findViewById(R.id.btn_pay_now).performClick();
        ShadowActivity.IntentForResult relay = started(profile, PaymentRelayActivity.class);
        if (paid) {
            // Without markPaid, the answer counts as unpaid and the test expects a "Failed" toast.
            PaidPayments.markPaid(relay.intent);
        }
        shadowOf(profile).receiveResult(relay.intent, Activity.RESULT_OK, new Intent().putExtras(relay.intent));
    }

    @Test
    public void unpaidBookingFailsAndBooksNothingThenPaidBookingReachesTheBuddy() throws Exception {
        JSONObject buddy = Fixtures.buddy("bb-buddy@example.com", "Bina Book", "7", "1", "3", "2", "1-3 Years");
        JSONObject traveller = Fixtures.traveller("bb-trav@example.com", "Tara Book", "US");
        BuddyProfileCustomerActivity profile = openProfile(traveller, buddy, from, to);
        pickNewCard(profile);
        // The fee arrives asynchronously and is kept in the bookingAmount preference, so Book Now
        // is pressed only after that preference is set.
        TestServer.await(() -> !Utility.getSharedPreferences(profile, "bookingAmount").isEmpty());

        Button bookNow = profile.findViewById(R.id.btn_book_now);
        assertEquals("Book Now", bookNow.getText().toString());
        bookNow.performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_now) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For this US traveller the summary shows the fee in pounds and the local amount in
        // dollars. The GB traveller in the dates test sees "£ 25" as the local amount.
        assertEquals("\u00a3 25.0", ((TextView) dialog.findViewById(R.id.txt_booking_amnt)).getText().toString());
        assertEquals("$ 31.75", ((TextView) dialog.findViewById(R.id.tv_local_amount)).getText().toString());
        assertEquals("Udaipur", ((TextView) dialog.findViewById(R.id.tv_city)).getText().toString());

        // An unpaid answer must leave the button at Book Now and the buddy without any request.
        payNow(profile, dialog, false);
        TestServer.await(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, requestsOf(buddy).length());
        assertEquals("Book Now", bookNow.getText().toString());

        // The same dialog is reused for the second attempt. A paid answer books, and the button
        // turns into Cancel Request.
        payNow(profile, dialog, true);
        TestServer.await(() -> bookNow.getText().toString().equals("Cancel Request"));
        JSONArray requests = requestsOf(buddy);
        assertEquals(1, requests.length());
        // The request carries the search's start date, the fee as "25" and the city from CityData.
        assertEquals(from, requests.getJSONObject(0).getString("TravelFrom"));
        assertEquals("25", requests.getJSONObject(0).getString("BookingAmount"));
        assertEquals("Udaipur", requests.getJSONObject(0).getString("City"));
        assertTrue(requests.getJSONObject(0).getString("Message").contains("Tara Book"));
    }

    @Test
    public void payNowWithNoCardChosenOpensTheCardPicker() throws Exception {
        JSONObject buddy = Fixtures.buddy("bn-buddy@example.com", "Nia Card", "7", "1", "3", "2", "1-3 Years");
        BuddyProfileCustomerActivity profile = openProfile(Fixtures.traveller("bn-trav@example.com", "Noor Card", "GB"), buddy, from, to);
        // No card is picked here: the first card-picker intent is consumed and left unanswered, so
        // Pay Now has to start the picker a second time.
        started(profile, PaymentMethodsActivity.class);
        TestServer.await(() -> !Utility.getSharedPreferences(profile, "bookingAmount").isEmpty());
        profile.findViewById(R.id.btn_book_now).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_now) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_now).performClick();
        started(profile, PaymentMethodsActivity.class);
    }

    @Test
    public void bookingWithoutSearchDatesAsksForDatesAndOneOfTheBuddysCities() throws Exception {
        JSONObject buddy = Fixtures.buddy("bd-buddy@example.com", "Dev Dates", "7", "1", "1", "1", "5+ Years");
        // A second city for the buddy gives the city picker two entries.
        TestServer.check(TestServer.call("/buddyapp/buddy/updatecity", new JSONObject().put("CityId", "7,14"), buddy.getString("Token")));
        JSONObject traveller = Fixtures.traveller("bd-trav@example.com", "Dora Dates", "GB");
        JSONObject data = TestServer.call("/buddyapp/traveller/getbuddyprofile",
                new JSONObject().put("Id", buddy.getString("Id")), traveller.getString("Token")).getJSONObject("data");
        // Type 2 with an empty JSON_DATA has no search dates or city, so Book Now opens a dialog
        // asking for them.
        Intent favourite = new Intent(RuntimeEnvironment.getApplication(), BuddyProfileCustomerActivity.class)
                .putExtra("data", new Gson().fromJson(data.toString(), BuddyProfileData.class)).putExtra("type", 2).putExtra("JSON_DATA", "");
        BuddyProfileCustomerActivity profile = Robolectric.buildActivity(BuddyProfileCustomerActivity.class, favourite).setup().get();
        pickNewCard(profile);
        TestServer.await(() -> !Utility.getSharedPreferences(profile, "bookingAmount").isEmpty());

        profile.findViewById(R.id.btn_book_now).performClick();
        Dialog dates = ShadowDialog.getLatestDialog();
        // Screens.tap waits past the double-tap guard before each picker opens.
        Screens.tap(dates.findViewById(R.id.txt_start_date));
        Screens.pickDate(LocalDate.parse(from));
        Screens.tap(dates.findViewById(R.id.txt_end_date));
        Screens.pickDate(LocalDate.parse(to));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dates.findViewById(R.id.txt_city).performClick();
        ShadowActivity.IntentForResult pick = started(profile, SelectCountryCity.class);
        // The city picker lists only this buddy's cities, so the test waits until both have
        // loaded.
        SelectCountryCity cities = Robolectric.buildActivity(SelectCountryCity.class, pick.intent).setup().get();
        RecyclerView list = cities.findViewById(R.id.rv_city_country);
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        // Laying the list out at 1000 by 1000 creates both rows as children, so getChildAt(1) is
        // the second city.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Udaipur, India\nLondon, United Kingdom\n", TestServer.texts(list));
        list.getChildAt(1).performClick();
        // The chosen city comes back to the profile as the picker's result and fills the dialog's
        // city field.
        shadowOf(profile).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("London", ((TextView) dates.findViewById(R.id.txt_city)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dates.findViewById(R.id.btn_book_now).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay_now) != null);
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("London", ((TextView) summary.findViewById(R.id.tv_city)).getText().toString());
        // The summary uses the city picked in the dialog, and for this GB traveller the local
        // amount is the same pound figure.
        assertEquals("\u00a3 25", ((TextView) summary.findViewById(R.id.tv_local_amount)).getText().toString());
        payNow(profile, summary, true);
        // No button text is checked in this test, so success is awaited on the server's request
        // list.
        TestServer.await(() -> requestsOf(buddy).length() == 1);
        assertEquals("London", requestsOf(buddy).getJSONObject(0).getString("City"));
    }
}
