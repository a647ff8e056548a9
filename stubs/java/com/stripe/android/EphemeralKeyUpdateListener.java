// Stand-in for the Stripe SDK's EphemeralKeyUpdateListener: where an EphemeralKeyProvider hands the key back.
package com.stripe.android;

public interface EphemeralKeyUpdateListener {
    void onKeyUpdate(String stripeResponseJson);

    void onKeyUpdateFailure(int responseCode, String message);
}
