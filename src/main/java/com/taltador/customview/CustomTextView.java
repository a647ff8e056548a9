/*
 * An EditText from the rey material library that, when inflated from XML, takes its typeface from
 * a font file in the app's assets named by the customFont attribute.
 */
package com.taltador.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.taltador.R;
import com.rey.material.widget.EditText;

public class CustomTextView extends EditText {

	private String customFont;
	private Typeface tf = null;

	/**
	 * Instances created in code get no custom font unless setCustomFontTextView is called with an
	 * asset path.
	 */
	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFontTextView(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFontTextView(context, attrs);
	}
	public boolean setCustomFontTextView(Context ctx, String asset)
	{
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			// Any load failure, such as a missing asset, returns false and keeps the current
			// typeface.
			return false;
		}
		setTypeface(tf);
		return true;
	}

	private void setCustomFontTextView(Context context,AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
		customFont = a.getString(R.styleable.CustomEditText_customFont);
		setCustomFontTextView(context, customFont);
		a.recycle();
	}
}
