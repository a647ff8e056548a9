/*
 * An ImageView with rounded-corner clipping whose measured height can be forced to a fixed ratio
 * of its measured width. Both the corner radius (default _4sdp) and an imageType string come from
 * the RoundCornersImageView styleable, so one attribute set serves both views. onMeasure first
 * lets ImageView measure, then replaces the height according to imageType.
 */
package com.taltador.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.taltador.R;

@SuppressLint("AppCompatCustomView")
public class SquareImageView extends ImageView {
    public float radius = getResources().getDimension(R.dimen._4sdp);
    private int normalWidth;
    private int normalHeight;
    /**
     * Ratio selector: "0", or any value not listed in onMeasure, keeps ImageView's own
     * measurement.
     */
    String imageType = "0";

    public SquareImageView(Context context) {
        super(context);
        init(null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    private void init(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornersImageView);
        // The default radius is truncated to whole pixels when no roundRadius is given, as in
        // RoundCornersImageView.
        radius = a.getDimensionPixelSize(R.styleable.RoundCornersImageView_roundRadius, (int) radius);
        String type = a.getString(R.styleable.RoundCornersImageView_imageType);
        // getString returns null when the attribute is not set, so the "0" default stays.
        if (type != null) {
            imageType = type;
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        normalWidth = widthMeasureSpec;
        normalHeight = heightMeasureSpec;
        // super.onMeasure must run first, because the ratios below are computed from the width it
        // has just measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For types 1 to 6 the height spec is not consulted; the computed height replaces whatever
        // ImageView measured.
        if (imageType.equals("0")) {
            // normalWidth and normalHeight are measure specs (mode bits included), not sizes, so
            // "0" keeps the size ImageView measured.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else if(imageType.equals("1")) {
            int width = getMeasuredWidth();
            // Type 1 makes the view square: 300 wide gives 300 high.
            setMeasuredDimension(width, width);

        } else if(imageType.equals("2")) {
            int width = getMeasuredWidth();
            // Integer division truncates: 301 wide gives 150 high.
            setMeasuredDimension(width, width / 2);

        } else if(imageType.equals("3")) {
            int width = getMeasuredWidth();
            // Two thirds of the width: 300 gives 200.
            setMeasuredDimension(width, (2 * width)/3);

        } else if(imageType.equals("4")) {
            int width = getMeasuredWidth();
            // Evaluated left to right as (3 * width) / 2, so 301 gives 903 / 2 = 451.
            setMeasuredDimension(width, (3 * width/2));

        } else if(imageType.equals("5")) {
            int width = getMeasuredWidth();
            // Height is five quarters of the width: 300 gives 375.
            setMeasuredDimension(width, (5 * width / 4));
            Log.d("Logs", width + "");
        } else if(imageType.equals("6")) {
            int width = getMeasuredWidth();
            // Three quarters, truncated by the int cast: 301 gives 225.75, stored as 225.
            setMeasuredDimension(width, (int) (width * 0.75));
        }
    }


}
