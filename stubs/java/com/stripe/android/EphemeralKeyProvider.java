// Stand-in for the Stripe SDK's EphemeralKeyProvider: the app's source of the customer's ephemeral key.
package com.stripe.android;

public interface EphemeralKeyProvider {
    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
