package com.facebook.common.g;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Fresco's memory trim registry, under the short name the code uses (fresco is not
 * served here): a() is the shared registry, a(listener) registers a listener, and trim(type)
 * passes a trim request on to every listener.
 */
public class e_2 {
    private static final e_2 INSTANCE = new e_2();
    private final List<MemoryTrimmable> trimmables = new CopyOnWriteArrayList<>();

    public static e_2 a() {
        return INSTANCE;
    }

    public void a(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    public void trim(b_2 trimType) {
        for (MemoryTrimmable t : trimmables) {
            t.trim(trimType);
        }
    }
}
