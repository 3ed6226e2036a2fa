package com.facebook.imagepipeline.a;

import android.graphics.Bitmap;

/**
 * Stand-in for Fresco's bitmap factory handed to postprocessors, under the short name the code
 * uses (fresco is not served here).
 */
public class f {
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
