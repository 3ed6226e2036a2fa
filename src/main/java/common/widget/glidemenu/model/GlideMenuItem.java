package common.widget.glidemenu.model;

/**
 * An entry of the glide menu: an id, an icon and a name resource.
 */
public interface GlideMenuItem {
    int getId();

    int getIconRes();

    int getNameRes();
}
