/*
 * Holds the display state of one tool tile in a glide menu. The id and name resource are fixed at
 * construction, while the icon resource can be swapped later. The selected, activated and red-dot
 * flags can be changed through setters, but enabled can only be set through the long constructor.
 */
package chatroom.core.model;

import common.widget.glidemenu.model.GlideMenuItem;

import common.widget.glidemenu.model.GlideMenuItem;

/**
 * A tile of the room tools panel: its tool id, icon and name, and its display states.
 */
public class RoomMenuItem implements GlideMenuItem {
    private final int id;
    private int iconRes;
    private final int nameRes;
    private boolean selected;
    /**
     * Starts true, so the three-argument constructor gives an enabled tile while selected,
     * activated and the red dot stay false.
     */
    private boolean enabled = true;
    private boolean activated;
    private boolean showRedDot;

    public RoomMenuItem(int id, int iconRes, int nameRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public RoomMenuItem(int id, int iconRes, int nameRes, boolean selected, boolean enabled, boolean activated) {
        // Runs the short constructor first so the id and resources are set in one place, then
        // overwrites the flags, including enabled, which may become false.
        this(id, iconRes, nameRes);
        this.selected = selected;
        this.enabled = enabled;
        this.activated = activated;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Sets activated, which isActivated reads back.
     */
    public void setActive(boolean activated) {
        this.activated = activated;
    }

    /** A new tool shows a red dot. */
    public boolean isNew() {
        // Returns the flag set by setShowRedDot, which stays false until that call.
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }
}
