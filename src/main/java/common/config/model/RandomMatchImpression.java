/*
 * Filled field by field through setters; any field that is not set keeps its default of 0, false
 * or null.
 */
package common.config.model;

/**
 * An impression that a random match can give.
 */
public class RandomMatchImpression {
    private int id;
    private boolean selectable;
    private String text;
    private int priority;
    /**
     * The colour stays a string here; nothing in this class parses it.
     */
    private String color;
    private int displayThreshold;

    public void setId(int id) {
        this.id = id;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Stores the threshold as given, with no range check.
     */
    public void setDisplayThreshold(int displayThreshold) {
        this.displayThreshold = displayThreshold;
    }
}
