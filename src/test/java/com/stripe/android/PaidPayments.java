package com.stripe.android;

import android.content.Intent;

import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

/**
 * Tests only: the billing stand-in answers every payment unpaid. This marks the payment that a
 * relay intent carries as paid, before the app reads its result.
 */
public final class PaidPayments {

    public static void markPaid(Intent relay) {
        String clientSecret = relay.getStringExtra(Stripe.EXTRA_CLIENT_SECRET);
        synchronized (Stripe.class) {
            PaymentIntent confirmed = Stripe.confirmedIntents.get(clientSecret);
            Stripe.confirmedIntents.put(clientSecret, new PaymentIntent(confirmed.getId(), StripeIntent.Status.Succeeded));
        }
    }
}
