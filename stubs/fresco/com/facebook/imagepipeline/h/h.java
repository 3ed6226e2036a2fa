package com.facebook.imagepipeline.h;

/**
 * Stand-in for Fresco's quality info of a (progressively) decoded image, under the short name the
 * code uses (fresco is not served here).
 */
public interface h {
    int getQuality();

    boolean isOfGoodEnoughQuality();

    boolean isOfFullQuality();
}
