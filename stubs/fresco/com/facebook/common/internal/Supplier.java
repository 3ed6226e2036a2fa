package com.facebook.common.internal;

/**
 * Stand-in for Fresco's Supplier (fresco is not served here): gives a value on demand.
 */
public interface Supplier<T> {
    T get();
}
