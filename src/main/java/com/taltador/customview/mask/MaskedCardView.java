/*
 * Builds, in code, a horizontal row of two text views in the app's text colour: the brand in bold,
 * then the masked number 8dp to its right. setPaymentMethod fills both from a Stripe
 * PaymentMethod, mapping the brand to a display name through brandName.
 */
package com.taltador.customview.mask;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.stripe.android.model.PaymentMethod;
import com.taltador.R;

import java.util.Locale;

/**
 * One saved card in a row: its brand, then its number hidden but for the last four digits
 * ("Visa  **** 4242"). Empty until setPaymentMethod is called.
 */
public class MaskedCardView extends LinearLayout {

    private final TextView tvBrand;
    private final TextView tvNumber;

    public MaskedCardView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors end in the three-argument one, so the views are built the same way
     * whether the row is made in code or inflated from XML.
     */
    public MaskedCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int textColor = ContextCompat.getColor(context, R.color.colorText);

        tvBrand = new TextView(context);
        tvBrand.setTypeface(Typeface.DEFAULT_BOLD);
        tvBrand.setTextColor(textColor);
        addView(tvBrand, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvNumber = new TextView(context);
        tvNumber.setTextColor(textColor);
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8dp turned into pixels: at density 3 the margin is 24 px.
        numberParams.leftMargin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        addView(tvNumber, numberParams);
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        // Needs a card payment method; last4 "4242" is shown as "**** 4242".
        PaymentMethod.Card card = paymentMethod.card;
        tvBrand.setText(brandName(card.brand));
        tvNumber.setText("**** " + card.last4);
    }

    /**
     * Stripe names brands in lower case ("visa", "amex"); the row shows the brand as it is
     * written on the card.
     */
    private static String brandName(String brand) {
        // Lower-casing with Locale.US keeps the match the same on every device locale; any brand
        // not listed here is shown as "Card".
        switch (brand.toLowerCase(Locale.US)) {
            case "visa":
                return "Visa";
            case "mastercard":
                return "Mastercard";
            case "amex":
                return "American Express";
            case "discover":
                return "Discover";
            default:
                return "Card";
        }
    }
}
