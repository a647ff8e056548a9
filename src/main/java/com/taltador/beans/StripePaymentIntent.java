package com.taltador.beans;

/**
 * A payment intent as created for a charge: its id and the client secret needed to confirm it.
 * Filled by Gson, so the field names are the JSON keys.
 */
public class StripePaymentIntent {
    private String id;
    private String client_secret;

    public String getId() {
        return id;
    }

    public String getClient_secret() {
        return client_secret;
    }
}
