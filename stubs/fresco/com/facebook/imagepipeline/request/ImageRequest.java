/*
 * Unlike Fresco's, a request here holds only its source URI.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequest (fresco is not served here): what to load.
 */
public class ImageRequest {
    private final Uri sourceUri;

    ImageRequest(ImageRequestBuilder builder) {
        sourceUri = builder.getSourceUri();
    }

    public static ImageRequest fromUri(Uri uri) {
        return uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
    }

    public static ImageRequest fromUri(String uri) {
        return uri == null || uri.isEmpty() ? null : fromUri(Uri.parse(uri));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
