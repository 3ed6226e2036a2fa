/*
 * Unlike Fresco, which fetches and decodes on background threads, this stub decodes in onAttach on
 * the caller's thread, and only an http or https image that is not yet cached is fetched
 * elsewhere.
 */
package com.facebook.drawee.backends.pipeline;

import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Stand-in for Fresco's pipeline controller (fresco is not served here): on attach it asks the
 * pipeline for the image request, falling back to the low-resolution request, shows the bitmap
 * in the view and tells the listener. A network image not cached yet is downloaded off the main
 * thread and shown when it arrives. When nothing loads, the view shows nothing and the listener
 * is told of the failure.
 */
public class PipelineDraweeController implements DraweeController {
    private static int nextId;
    private final String id = "controller_" + (nextId++);
    private final ImageRequest imageRequest;
    private final ImageRequest lowResImageRequest;
    private final ControllerListener<? super ImageInfo> listener;
    private ImageView view;

    PipelineDraweeController(ImageRequest imageRequest, ImageRequest lowResImageRequest,
                             ControllerListener<? super ImageInfo> listener) {
        this.imageRequest = imageRequest;
        this.lowResImageRequest = lowResImageRequest;
        this.listener = listener;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    public void onAttach(ImageView view) {
        this.view = view;
        ImageInfo info = show(imageRequest);
        if (info == null) {
            // Here the low-resolution request is tried only after the main one fails, and its
            // image is then reported as final, whereas Fresco can show it first, as an
            // intermediate image, while the main one loads.
            info = show(lowResImageRequest);
        }
        if (info != null) {
            if (listener != null) {
                listener.onFinalImageSet(id, info, null);
            }
            return;
        }
        view.setImageDrawable(null);
        ImagePipeline pipeline = Fresco.getImagePipeline();
        if (imageRequest != null && pipeline.isNetworkUri(imageRequest.getSourceUri())) {
            pipeline.getNetworkExecutor().execute(() -> {
                boolean loaded = pipeline.download(imageRequest.getSourceUri());
                view.post(() -> onDownloaded(view, loaded));
            });
        } else {
            fail();
        }
    }

    private void onDownloaded(ImageView target, boolean loaded) {
        if (view != target) {
            return;
        }
        ImageInfo info = loaded ? show(imageRequest) : null;
        if (info == null) {
            fail();
        } else if (listener != null) {
            listener.onFinalImageSet(id, info, null);
        }
    }

    private void fail() {
        if (listener != null) {
            listener.onFailure(id, new java.io.IOException("image not available"));
        }
    }

    @Override
    public void onDetach() {
        view = null;
    }

    private ImageInfo show(ImageRequest request) {
        if (request == null) {
            return null;
        }
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        CloseableReference<CloseableImage> ref = source.getResult();
        try {
            if (ref != null && ref.get() instanceof CloseableBitmap) {
                CloseableBitmap image = (CloseableBitmap) ref.get();
                view.setImageBitmap(image.getUnderlyingBitmap());
                return image;
            }
            return null;
        } finally {
            CloseableReference.closeSafely(ref);
            source.close();
        }
    }
}
