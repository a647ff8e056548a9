/*
 * A frame layout that draws two chosen children through a circle: the target inside it and the
 * source outside it, so growing the radius reveals the target over the source. Callers set the
 * target, source, centre and clipping flag, then change the radius; each change redraws the
 * layout. Other children, and all children when clipping is off, draw normally.
 */
package com.taltador.animation.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class CircularFrameLayout extends FrameLayout implements CircularAnimator {
    boolean mClipOutlines;
    int mCenterX;
    int mCenterY;
    float mRadius;
    Path mRevealPath;
    View mSource;
    View mTarget;

    public CircularFrameLayout(Context context) {
        this(context, null);
    }

    public CircularFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A single Path is reset and reused on every clipped draw, so drawing allocates no new
        // path.
        this.mRevealPath = new Path();
    }

    public void setTarget(View view) {
        this.mTarget = view;
    }

    public void setSource(View view) {
        this.mSource = view;
    }

    @Override // com.taltador.animation.reveal.CircularAnimator
    public void setCenter(int x, int y) {
        this.mCenterX = x;
        this.mCenterY = y;
    }

    @Override // com.taltador.animation.reveal.CircularAnimator
    public void setAnimated(boolean clipOutlines) {
        this.mClipOutlines = clipOutlines;
    }

    @Override // com.taltador.animation.reveal.CircularAnimator
    public void setRadius(float radius) {
        // The radius is kept at least 1, so setRadius(0) or a negative value still gives a 1-pixel
        // circle. invalidate triggers a redraw with the new clip.
        this.mRadius = Math.max(1.0f, radius);
        invalidate();
    }

    @Override // com.taltador.animation.reveal.CircularAnimator
    public float getRadius() {
        return this.mRadius;
    }

    @Override // android.view.ViewGroup
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
        if (!this.mClipOutlines || (child != this.mTarget && child != this.mSource)) {
            return super.drawChild(canvas, child, drawingTime);
        }
        boolean isSource = true;
        // Saving and restoring the canvas keeps this child's clip from affecting the children
        // drawn after it.
        canvas.save();
        this.mRevealPath.reset();
        // The circle is rebuilt on each draw from the current centre and radius, so setCenter
        // takes effect at the next redraw.
        this.mRevealPath.addCircle(this.mCenterX, this.mCenterY, this.mRadius, Path.Direction.CW);
        if (child == this.mTarget) {
            isSource = false;
        }
        // The target is clipped to the circle, the source to everything outside it
        if (!isSource) {
            canvas.clipPath(this.mRevealPath, Region.Op.INTERSECT);
        } else {
            canvas.clipPath(this.mRevealPath, Region.Op.DIFFERENCE);
        }
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return drawn;
    }
}
