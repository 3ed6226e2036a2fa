/*
 * Mutable record of one seat's number, state code and selection flag, written by the seat cache's
 * update methods. The selection flag stays false until an update sets it.
 */
package chatroom.cache.model;

/**
 * 存储座位状态的数据类
 *
 */
public class SeatInfo {
    /**
     * 座位号
     */
    private int seatId;

    /**
     * 座位状态
     */
    private int state;

    /**
     * 是否被选择
     */
    private boolean selected = false;

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
