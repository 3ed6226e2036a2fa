package chatroom.core.model;

/**
 * The reply to asking for a random room: the room found, where the request came from and how it
 * was matched.
 */
public class RandomRoomInfo {
    private final int userId;
    private final int roomId;
    private final int getFrom;
    private final int joinType;
    private final String roomName;

    public RandomRoomInfo(int userId, int roomId, int getFrom, int joinType, String roomName) {
        this.userId = userId;
        this.roomId = roomId;
        this.getFrom = getFrom;
        this.joinType = joinType;
        this.roomName = roomName;
    }

    public int getUserId() {
        return userId;
    }

    public int getRoomId() {
        return roomId;
    }

    /** The enter type of the room request: where the request came from. */
    public int getEnterType() {
        return getFrom;
    }

    /** How the room was matched (4 and 5 enter at once). */
    public int getMatchType() {
        return joinType;
    }

    public String getRoomName() {
        return roomName;
    }
}
