/*
 * Drives a two-step card charge. intentPay posts the amount, currency, capture mode and the saved
 * Stripe customer id to the backend while the wait dialog shows, then returns the parsed intent
 * through an UpdateUniversal. The caller then builds confirm params from a payment method id and
 * the intent's client secret, and passes them to confirmPayment together with a client from
 * paymentAuth. The methods share no state, so the caller keeps that order.
 */
package com.taltador.stripe;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.beans.StripePaymentIntent;
import com.taltador.constant.Constant;
import com.taltador.constant.ConstantUrl;
import com.taltador.customview.MyDialogProgress;
import com.taltador.helper.AqueryCall;
import com.taltador.interfaces.RequestCallback;
import com.taltador.interfaces.UpdateUniversal;

import org.json.JSONObject;

/**
 * Card payments through Stripe: the backend creates a payment intent for the amount, and the app
 * confirms it with the customer's chosen card. The outcome comes back to the calling activity's
 * onActivityResult, which hands it to Stripe.onPaymentResult.
 */
public class StripeConnect {

    /**
     * Each call builds a new Stripe client from the app's publishable key constant.
     */
    public static Stripe paymentAuth(Context context) {
        return new Stripe(context, Constant.PUBLISHABLE_KEY);
    }

    /**
     * Asks the backend for a payment intent of amount in currency, captured "manual"ly or
     * "automatic"ally. The callback gets (0, 1, StripePaymentIntent) on success; on any failure
     * the message is shown and it gets (0, 0, null).
     */
    public static void intentPay(final Context context, float amount, String currency,
                                 final UpdateUniversal updateUniversal, String captureMethod) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Amount", amount);
            jsonObject.put("Currency", currency);
            jsonObject.put("CaptureMethod", captureMethod);
            jsonObject.put("StripeCustomerId", Utility.getSharedPreferences(context, "StripeCustomerId"));

            // open() would close and replace a dialog an earlier step already showed, so an open
            // one is reused.
            if (!MyDialogProgress.isOpen(context)) {
                MyDialogProgress.open(context);
            }
            // Precondition: context is an Activity; the cast is needed because AqueryCall takes
            // one.
            new AqueryCall((Activity) context).postWithToken(ConstantUrl.INTENT_PAY, jsonObject, new RequestCallback() {
                @Override
                public void onSuccess(JSONObject object, String message) {
                    MyDialogProgress.close(context);
                    try {
                        // The intent sits under "data"; if that key is missing or not an object,
                        // the catch below reports status 0.
                        StripePaymentIntent intent = new Gson().fromJson(
                                object.getJSONObject("data").toString(), StripePaymentIntent.class);
                        // Status 1 with a non-null intent is the only success result; every other
                        // path passes status 0 and null.
                        updateUniversal.onSuccess(0, 1, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.showToast(context, context.getString(R.string.something_wrong));
                        updateUniversal.onSuccess(0, 0, null);
                    }
                }

                @Override
                public void onFailed(JSONObject object, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                    updateUniversal.onSuccess(0, 0, null);
                }

                @Override
                public void onException(int code, String message) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, message);
                    updateUniversal.onSuccess(0, 0, null);
                }
            }, false);
        } catch (Exception e) {
            // This catches failures in building the JSON or starting the call; the callback is not
            // invoked then.
            e.printStackTrace();
        }
    }

    /**
     * clientSecret comes from StripePaymentIntent.getClient_secret() in intentPay's result.
     */
    public static ConfirmPaymentIntentParams createConfirmPaymentIntentParams(String paymentMethodId,
                                                                              String clientSecret) {
        return ConfirmPaymentIntentParams.createWithPaymentMethodId(paymentMethodId, clientSecret);
    }

    public static void confirmPayment(Context context, Stripe stripe, ConfirmPaymentIntentParams params) {
        // The result reaches this activity's onActivityResult, so context must be the activity
        // that handles it.
        stripe.confirmPayment((Activity) context, params);
    }
}
