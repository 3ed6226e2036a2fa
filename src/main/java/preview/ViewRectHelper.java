package preview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Where a view is on screen.
 */
public class ViewRectHelper {

    /**
     * Fills rect with the view's bounds in screen coordinates, moved by offset (may be null); an
     * empty rect for a null view.
     */
    public static void getRectOnScreen(View view, Rect rect, Point offset) {
        if (view == null) {
            rect.setEmpty();
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        if (offset != null) {
            rect.offset(offset.x, offset.y);
        }
    }
}
