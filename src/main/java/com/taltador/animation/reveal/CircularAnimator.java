/*
 * Contract for views clipped by an animatable circle of given centre and radius.
 */
package com.taltador.animation.reveal;

public interface CircularAnimator {
    float getRadius();

    void setAnimated(boolean animated);

    void setCenter(int x, int y);

    void setRadius(float radius);
}
