package common.config.model;

/**
 * A category of user labels: its id, name, colour string, order and labels.
 */
public class LabelGroup implements Comparable<LabelGroup> {
    private String id;
    private String name;
    private String color;
    private int order;
    private java.util.List<LabelItem> labels;

    public LabelGroup(String id, String name, String color, int order, java.util.List<LabelItem> labels) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.order = order;
        this.labels = labels;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public java.util.List<LabelItem> getLabels() {
        return labels;
    }

    /** The colour as a colour int; a missing or unreadable colour string gives white. */
    public int getColor() {
        try {
            return android.graphics.Color.parseColor(color);
        } catch (RuntimeException e) {
            return android.graphics.Color.WHITE;
        }
    }

    @Override
    public int compareTo(LabelGroup other) {
        return Integer.compare(order, other.order);
    }
}
