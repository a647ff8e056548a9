/*
 * Walks the card flow: the add button on CardListActivity must start CardDetailActivity, where a
 * card number, expiry and CVC are typed and saved. After the save the screen must finish with
 * RESULT_OK and show the Card saved toast. The test then logs in through the server to learn the
 * traveller's billing customer id. Through the Stripe CustomerSession it checks that the cached
 * customer has that id and holds exactly one card ending in 4242.
 */
package com.taltador.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.stripe.android.CustomerSession;
import com.stripe.android.StripeError;
import com.stripe.android.model.PaymentMethod;
import com.taltador.R;
import com.taltador.Fixtures;
import com.taltador.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The card list's add button and the add-card screen, through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void addsACardToTheTravellersBillingCustomer() throws Exception {
        Fixtures.traveller("cd-trav@example.com", "Cora Card", "GB");
        CardListActivity cards = Robolectric.buildActivity(CardListActivity.class).setup().get();
        cards.findViewById(R.id.btn_add_card).performClick();
        Intent add = shadowOf(cards).getNextStartedActivity();
        assertEquals(CardDetailActivity.class.getName(), add.getComponent().getClassName());

        CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class, add).setup().get();
        ((EditText) detail.findViewById(R.id.et_card_number)).setText("4242 4242 4242 4242");
        ((EditText) detail.findViewById(R.id.et_expiry_month)).setText("11");
        ((EditText) detail.findViewById(R.id.et_expiry_year)).setText("31");
        ((EditText) detail.findViewById(R.id.et_cvc)).setText("321");
        detail.findViewById(R.id.btn_save).performClick();
        // Saving finishes the screen, so the test waits for that before reading the result code
        // and the toast.
        TestServer.await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("Card saved", ShadowToast.getTextOfLatestToast());

        // Logs in with the same email and password the traveller was created with, only to read
        // the StripeCustomerId from the reply.
        JSONObject login = TestServer.call("/buddyapp/buddy/login", new JSONObject().put("Email", "cd-trav@example.com")
                .put("Password", "secret1").put("UserType", "2"), null).getJSONObject("data");
        assertEquals(login.getString("StripeCustomerId"), CustomerSession.getInstance().getCachedCustomer().getId());
        List<PaymentMethod> saved = new ArrayList<>();
        // The listener fills saved inside this call, so the size check straight after relies on
        // the methods being delivered before getPaymentMethods returns.
        CustomerSession.getInstance().getPaymentMethods(PaymentMethod.Type.Card, new CustomerSession.PaymentMethodsRetrievalListener() {
            @Override
            public void onPaymentMethodsRetrieved(List<PaymentMethod> paymentMethods) {
                saved.addAll(paymentMethods);
            }

            // An error adds nothing, so it shows up as a size of 0 in the next assertion.
            @Override
            public void onError(int errorCode, String errorMessage, StripeError stripeError) {
            }
        });
        assertEquals(1, saved.size());
        // The last four digits of the typed number 4242 4242 4242 4242 are 4242.
        assertEquals("4242", saved.get(0).card.last4);
    }
}
