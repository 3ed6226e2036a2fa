/*
 * Bundles the room to enter with the options of that entry. Every constructor ends in the
 * (RoomInfo, int) form, which sets enterType and enterSource to the same value. The int room id
 * forms create a RoomInfo with that id and make the same id its owner. getRoomId and getOwnerName
 * read through to the RoomInfo, and string setters turn null into "".
 */
package chatroom.core.model;

/**
 * A request to enter a room: the room, how the user came to it (enter type, e.g. 26 from the
 * room list, 45 from an accompany transfer), and the join options chosen on the way.
 */
public class RoomEnterRequest {
    private RoomInfo roomInfo;
    private int enterType;
    private int enterSource;
    private int targetUserId;
    private String ownerName = "";
    private int inviterId;
    private int inviteType;
    private int layoutType;
    private int capacity;
    private int joinMode;
    private String password = "";

    public RoomEnterRequest() {
        // Starts with a blank RoomInfo whose id is 0, so getRoomId returns 0 until a room is set.
        this(new RoomInfo());
    }

    public RoomEnterRequest(RoomInfo roomInfo) {
        this(roomInfo, 0);
    }

    public RoomEnterRequest(RoomInfo roomInfo, int enterType) {
        this.roomInfo = roomInfo;
        this.enterType = enterType;
        // enterSource starts equal to enterType and has no setter, so it keeps the constructor's
        // value.
        this.enterSource = enterType;
    }

    /** The room id of a user's room is the owner's user id. */
    public RoomEnterRequest(int roomId, int enterType) {
        this(new RoomInfo(roomId), enterType);
        // For example (5, 26) gives room id 5, owner id 5, and enter type and source 26.
        roomInfo.setOwnerId(roomId);
    }

    public RoomEnterRequest(int roomId, int enterType, int targetUserId, String ownerName) {
        this(roomId, enterType);
        this.targetUserId = targetUserId;
        this.ownerName = ownerName == null ? "" : ownerName;
    }

    public long getRoomId() {
        // setRoomInfo(null) is allowed, and this then reports room 0.
        return roomInfo == null ? 0 : roomInfo.getRoomId();
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public int getEnterType() {
        return enterType;
    }

    public int getEnterSource() {
        return enterSource;
    }

    public int getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getOwnerName() {
        // An empty own name falls back to the room's owner name. A request built with a null name
        // stores "", so it reports the RoomInfo's owner name, which may be null.
        if ((ownerName == null || ownerName.isEmpty()) && roomInfo != null) return roomInfo.getOwnerName();
        return ownerName;
    }

    public int getInviterId() {
        return inviterId;
    }

    public void setInviterId(int inviterId) {
        this.inviterId = inviterId;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public int getJoinMode() {
        return joinMode;
    }

    public void setJoinMode(int joinMode) {
        this.joinMode = joinMode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

}
