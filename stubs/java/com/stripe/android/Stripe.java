// Stand-in for the Stripe SDK's Stripe: payment confirmation. There are no Stripe servers here and no payment
// is taken: a confirmed payment always comes back as RequiresPaymentMethod (unpaid). Confirming opens
// PaymentRelayActivity for result, so the outcome reaches the caller's onActivityResult, which hands it to
// onPaymentResult, as with the real SDK.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

import java.util.HashMap;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

public class Stripe {
    public static final int PAYMENT_REQUEST_CODE = 50000;
    public static final String EXTRA_CLIENT_SECRET = "client_secret";

    /** Confirmed payments by client secret, read back by onPaymentResult. */
    static final Map<String, PaymentIntent> confirmedIntents = new HashMap<>();

    /** The key is checked as Stripe checks it; it would authenticate calls to Stripe's servers, which are not here. */
    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid publishable key.");
        }
        if (publishableKey.startsWith("sk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: You are using a secret key, not a publishable one.");
        }
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams confirmPaymentIntentParams) {
        String clientSecret = confirmPaymentIntentParams.getClientSecret();
        synchronized (Stripe.class) {
            confirmedIntents.put(clientSecret, new PaymentIntent(intentId(clientSecret), StripeIntent.Status.RequiresPaymentMethod));
        }
        activity.startActivityForResult(new Intent(activity, PaymentRelayActivity.class)
                .putExtra(EXTRA_CLIENT_SECRET, clientSecret), PAYMENT_REQUEST_CODE);
    }

    /** Returns false when the result is not a payment result; otherwise the callback gets the payment intent. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) {
            return false;
        }
        PaymentIntent intent;
        synchronized (Stripe.class) {
            intent = confirmedIntents.get(data.getStringExtra(EXTRA_CLIENT_SECRET));
        }
        if (intent == null) {
            callback.onError(new IllegalStateException("No confirmed payment for this result"));
        } else {
            callback.onSuccess(new PaymentIntentResult(intent));
        }
        return true;
    }

    /**
     * Makes a card payment method from the card details, checked as Stripe checks them: a 13 to 19
     * digit number passing the Luhn check, an expiry month 1-12 not in the past, a 3 or 4 digit CVC.
     * The callback is called before this returns.
     */
    public void createPaymentMethod(PaymentMethodCreateParams paymentMethodCreateParams,
                                    ApiResultCallback<PaymentMethod> callback) {
        PaymentMethodCreateParams.Card card = paymentMethodCreateParams.getCard();
        String number = card.getNumber() == null ? "" : card.getNumber().replace(" ", "");
        Integer month = card.getExpiryMonth();
        Integer year = card.getExpiryYear();
        Calendar now = Calendar.getInstance();
        if (!validNumber(number)) {
            callback.onError(new IllegalArgumentException("Your card's number is invalid."));
        } else if (month == null || year == null || month < 1 || month > 12
                || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            callback.onError(new IllegalArgumentException("Your card's expiration date is invalid."));
        } else if (card.getCvc() == null || !card.getCvc().matches("\\d{3,4}")) {
            callback.onError(new IllegalArgumentException("Your card's security code is invalid."));
        } else {
            callback.onSuccess(new PaymentMethod(
                    "pm_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                    PaymentMethod.Type.Card,
                    new PaymentMethod.Card(brand(number), number.substring(number.length() - 4), month, year)));
        }
    }

    /** 13 to 19 digits passing the Luhn check. */
    private static boolean validNumber(String number) {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "visa";
        } else if (number.matches("^(5[1-5]|2[2-7]).*")) {
            return "mastercard";
        } else if (number.matches("^3[47].*")) {
            return "amex";
        } else if (number.matches("^(6011|65).*")) {
            return "discover";
        }
        return "unknown";
    }

    /** A client secret is "<intent id>_secret_<secret>". */
    private static String intentId(String clientSecret) {
        int index = clientSecret.indexOf("_secret_");
        return index < 0 ? clientSecret : clientSecret.substring(0, index);
    }
}
