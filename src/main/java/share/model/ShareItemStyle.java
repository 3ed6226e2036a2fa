/*
 * Adds look settings to a share target on top of its name, icon, action and type. The numeric
 * sizes start negative, so the defaults hold until a setter is called; the text colour starts as a
 * real colour instead.
 */
package share.model;

import share.ShareAction;

/** A share target drawn with its own icon size, item width and text look; a negative value keeps the default. */
public class ShareItemStyle extends ShareItem {

    private int iconSize = -1;
    /**
     * -3 is negative, so by the rule above the default width applies until setItemWidthDp.
     */
    private float itemWidthDp = -3f;
    /**
     * ARGB: alpha 0xFF is opaque, and each colour channel is 0x33, a dark grey.
     */
    private int textColor = 0xFF333333;
    private float textSize = -1;
    private boolean nameVisible = true;

    public ShareItemStyle(ShareItem item) {
        // Copies the four values but not the item's button options; item must not be null, since
        // its getters run first.
        super(item.getName(), item.getIconRes(), item.getShareAction(), item.getType());
    }

    public ShareItemStyle(String name, int iconRes, ShareAction action, int type) {
        super(name, iconRes, action, type);
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public float getItemWidthDp() {
        return itemWidthDp;
    }

    public void setItemWidthDp(float itemWidthDp) {
        this.itemWidthDp = itemWidthDp;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public boolean isNameVisible() {
        return nameVisible;
    }

    public void setNameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
    }
}
