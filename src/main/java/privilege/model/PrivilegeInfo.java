package privilege.model;

/**
 * One row of the visitor privilege list: an icon and its rule text.
 */
public class PrivilegeInfo {

    private final int iconRes;
    private final String text;

    public PrivilegeInfo(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }
}
