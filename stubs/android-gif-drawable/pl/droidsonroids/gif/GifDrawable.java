package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the library is not served here): what
 * Android's BitmapFactory decodes from the GIF file, which is its first frame, shown still.
 */
public class GifDrawable extends BitmapDrawable {
    GifDrawable(Bitmap firstFrame) {
        super(null, firstFrame);
    }
}
