/*
 * Pairs a room member with a seat number and a selection flag. The member and the seat are fixed
 * at construction, and afterwards only the selected flag can change, through setSelected.
 */
package gift.model;

import chatroom.core.model.RoomMember;

/**
 * 送礼对象: a room member on a seat, selected or not.
 */
public class GiftSendTarget {
    private RoomMember member;
    private int seatNum;
    private boolean selected;

    public GiftSendTarget(RoomMember member, int seatNum, boolean selected) {
        this.member = member;
        this.seatNum = seatNum;
        this.selected = selected;
    }

    public RoomMember getMember() {
        return member;
    }

    public int getSeatNum() {
        return seatNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
