package com.torvedor.imageeditelib.core.callback;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for the image editor kit's callback (the kit is not to be had here).
 */
public interface EditCallback {
    void onMessage(String message);

    void onSaveComplete(List<Bitmap> bitmaps);

    void onBitmapsUpdated(List<Bitmap> bitmaps);

    void onCancel();
}
