package com.facebook.b.a;

/**
 * Stand-in for Fresco's cache key, under the short name the code uses (fresco is not served
 * here).
 */
public interface d_2 {
    String getUriString();
}
