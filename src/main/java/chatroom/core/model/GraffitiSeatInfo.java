package chatroom.core.model;


public class GraffitiSeatInfo {

    private int state;
    private int seat;
    private int colour;
    private int config;
    private int color;
    private int group;
    private int seatId;
    private int seatIndex;
    private int targetGroup;

    public GraffitiSeatInfo() {
    }

    public int getColor() {
        return color;
    }

    public int getGroup() {
        return group;
    }

    public int getSeat() {
        return seat;
    }

    public int getSeatId() {
        return seatId;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public int getTargetGroup() {
        return targetGroup;
    }

    public GraffitiSeatInfo setColour(int value) {
        this.colour = value;
        return this;
    }

    public GraffitiSeatInfo setConfig(int value) {
        this.config = value;
        return this;
    }

    public GraffitiSeatInfo setSeat(int value) {
        this.seat = value;
        return this;
    }

    public void setState(int value) {
        this.state = value;
    }

}
