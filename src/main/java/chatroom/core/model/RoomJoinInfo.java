/*
 * Holds the reply to a room join as a plain value object: the room's identity, owner, counts and
 * member list, read back through getters. Only roomId, roomType and forbidTimeout can change after
 * construction. The full constructor fills the first ten fields and leaves roomFlag, roomLevel,
 * enterType, roomState, roomPreview and blacklistExtra at their defaults of 0 or an empty string.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to joining a room: the room, its owner, the members on its seats, and the join
 * details the room screen starts with.
 */
public class RoomJoinInfo {
    private int roomId;
    private String roomName = "";
    private int ownerId;
    private int memberNum;
    private String tips = "";
    /**
     * Starts as an empty list, so getMemberList and toString work on an object made with the
     * no-argument constructor.
     */
    private List<RoomMember> memberList = new ArrayList<>();
    private int roomType;
    private int seatNum;
    private int praiseCount;
    private int forbidTimeout;
    private int roomFlag;
    private int roomLevel;
    private int enterType;
    private int roomState;
    private int roomPreview;
    private String blacklistExtra = "";

    public RoomJoinInfo() {
    }

    public RoomJoinInfo(int roomId, String roomName, int ownerId, int memberNum, String tips, List<RoomMember> memberList,
                        int roomType, int seatNum, int praiseCount, int forbidTimeout) {
        this.roomId = roomId;
        // Null names and tips become empty strings, so getRoomName and getTips return a non-null
        // string.
        this.roomName = roomName == null ? "" : roomName;
        this.ownerId = ownerId;
        this.memberNum = memberNum;
        this.tips = tips == null ? "" : tips;
        // A null list keeps the empty default. A non-null list is kept by reference, so later
        // changes by the caller show through getMemberList.
        if (memberList != null) this.memberList = memberList;
        this.roomType = roomType;
        this.seatNum = seatNum;
        this.praiseCount = praiseCount;
        this.forbidTimeout = forbidTimeout;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public String getTips() {
        return tips;
    }

    public List<RoomMember> getMemberList() {
        return memberList;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getSeatNum() {
        return seatNum;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getForbidTimeout() {
        return forbidTimeout;
    }

    public void setForbidTimeout(int forbidTimeout) {
        this.forbidTimeout = forbidTimeout;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public int getRoomLevel() {
        return roomLevel;
    }

    public int getEnterType() {
        return enterType;
    }

    public int getRoomState() {
        return roomState;
    }

    public int getRoomPreview() {
        return roomPreview;
    }

    public String getBlacklistExtra() {
        return blacklistExtra;
    }

    @Override
    public String toString() {
        // Reports the member count rather than each member, e.g. members=3 for a three-entry list.
        return "RoomJoinInfo{roomId=" + roomId + ", roomName=" + roomName + ", ownerId=" + ownerId + ", memberNum=" + memberNum
                + ", roomType=" + roomType + ", seatNum=" + seatNum + ", members=" + memberList.size() + "}";
    }
}
