package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's playback callback (SVGAPlayer is not served here): told when a
 * playback finishes its loops, and when it is stopped.
 */
public interface SVGACallback {
    default void onFinished() {
    }

    default void onStopped() {
    }
}
