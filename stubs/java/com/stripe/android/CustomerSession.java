// Stand-in for the Stripe SDK's CustomerSession: the current customer and their saved cards. There are no
// Stripe servers here: the customer is the one the app's ephemeral key names (associated_objects, type
// "customer"), and the customer's cards are kept on the device in SharedPreferences. Listeners are called
// before the call returns.
package com.stripe.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CustomerSession {
    public static final String API_VERSION = "2019-05-16";
    private static final String PREFS = "stripe_customers";
    private static final String CARDS = "payment_methods_";

    private static CustomerSession instance;

    private final Context context;
    private final EphemeralKeyProvider keyProvider;
    private String customerId;
    private long keyExpiresMillis;
    private Customer cachedCustomer;

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    public interface PaymentMethodsRetrievalListener {
        void onPaymentMethodsRetrieved(List<PaymentMethod> paymentMethods);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    public interface PaymentMethodRetrievalListener {
        void onPaymentMethodRetrieved(PaymentMethod paymentMethod);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    private interface KeyListener {
        void onCustomerId(String customerId);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    private CustomerSession(Context context, EphemeralKeyProvider keyProvider) {
        this.context = context.getApplicationContext();
        this.keyProvider = keyProvider;
    }

    public static synchronized void initCustomerSession(Context context, EphemeralKeyProvider keyProvider) {
        instance = new CustomerSession(context, keyProvider);
    }

    public static synchronized CustomerSession getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Attempted to get instance of CustomerSession without initialization.");
        }
        return instance;
    }

    /** The customer last retrieved in this session, or null. */
    public Customer getCachedCustomer() {
        return cachedCustomer;
    }

    public void retrieveCurrentCustomer(final CustomerRetrievalListener listener) {
        withCustomer(new KeyListener() {
            @Override
            public void onCustomerId(String id) {
                // Unlike the library, no Stripe request is made: the customer is built on the
                // device from the key's customer id and the cards stored under that id.
                cachedCustomer = new Customer(id, readCards(id));
                listener.onCustomerRetrieved(cachedCustomer);
            }

            @Override
            public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                listener.onError(errorCode, errorMessage, stripeError);
            }
        });
    }

    public void getPaymentMethods(final PaymentMethod.Type paymentMethodType, final PaymentMethodsRetrievalListener listener) {
        withCustomer(new KeyListener() {
            @Override
            public void onCustomerId(String id) {
                List<PaymentMethod> paymentMethods = new ArrayList<>();
                for (PaymentMethod paymentMethod : readCards(id)) {
                    // The cards are filtered by type here on the device, where the library asks
                    // Stripe's servers.
                    if (paymentMethod.type == paymentMethodType) {
                        paymentMethods.add(paymentMethod);
                    }
                }
                listener.onPaymentMethodsRetrieved(paymentMethods);
            }

            @Override
            public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                listener.onError(errorCode, errorMessage, stripeError);
            }
        });
    }

    /** Saves the card for the current customer. */
    public void attachPaymentMethod(final PaymentMethod paymentMethod, final PaymentMethodRetrievalListener listener) {
        withCustomer(new KeyListener() {
            @Override
            public void onCustomerId(String id) {
                List<PaymentMethod> cards = readCards(id);
                cards.add(paymentMethod);
                try {
                    JSONArray array = new JSONArray();
                    for (PaymentMethod card : cards) {
                        array.put(card.toJson());
                    }
                    // The card is written only to this app's SharedPreferences, under
                    // payment_methods_ plus the customer id, so it exists on this device alone and
                    // no Stripe server sees it.
                    prefs().edit().putString(CARDS + id, array.toString()).commit();
                } catch (JSONException e) {
                    listener.onError(400, e.getMessage(), new StripeError("invalid_request_error", e.getMessage()));
                    return;
                }
                cachedCustomer = new Customer(id, cards);
                listener.onPaymentMethodRetrieved(paymentMethod);
            }

            @Override
            public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                listener.onError(errorCode, errorMessage, stripeError);
            }
        });
    }

    /** Asks the key provider for a key unless the last one is still valid, and reads the customer off it. */
    private void withCustomer(final KeyListener listener) {
        if (customerId != null && System.currentTimeMillis() < keyExpiresMillis) {
            listener.onCustomerId(customerId);
            return;
        }
        keyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(String stripeResponseJson) {
                try {
                    JSONObject key = new JSONObject(stripeResponseJson);
                    JSONArray associated = key.getJSONArray("associated_objects");
                    String id = null;
                    for (int i = 0; i < associated.length(); i++) {
                        JSONObject object = associated.getJSONObject(i);
                        if ("customer".equals(object.optString("type"))) {
                            id = object.getString("id");
                        }
                    }
                    if (id == null) {
                        throw new JSONException("The ephemeral key names no customer");
                    }
                    customerId = id;
                    // The expires field is in seconds since the epoch, hence the factor 1000; a
                    // key with no expires field is treated as never expiring, so its customer id
                    // is reused for the rest of the session.
                    keyExpiresMillis = key.has("expires") ? key.getLong("expires") * 1000L : Long.MAX_VALUE;
                    listener.onCustomerId(id);
                } catch (JSONException e) {
                    listener.onError(400, "Invalid ephemeral key: " + e.getMessage(),
                            new StripeError("invalid_request_error", e.getMessage()));
                }
            }

            @Override
            public void onKeyUpdateFailure(int responseCode, String message) {
                listener.onError(responseCode, message, new StripeError("api_error", message));
            }
        });
    }

    private List<PaymentMethod> readCards(String id) {
        List<PaymentMethod> cards = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(CARDS + id, "[]"));
            for (int i = 0; i < array.length(); i++) {
                cards.add(PaymentMethod.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cards;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
