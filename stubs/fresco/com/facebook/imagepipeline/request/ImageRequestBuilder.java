/*
 * Only the source can be set here, unlike Fresco's builder.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequestBuilder (fresco is not served here).
 */
public class ImageRequestBuilder {
    private Uri sourceUri;

    private ImageRequestBuilder() {
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder().setSource(uri);
    }

    public ImageRequestBuilder setSource(Uri uri) {
        sourceUri = uri;
        return this;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
