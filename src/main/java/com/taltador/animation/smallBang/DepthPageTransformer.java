package com.taltador.animation.smallBang;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Paging with depth: the page leaving to the left slides away as usual, while the page coming in
 * from the right waits behind it, growing from three quarters size and fading in.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    /**
     * position is the page's place relative to the centre: 0 in front, -1 one page to the left,
     * 1 one page to the right.
     */
    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            // Off screen either side.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The front page, or the one leaving to the left: the normal slide.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The page on the right: held in place against the slide, fading and shrinking with
            // its distance.
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
