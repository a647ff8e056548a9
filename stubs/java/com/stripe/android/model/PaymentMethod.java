// Stand-in for the Stripe SDK's PaymentMethod: a saved card of the customer.
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {
    public final String id;
    public final Type type;
    public final Card card;

    public PaymentMethod(String id, Type type, Card card) {
        this.id = id;
        this.type = type;
        this.card = card;
    }

    public enum Type {
        Card("card");

        public final String code;

        Type(String code) {
            this.code = code;
        }
    }

    public static class Card {
        public final String brand;
        public final String last4;
        public final Integer expiryMonth;
        public final Integer expiryYear;

        public Card(String brand, String last4, Integer expiryMonth, Integer expiryYear) {
            this.brand = brand;
            this.last4 = last4;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("object", "payment_method")
                .put("type", type.code)
                .put("card", new JSONObject()
                        .put("brand", card.brand)
                        .put("last4", card.last4)
                        .put("exp_month", card.expiryMonth)
                        .put("exp_year", card.expiryYear));
    }

    public static PaymentMethod fromJson(JSONObject json) throws JSONException {
        // Only the id and card fields are read: the type field is ignored and every result is
        // Type.Card, whereas the SDK's parser takes the type from the JSON.
        JSONObject card = json.getJSONObject("card");
        return new PaymentMethod(json.getString("id"), Type.Card,
                new Card(card.getString("brand"), card.getString("last4"),
                        card.getInt("exp_month"), card.getInt("exp_year")));
    }
}
