package com.facebook.imagepipeline.h;

/**
 * Stand-in for Fresco's fixed quality info, under the short name the code uses (fresco is not
 * served here). a(quality, goodEnough, full) makes one.
 */
public class g implements h {
    private final int quality;
    private final boolean goodEnough;
    private final boolean full;

    private g(int quality, boolean goodEnough, boolean full) {
        this.quality = quality;
        this.goodEnough = goodEnough;
        this.full = full;
    }

    public static h a(int quality, boolean goodEnough, boolean full) {
        return new g(quality, goodEnough, full);
    }

    @Override
    public int getQuality() {
        return quality;
    }

    @Override
    public boolean isOfGoodEnoughQuality() {
        return goodEnough;
    }

    @Override
    public boolean isOfFullQuality() {
        return full;
    }
}
