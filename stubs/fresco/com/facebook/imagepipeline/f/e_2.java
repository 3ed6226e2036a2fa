package com.facebook.imagepipeline.f;

/**
 * Stand-in for Fresco's progressive JPEG settings, under the short name the code uses (fresco is
 * not served here): a(scan) gives the next scan to decode, b(scan) the quality of that scan. The
 * stand-in pipeline decodes whole files only, so it keeps the settings without using them.
 */
public interface e_2 {
    int a(int scanNumber);

    com.facebook.imagepipeline.h.h b(int scanNumber);
}
