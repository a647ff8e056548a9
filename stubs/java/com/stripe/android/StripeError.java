// Stand-in for the Stripe SDK's StripeError: what Stripe said went wrong.
package com.stripe.android;

public class StripeError {
    public final String type;
    public final String message;

    public StripeError(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
