package com.squareup.leakcanary;

import android.content.Context;

/**
 * Stand-in for LeakCanary (not served here). The heap analyser is not rebuilt, so there is never
 * an analyser process.
 */
public final class LeakCanary {
    private LeakCanary() {
    }

    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }
}
