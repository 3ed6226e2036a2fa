package chatroom.core.model;

/**
 * A seat in the room drawing: its seat number, pen colour, group (config, -1 for none), the
 * group it draws for, and its state.
 */
public class GraffitiSeatInfo {
    private int seat;
    private int colour;
    private int group = -1;
    private int targetGroup = -1;
    private int state;

    public GraffitiSeatInfo setSeat(int seat) {
        this.seat = seat;
        return this;
    }

    public int getSeat() {
        return seat;
    }

    public int getSeatId() {
        return seat;
    }

    public int getSeatIndex() {
        return seat;
    }

    public GraffitiSeatInfo setColour(int colour) {
        this.colour = colour;
        return this;
    }

    public int getColor() {
        return colour;
    }

    public GraffitiSeatInfo setConfig(int config) {
        this.group = config;
        return this;
    }

    public int getGroup() {
        return group;
    }

    public int getTargetGroup() {
        return targetGroup;
    }

    public void setTargetGroup(int targetGroup) {
        this.targetGroup = targetGroup;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
