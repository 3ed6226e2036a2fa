package common.config.model;

/**
 * A user label: its id, name and order, and the category it belongs to.
 */
public class LabelItem implements Comparable<LabelItem> {
    private String id;
    private String name;
    private int order;
    private LabelGroup group;

    public LabelItem(String id, String name, int order, LabelGroup group) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.group = group;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LabelGroup getGroup() {
        return group;
    }

    @Override
    public int compareTo(LabelItem other) {
        return Integer.compare(order, other.order);
    }
}
