package common.config.model;

/**
 * A room action of the config table: its id, text and order.
 */
public class RoomAction implements Comparable<RoomAction> {
    private int id;
    private String text;
    private int order;

    public RoomAction(int id, String text, int order) {
        this.id = id;
        this.text = text;
        this.order = order;
    }

    @Override
    public int compareTo(RoomAction other) {
        return Integer.compare(order, other.order);
    }
}
