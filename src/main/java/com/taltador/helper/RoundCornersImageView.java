/*
 * An ImageView that clips whatever it draws to a rectangle with rounded corners. The radius
 * defaults to the _3sdp dimension, and the roundRadius XML attribute can override it. Each
 * constructor reads that attribute once through init.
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
import android.widget.ImageView;

import com.taltador.R;

@SuppressLint("AppCompatCustomView")
public class RoundCornersImageView extends ImageView {
    /**
     * Field initializers run after the superclass constructor and before init, so this default is
     * already set when init reads it.
     */
    public float radius  = getResources().getDimension(R.dimen._3sdp);

    public RoundCornersImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundCornersImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // The clip must be set before super.onDraw, since it only affects drawing that comes after
        // it. The path is rebuilt each frame from the current size, so size changes need no extra
        // handling.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    private void init(AttributeSet attrs) {
        // obtainStyledAttributes accepts the null attrs from the one-argument constructor and then
        // yields only defaults.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundCornersImageView);
        // When the attribute is absent the default comes back unchanged, so it is cut to whole
        // pixels: a 7.8 px dimension becomes 7.
        radius = a.getDimensionPixelSize(R.styleable.RoundCornersImageView_roundRadius, (int)radius);
        a.recycle();
    }

}
