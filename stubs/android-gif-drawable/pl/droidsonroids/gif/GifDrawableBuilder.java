package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawableBuilder (the library is not served here): builds
 * a GifDrawable from a file; a file that cannot be decoded gives an IOException.
 */
public class GifDrawableBuilder {
    private String filePath;

    public GifDrawableBuilder from(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public GifDrawable build() throws IOException {
        Bitmap frame = filePath == null || !new File(filePath).isFile() ? null : BitmapFactory.decodeFile(filePath);
        if (frame == null) {
            throw new IOException("cannot decode GIF " + filePath);
        }
        return new GifDrawable(frame);
    }
}
