// Stand-in for the maker's utility kit (cn.velmeria.lmkit): sets an image resource on a view that may be absent.
package cn.velmeria.lmkit.ui;

import android.widget.ImageView;

public final class ViewExtension {
    private ViewExtension() {
    }

    public static void setImageResource(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }
}
