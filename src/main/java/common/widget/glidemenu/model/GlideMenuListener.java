package common.widget.glidemenu.model;

import android.view.View;

/**
 * Told which glide menu entry was tapped, with its view and position.
 */
public interface GlideMenuListener<T extends GlideMenuItem> {
    void onMenuItemClick(T item, View view, int index);
}
