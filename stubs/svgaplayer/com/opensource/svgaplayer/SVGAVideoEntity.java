package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAPlayer's parsed movie (SVGAPlayer is not served here). Its renderer is not
 * rebuilt, so the stand-in parser makes none; the type is what callbacks are declared with.
 */
public class SVGAVideoEntity {
    private SVGAVideoEntity() {
    }
}
