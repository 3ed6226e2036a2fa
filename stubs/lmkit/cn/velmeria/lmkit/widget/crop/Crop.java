// Stand-in for the maker's utility kit (cn.velmeria.lmkit): starts cropping an image, handed on to the android-crop
// library (com.soundcloud.android:android-crop), whose crop screen answers with request code 6709 and the output
// uri in MediaStore.EXTRA_OUTPUT.
package cn.velmeria.lmkit.widget.crop;

import android.app.Activity;
import android.net.Uri;

public class Crop {
    private final Uri source;
    private Uri output;
    private int maxWidth;
    private int maxHeight;
    private int aspectX;
    private int aspectY;

    public Crop(Uri source) {
        this.source = source;
    }

    public Crop output(Uri output) {
        this.output = output;
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public Crop asSquare() {
        return withAspect(1, 1);
    }

    public Crop withAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    /** Opens the crop screen; its result comes to the activity's onActivityResult under request code 6709. */
    public void start(Activity activity) {
        com.soundcloud.android.crop.Crop crop = com.soundcloud.android.crop.Crop.of(source, output);
        if (aspectX > 0 && aspectY > 0) {
            crop.withAspect(aspectX, aspectY);
        }
        if (maxWidth > 0 && maxHeight > 0) {
            crop.withMaxSize(maxWidth, maxHeight);
        }
        crop.start(activity);
    }
}
