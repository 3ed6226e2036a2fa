package chatroom.expression.model;

/**
 * An effect shown on a seat.
 */
public class SeatEffect {
    private int id;
    private String name = "";
    private int type;
    private long showTime;

    public SeatEffect(int id, String name, int type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** A copy, stamped with the time it is shown. */
    public SeatEffect(SeatEffect other) {
        this(other.id, other.name, other.type);
        this.showTime = System.currentTimeMillis();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getShowTime() {
        return showTime;
    }
}
