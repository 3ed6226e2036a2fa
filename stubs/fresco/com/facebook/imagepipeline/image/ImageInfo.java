package com.facebook.imagepipeline.image;

/**
 * Stand-in for Fresco's ImageInfo (fresco is not served here): the size of a decoded image, as
 * handed to controller listeners.
 */
public interface ImageInfo {
    int getWidth();

    int getHeight();
}
