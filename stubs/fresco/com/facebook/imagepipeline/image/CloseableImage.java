package com.facebook.imagepipeline.image;

import java.io.Closeable;

/**
 * Stand-in for Fresco's CloseableImage (fresco is not served here): a decoded image held by the
 * pipeline.
 */
public abstract class CloseableImage implements Closeable, ImageInfo {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract boolean isClosed();

    @Override
    public abstract void close();
}
