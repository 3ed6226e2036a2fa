/*
 * Holds a seat's dice state and rolled point. The state and the seat id are set through setters,
 * while point has only a getter.
 */
package chatroom.core.model;


public class DiceState {

    private int state;
    private int seatId;
    private int point;

    public DiceState() {
    }

    public int getPoint() {
        return point;
    }

    public int getSeatId() {
        return seatId;
    }

    public int getState() {
        return state;
    }

    public void setSeatId(int value) {
        this.seatId = value;
    }

    public void setState(int value) {
        this.state = value;
    }

}
