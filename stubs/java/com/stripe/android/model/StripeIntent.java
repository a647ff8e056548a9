// Stand-in for the Stripe SDK's StripeIntent: an intent's id and status.
package com.stripe.android.model;

public interface StripeIntent {
    String getId();

    Status getStatus();

    enum Status {
        RequiresPaymentMethod,
        RequiresCapture,
        Succeeded
    }
}
