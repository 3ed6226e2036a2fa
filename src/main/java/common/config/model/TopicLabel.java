/*
 * Describes one room topic label, built by one of three constructors that differ in whether order,
 * colour and colour text are set; fields left out stay 0 or null. Labels sort by order alone. The
 * legacy flag is set fluently and is what isHidden reports.
 */
package common.config.model;

/**
 * A room topic label: its id and name, its order, its colour and colour text, and whether it is
 * a legacy label (hidden from the pickers).
 */
public class TopicLabel implements Comparable<TopicLabel> {
    private int id;
    private String name;
    private int order;
    private int color;
    private String remark;
    private boolean legacy;

    public TopicLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public TopicLabel(int id, String name, int order, int color) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.color = color;
    }

    public TopicLabel(int id, String name, int order, int color, String remark) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.color = color;
        this.remark = remark;
    }

    public int getId() {
        return id;
    }

    public int getTopicId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isHidden() {
        return legacy;
    }

    /**
     * Returns this so the flag can be set in the same expression that constructs the label.
     */
    public TopicLabel setLegacy(boolean legacy) {
        this.legacy = legacy;
        return this;
    }

    @Override
    public int compareTo(TopicLabel other) {
        // Ascending by order only. Labels made with the two-argument constructor all have order 0,
        // so they compare equal to each other.
        return Integer.compare(order, other.order);
    }
}
