/*
 * Exposes a view's layout-params height as a readable and writable property; each write stores the
 * height on the params and requests a new layout.
 */
package login.widget;

import android.view.View;

public class LayoutHeightHolder {

    private View view;
    private int height;

    public LayoutHeightHolder(View view) {
        this.view = view;
    }

    public int getHeight() {
        height = view.getLayoutParams().height;
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        view.getLayoutParams().height = this.height;
        view.requestLayout();
    }
}
