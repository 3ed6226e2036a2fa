package com.facebook.imagepipeline.h;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.image.CloseableBitmap;

/**
 * Stand-in for Fresco's static (not animated) decoded bitmap, under the short name the code uses
 * (fresco is not served here).
 */
public class b_2 extends CloseableBitmap {
    private Bitmap bitmap;

    public b_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public synchronized Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public synchronized int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public synchronized int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public synchronized boolean isClosed() {
        return bitmap == null;
    }

    @Override
    public synchronized void close() {
        // The bitmap may still be in the pipeline's memory cache, so it is not recycled here.
        bitmap = null;
    }
}
