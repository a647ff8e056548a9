// Stand-in for the Stripe SDK's PaymentMethodsActivity: a plain screen listing the cards saved for the current
// customer (CustomerSession); a card can be added (number, MM/YY expiry, CVC). Picking a card returns it
// (PaymentMethodsActivityStarter.Result); Back cancels. The view is built in code.
package com.stripe.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.CustomerSession;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

import org.json.JSONException;

import java.util.List;
import java.util.Locale;

public class PaymentMethodsActivity extends Activity {
    /** Key for the screen's own Stripe, which makes the card payment methods (the stand-in talks to no server). */
    private static final String PUBLISHABLE_KEY = "pk_standin";

    private LinearLayout cardList;
    private EditText etNumber;
    private EditText etExpiry;
    private EditText etCvc;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Payment methods");
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Payment methods");
        title.setTextSize(20);
        layout.addView(title);

        cardList = new LinearLayout(this);
        cardList.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cardList);

        TextView addTitle = new TextView(this);
        addTitle.setText("Add a card");
        addTitle.setPadding(0, padding, 0, 0);
        layout.addView(addTitle);

        etNumber = new EditText(this);
        etNumber.setHint("Card number");
        etNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(etNumber);

        etExpiry = new EditText(this);
        etExpiry.setHint("MM/YY");
        etExpiry.setInputType(InputType.TYPE_CLASS_DATETIME);
        layout.addView(etExpiry);

        etCvc = new EditText(this);
        etCvc.setHint("CVC");
        etCvc.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(etCvc);

        tvError = new TextView(this);
        tvError.setTextColor(0xFFC62828);
        layout.addView(tvError);

        Button btnAdd = new Button(this);
        btnAdd.setText("Add card");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCard();
            }
        });
        layout.addView(btnAdd);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        showCards();
    }

    private void showCards() {
        cardList.removeAllViews();
        CustomerSession.getInstance().getPaymentMethods(PaymentMethod.Type.Card,
                new CustomerSession.PaymentMethodsRetrievalListener() {
                    @Override
                    public void onPaymentMethodsRetrieved(List<PaymentMethod> paymentMethods) {
                        if (paymentMethods.isEmpty()) {
                            TextView none = new TextView(PaymentMethodsActivity.this);
                            none.setText("No saved cards");
                            cardList.addView(none);
                        }
                        for (final PaymentMethod paymentMethod : paymentMethods) {
                            Button row = new Button(PaymentMethodsActivity.this);
                            row.setText(describe(paymentMethod.card));
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pick(paymentMethod);
                                }
                            });
                            cardList.addView(row);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                        TextView error = new TextView(PaymentMethodsActivity.this);
                        error.setText(errorMessage);
                        cardList.addView(error);
                    }
                });
    }

    private void addCard() {
        String[] expiry = etExpiry.getText().toString().trim().split("/");
        Integer month = null;
        Integer year = null;
        try {
            month = Integer.parseInt(expiry[0].trim());
            year = 2000 + Integer.parseInt(expiry[1].trim());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        PaymentMethodCreateParams.Card card = new PaymentMethodCreateParams.Card.Builder()
                .setNumber(etNumber.getText().toString())
                .setExpiryMonth(month)
                .setExpiryYear(year)
                .setCvc(etCvc.getText().toString().trim())
                .build();
        new Stripe(this, PUBLISHABLE_KEY).createPaymentMethod(PaymentMethodCreateParams.create(card),
                new ApiResultCallback<PaymentMethod>() {
                    @Override
                    public void onSuccess(PaymentMethod paymentMethod) {
                        attach(paymentMethod);
                    }

                    @Override
                    public void onError(Exception e) {
                        tvError.setText(e.getMessage());
                    }
                });
    }

    private void attach(PaymentMethod paymentMethod) {
        CustomerSession.getInstance().attachPaymentMethod(paymentMethod,
                new CustomerSession.PaymentMethodRetrievalListener() {
                    @Override
                    public void onPaymentMethodRetrieved(PaymentMethod paymentMethod) {
                        etNumber.setText("");
                        etExpiry.setText("");
                        etCvc.setText("");
                        tvError.setText("");
                        showCards();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                        tvError.setText(errorMessage);
                    }
                });
    }

    private void pick(PaymentMethod paymentMethod) {
        try {
            setResult(RESULT_OK, new Intent().putExtra(PaymentMethodsActivityStarter.EXTRA_PAYMENT_METHOD,
                    paymentMethod.toJson().toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String describe(PaymentMethod.Card card) {
        return String.format(Locale.US, "%s ending in %s, expires %02d/%02d",
                card.brand.toUpperCase(Locale.US), card.last4, card.expiryMonth, card.expiryYear % 100);
    }
}
