// Stand-in for the Stripe SDK's Customer: the customer and the cards saved for them (its sources).
package com.stripe.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Customer {
    private final String id;
    private final List<PaymentMethod> sources;

    public Customer(String id, List<PaymentMethod> sources) {
        this.id = id;
        this.sources = Collections.unmodifiableList(new ArrayList<>(sources));
    }

    public String getId() {
        return id;
    }

    /**
     * In this stub the customer's sources are PaymentMethod objects, while the Stripe SDK's
     * Customer lists them as CustomerSource objects.
     */
    public List<PaymentMethod> getSources() {
        return sources;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray data = new JSONArray();
        for (PaymentMethod source : sources) {
            data.put(source.toJson());
        }
        return new JSONObject()
                .put("id", id)
                .put("object", "customer")
                .put("sources", new JSONObject().put("object", "list").put("data", data));
    }

    /** The customer in that JSON (as toJson writes it), or null if it is not one. */
    public static Customer fromString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            if (!"customer".equals(json.optString("object"))) {
                return null;
            }
            List<PaymentMethod> sources = new ArrayList<>();
            JSONArray data = json.getJSONObject("sources").getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                sources.add(PaymentMethod.fromJson(data.getJSONObject(i)));
            }
            return new Customer(json.getString("id"), sources);
        } catch (JSONException e) {
            return null;
        }
    }
}
