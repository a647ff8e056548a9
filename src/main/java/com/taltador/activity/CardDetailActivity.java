package com.taltador.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.taltador.R;
import com.taltador.Utility.Utility;
import com.taltador.customview.Methods;
import com.taltador.customview.MyDialogProgress;
import com.taltador.interfaces.UpdateUniversalWithException;
import com.taltador.stripe.StripeConnect;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.CustomerSession;
import com.stripe.android.StripeError;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

/**
 * Adds a card for the traveller: the card details become a card payment method at the billing
 * service, which is then saved to the traveller's customer there. RESULT_OK once it is saved.
 */
public class CardDetailActivity extends Methods {

    private Context context;
    private EditText etCardNumber, etExpiryMonth, etExpiryYear, etCvc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utility.setContentView(context, R.layout.activity_card_detail);
        Utility.setUpToolbarWithColor(this, getString(R.string.label_add_card), 0, false);
        etCardNumber = findViewById(R.id.et_card_number);
        etExpiryMonth = findViewById(R.id.et_expiry_month);
        etExpiryYear = findViewById(R.id.et_expiry_year);
        etCvc = findViewById(R.id.et_cvc);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.buttonClickTime1())
                    saveCard();
            }
        });
    }

    /**
     * Checks the fields are filled and the expiry is a month and a year (two or four digits), then
     * has the billing service check the card itself.
     */
    private void saveCard() {
        String number = etCardNumber.getText().toString().replace(" ", "");
        String cvc = etCvc.getText().toString().trim();
        int month, year;
        try {
            month = Integer.parseInt(etExpiryMonth.getText().toString().trim());
            year = Integer.parseInt(etExpiryYear.getText().toString().trim());
        } catch (NumberFormatException e) {
            Utility.showToast(context, getString(R.string.error_card_detail));
            return;
        }
        if (year < 100)
            year = 2000 + year;
        if (number.isEmpty() || cvc.isEmpty() || month < 1 || month > 12) {
            Utility.showToast(context, getString(R.string.error_card_detail));
            return;
        }
        if (!Utility.isConnectingToInternet(context)) {
            Utility.noInternetToast(context);
            return;
        }
        PaymentMethodCreateParams.Card card = new PaymentMethodCreateParams.Card.Builder()
                .setNumber(number)
                .setExpiryMonth(month)
                .setExpiryYear(year)
                .setCvc(cvc)
                .build();
        MyDialogProgress.open(context);
        StripeConnect.paymentAuth(context).createPaymentMethod(PaymentMethodCreateParams.create(card),
                new ApiResultCallback<PaymentMethod>() {
                    @Override
                    public void onSuccess(@NonNull PaymentMethod paymentMethod) {
                        attachCard(paymentMethod);
                    }

                    @Override
                    public void onError(@NonNull Exception e) {
                        MyDialogProgress.close(context);
                        Utility.showToast(context, e.getMessage());
                    }
                });
    }

    /**
     * Saves the card to the customer of the current billing session. Without a session one is
     * started first, as the booking screens do.
     */
    private void attachCard(final PaymentMethod paymentMethod) {
        try {
            CustomerSession.getInstance().attachPaymentMethod(paymentMethod, attachListener);
        } catch (IllegalStateException e) {
            Utility.setCustomerSession(context, new UpdateUniversalWithException() {
                @Override
                public void onSuccess(int page, int status, Object result) {
                    CustomerSession.getInstance().attachPaymentMethod(paymentMethod, attachListener);
                }

                @Override
                public void onError(int page, int status) {
                    MyDialogProgress.close(context);
                    Utility.showToast(context, getString(R.string.something_wrong));
                }
            });
        }
    }

    private final CustomerSession.PaymentMethodRetrievalListener attachListener = new CustomerSession.PaymentMethodRetrievalListener() {
        @Override
        public void onPaymentMethodRetrieved(@NonNull PaymentMethod paymentMethod) {
            MyDialogProgress.close(context);
            Utility.showToast(context, getString(R.string.label_card_saved));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(int errorCode, @NonNull String errorMessage, StripeError stripeError) {
            MyDialogProgress.close(context);
            Utility.showToast(context, errorMessage);
        }
    };
}
