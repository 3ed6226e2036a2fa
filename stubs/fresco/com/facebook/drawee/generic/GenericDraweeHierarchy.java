package com.facebook.drawee.generic;

import android.widget.ImageView;

/**
 * Stand-in for Fresco's GenericDraweeHierarchy (fresco is not served here): the drawables that a
 * drawee view shows, under the short member names that the code calls.
 */
public class GenericDraweeHierarchy {
    private final ImageView view;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    /** Resets the hierarchy: the view shows no image until its controller loads one again. */
    public void b() {
        view.setImageDrawable(null);
    }
}
