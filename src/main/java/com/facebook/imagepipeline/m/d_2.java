/*
 * Contract for turning a Bitmap into a closeable Bitmap reference with a supplied factory, plus an
 * optional cache key and a name.
 */
package com.facebook.imagepipeline.m;

import android.graphics.Bitmap;

import javax.annotation.Nullable;

public interface d_2 {
    com.facebook.common.references.CloseableReference<Bitmap> process(Bitmap bitmap, com.facebook.imagepipeline.a.f bitmapFactory);

    @Nullable
    com.facebook.b.a.d_2 getPostprocessorCacheKey();

    String getName();
}
