/*
 * Carries an expression's id, name, type and valid time, plus showTime, which only the copy
 * constructor sets.
 */
package chatroom.expression.model;

/**
 * An expression shown on a seat.
 */
public class SeatExpression {
    private int id;
    private String name = "";
    private int type;
    private int validTime;
    private long showTime;

    public SeatExpression() {
    }

    /**
     * Copies from an ExpressionInfo, which must not be null; showTime stays 0 here.
     */
    public SeatExpression(ExpressionInfo info) {
        this.id = info.getId();
        this.name = info.getName();
        this.type = info.getType();
        this.validTime = info.getValidTime();
    }

    /** A copy, stamped with the time it is shown. */
    public SeatExpression(SeatExpression other) {
        this.id = other.id;
        this.name = other.name;
        this.type = other.type;
        this.validTime = other.validTime;
        // Stamps the copy with the current wall-clock time in milliseconds, so each shown copy
        // keeps its own start time while the source keeps its own value.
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

    public int getValidTime() {
        return validTime;
    }

    public long getShowTime() {
        return showTime;
    }
}
