package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;


public class RoomJoinInfo {

    private int przcnt;
    private int seatNum;
    private List<RoomMember> memberList;
    private String tips;
    private int memberNum;
    private int ownerUserId;
    private String chatRoomName;
    private int roomID;
    private int roomId;
    private int roomType;
    private int forbidTimeout;
    private String blacklistExtra;
    private int enterType;
    private int ownerId;
    private int roomFlag;
    private int roomLevel;
    private String roomName;
    private int roomPreview;
    private int roomState;

    public RoomJoinInfo() {
    }

    public RoomJoinInfo(int roomID, String chatRoomName, int ownerUserId, int memberNum, String tips, List<RoomMember> memberList, int roomType, int seatNum, int przcnt, int forbidTimeout) {
        this.roomID = roomID;
        this.chatRoomName = chatRoomName;
        this.ownerUserId = ownerUserId;
        this.memberNum = memberNum;
        this.tips = tips;
        this.memberList = memberList;
        this.roomType = roomType;
        this.seatNum = seatNum;
        this.przcnt = przcnt;
        this.forbidTimeout = forbidTimeout;
    }

    public String getBlacklistExtra() {
        return blacklistExtra;
    }

    public int getEnterType() {
        return enterType;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getRoomLevel() {
        return roomLevel;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomPreview() {
        return roomPreview;
    }

    public int getRoomState() {
        return roomState;
    }

    public void setForbidTimeout(int value) {
        this.forbidTimeout = value;
    }

    public void setRoomId(int value) {
        this.roomId = value;
    }

    public void setRoomType(int value) {
        this.roomType = value;
    }

}
