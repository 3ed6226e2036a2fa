package common.model;

/**
 * A button of a server message: its text, the action it takes, and whether it shows and can be
 * tapped.
 */
public class ButtonDescriptor implements java.io.Serializable {
    private String text;
    private int actionType;
    private boolean visible;
    private boolean clickable;

    public ButtonDescriptor(String text, int actionType, boolean visible, boolean clickable) {
        this.text = text;
        this.actionType = actionType;
        this.visible = visible;
        this.clickable = clickable;
    }

    public String getText() {
        return text;
    }

    public int getActionType() {
        return actionType;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClickable() {
        return clickable;
    }
}
