package com.facebook.common.g;

/**
 * Stand-in for Fresco's memory trim listener (fresco is not served here): told when memory is
 * to be given back.
 */
public interface MemoryTrimmable {
    void trim(b_2 trimType);
}
