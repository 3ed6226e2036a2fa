package preview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * A full-screen image previewer, and the parts a screen gives it through its PreviewProvider.
 */
public interface PreviewCallbacks {

    /**
     * Opens the previewer on the images of the given keys, at index; the tapped view and its
     * bitmap (may be null) are where the preview starts from.
     */
    void showPreview(View view, Bitmap bitmap, int index, ArrayList<String> keys);

    /**
     * Closes the previewer if it is open; true when it was.
     */
    boolean onBackPressed();

    /**
     * Where an image is: its view on screen, and its own size.
     */
    interface RectProvider {
        Rect getViewRect(String key);

        Rect getImageRect(String key);
    }

    /**
     * Taps on a previewed image; true when handled.
     */
    interface ClickProvider {
        boolean onImageClick(String key);

        boolean onImageLongClick(String key);
    }

    /**
     * A ClickProvider that handles nothing unless a method is overridden.
     */
    abstract class ClickHandler implements ClickProvider {
        @Override
        public boolean onImageClick(String key) {
            return false;
        }

        @Override
        public boolean onImageLongClick(String key) {
            return false;
        }
    }

    interface OnShowListener {
        void onShow(boolean shown);
    }
}
