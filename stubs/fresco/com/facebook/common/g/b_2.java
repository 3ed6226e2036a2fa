package com.facebook.common.g;

/**
 * Stand-in for Fresco's memory trim levels, under the short name the code uses (fresco is not
 * served here). a() gives the share of the caches that a trim of this level asks to let go.
 */
public enum b_2 {
    OnCloseToDalvikHeapLimit(0.5),
    OnSystemLowMemoryWhileAppInForeground(0.5),
    OnSystemLowMemoryWhileAppInBackground(1.0),
    OnAppBackgrounded(1.0);

    private final double ratio;

    b_2(double ratio) {
        this.ratio = ratio;
    }

    public double a() {
        return ratio;
    }
}
