package com.squareup.leakcanary;

/**
 * Stand-in for LeakCanary's RefWatcher (LeakCanary is not served here). Only the disabled
 * watcher exists: it watches nothing.
 */
public final class RefWatcher {
    public static final RefWatcher DISABLED = new RefWatcher();

    private RefWatcher() {
    }

    public void watch(Object watchedReference) {
    }
}
