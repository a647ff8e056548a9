package com.taltador.beans;

import android.graphics.Bitmap;

/**
 * One picked image: its JPEG bytes for upload, or a bitmap or URL to show. Any of them may be
 * unset, so callers check for null.
 */
public class ImageData {
    private byte[] byteArray;
    private Bitmap bitmap;
    private String url;

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }
}
