// Stand-in for the Stripe SDK's PaymentMethodsActivityStarter: opens the stand-in PaymentMethodsActivity and reads
// the card picked there.
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;

import com.stripe.android.model.PaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodsActivityStarter {
    public static final int REQUEST_CODE = 6000;
    static final String EXTRA_PAYMENT_METHOD = "extra_payment_method";

    private final Activity activity;

    public PaymentMethodsActivityStarter(Activity activity) {
        this.activity = activity;
    }

    public void startForResult() {
        activity.startActivityForResult(new Intent(activity, PaymentMethodsActivity.class), REQUEST_CODE);
    }

    public static final class Result {
        public final PaymentMethod paymentMethod;

        Result(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        /** The picked card, or null when the intent carries none. */
        public static Result fromIntent(Intent intent) {
            if (intent == null || !intent.hasExtra(EXTRA_PAYMENT_METHOD)) {
                return null;
            }
            try {
                return new Result(PaymentMethod.fromJson(new JSONObject(intent.getStringExtra(EXTRA_PAYMENT_METHOD))));
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
