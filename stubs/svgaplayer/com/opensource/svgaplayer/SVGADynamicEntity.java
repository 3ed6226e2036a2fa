package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SVGAPlayer's dynamic content (SVGAPlayer is not served here): the texts and
 * images to put in place of the movie's named layers.
 */
public class SVGADynamicEntity {
    private final Map<String, StaticLayout> dynamicTexts = new HashMap<>();
    private final Map<String, Bitmap> dynamicImages = new HashMap<>();

    public void setDynamicText(StaticLayout layout, String forKey) {
        dynamicTexts.put(forKey, layout);
    }

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }
}
