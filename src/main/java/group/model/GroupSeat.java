/*
 * Seat entry that adds a volume and a seat index to the fields inherited from ApplyInfo; both are
 * plain ints with no range check.
 */
package group.model;

import friend.model.ApplyInfo;

public class GroupSeat extends ApplyInfo {

    private int volume;
    private int index;

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
