package com.facebook.drawee.interfaces;

import android.widget.ImageView;

/**
 * Stand-in for Fresco's DraweeController (fresco is not served here): loads an image into the
 * view it is attached to.
 */
public interface DraweeController {
    void onAttach(ImageView view);

    void onDetach();
}
