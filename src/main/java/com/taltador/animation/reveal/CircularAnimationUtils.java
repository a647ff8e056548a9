package com.taltador.animation.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

/**
 * Circle reveal for a view whose parent is a CircularAnimator (CircularFrameLayout): the parent
 * clips the view to a circle round a centre, and the animator grows or shrinks its radius.
 */
public class CircularAnimationUtils {

    private static final Property<CircularAnimator, Float> RADIUS =
            new Property<CircularAnimator, Float>(Float.class, "radius") {
                @Override
                public Float get(CircularAnimator animator) {
                    return animator.getRadius();
                }

                @Override
                public void set(CircularAnimator animator, Float radius) {
                    animator.setRadius(radius);
                }
            };

    /**
     * Returns, unstarted, an animator that takes the circle round (centerX, centerY) from
     * startRadius to endRadius. The centre is in the parent's coordinates. Clipping is on only
     * while the animation runs; before and after it the view draws whole. reverse() on the result
     * hides the view again.
     */
    public static ObjectAnimator createCircularReveal(View view, int centerX, int centerY,
                                                      float startRadius, float endRadius) {
        final CircularAnimator parent = (CircularAnimator) view.getParent();
        if (parent instanceof CircularFrameLayout) {
            ((CircularFrameLayout) parent).setTarget(view);
        }
        parent.setCenter(centerX, centerY);
        ObjectAnimator animator = ObjectAnimator.ofFloat(parent, RADIUS, startRadius, endRadius);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                parent.setAnimated(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                parent.setAnimated(false);
            }
        });
        return animator;
    }

    /**
     * Length of the hypotenuse of a right triangle with sides a and b: the radius that reaches
     * the far corner of an a-by-b area.
     */
    public static float hypo(int a, int b) {
        return (float) Math.sqrt((double) a * a + (double) b * b);
    }

    /**
     * Centre of view v in the coordinates of parent (which need not be v's direct parent), as
     * {x, y}.
     */
    public static int[] getCenter(View v, View parent) {
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        v.getLocationOnScreen(viewLocation);
        parent.getLocationOnScreen(parentLocation);
        return new int[]{
                viewLocation[0] - parentLocation[0] + v.getWidth() / 2,
                viewLocation[1] - parentLocation[1] + v.getHeight() / 2
        };
    }
}
