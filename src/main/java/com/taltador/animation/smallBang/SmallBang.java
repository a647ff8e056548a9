package com.taltador.animation.smallBang;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * A see-through layer over an activity's content that plays a small burst round a view: a ring
 * grows out of the view, then a circle of coloured dots flies outwards and fades, while the view
 * itself pops back up to full size. It takes no touches, so the screen under it works as before.
 */
public class SmallBang extends View {

    private static final long DURATION = 700;
    private static final int DOTS = 14;
    private static final int[] COLORS = {
            Color.parseColor("#FFC107"), Color.parseColor("#FF5722"), Color.parseColor("#E91E63"),
            Color.parseColor("#03A9F4"), Color.parseColor("#8BC34A"), Color.parseColor("#9C27B0")
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float centerX;
    private float centerY;
    private float radius;
    private float progress;
    private boolean running;

    private SmallBang(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Lays a new SmallBang over the activity's content view and returns it.
     */
    public static SmallBang attach2Window(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        SmallBang smallBang = new SmallBang(activity);
        root.addView(smallBang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }

    /**
     * Plays the burst centred on view.
     */
    public void bang(View view) {
        int[] viewLocation = new int[2];
        int[] ownLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(ownLocation);
        centerX = viewLocation[0] - ownLocation[0] + view.getWidth() / 2f;
        centerY = viewLocation[1] - ownLocation[1] + view.getHeight() / 2f;
        radius = Math.max(view.getWidth(), view.getHeight()) / 2f + 4 * density;
        bringToFront();

        view.setScaleX(0.3f);
        view.setScaleY(0.3f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION / 2)
                .setInterpolator(new OvershootInterpolator(3f)).start();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                running = progress < 1f;
                invalidate();
            }
        });
        running = true;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // First third: a ring grows from the centre to the view's edge and thins out.
        if (progress < 0.3f) {
            float p = progress / 0.3f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * (1f - p) + density);
            paint.setColor(COLORS[0]);
            paint.setAlpha(255);
            canvas.drawCircle(centerX, centerY, radius * p, paint);
        }
        // From a fifth on: the dots leave the edge, travel out to twice the radius and fade.
        if (progress > 0.2f) {
            float p = (progress - 0.2f) / 0.8f;
            float distance = radius * (1f + p);
            float dotRadius = 3 * density * (1f - p) + density;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < DOTS; i++) {
                double angle = 2 * Math.PI * i / DOTS;
                paint.setColor(COLORS[i % COLORS.length]);
                paint.setAlpha((int) (255 * (1f - p)));
                canvas.drawCircle(centerX + (float) (distance * Math.cos(angle)),
                        centerY + (float) (distance * Math.sin(angle)), dotRadius, paint);
            }
        }
    }
}
