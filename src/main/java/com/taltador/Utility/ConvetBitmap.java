package com.taltador.Utility;

import android.graphics.Bitmap;

/**
 * Shrinks a picked photo before it is compressed and uploaded.
 */
public class ConvetBitmap {

    /**
     * Longest side, in pixels, of an image after Mytransform.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Scales the bitmap down, keeping its proportions, so that its longest side is at most 1024
     * pixels. A bitmap that already fits is returned as it is.
     */
    public static Bitmap Mytransform(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / longest;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
