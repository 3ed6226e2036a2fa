package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's entry point (fresco is not served here): sets up the one image pipeline
 * and makes controller builders for drawee views.
 */
public class Fresco {
    private static ImagePipeline imagePipeline;

    private Fresco() {
    }

    public static synchronized void initialize(Context context, com.facebook.imagepipeline.d.h config) {
        imagePipeline = new ImagePipeline(config != null ? config : com.facebook.imagepipeline.d.h.a(context).a());
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static synchronized boolean hasBeenInitialized() {
        return imagePipeline != null;
    }

    public static synchronized ImagePipeline getImagePipeline() {
        if (imagePipeline == null) {
            throw new IllegalStateException("Fresco is not initialized");
        }
        return imagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
