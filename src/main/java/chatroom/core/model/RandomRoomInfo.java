package chatroom.core.model;


public class RandomRoomInfo {

    private String roomName;
    private int joinType;
    private int getFrom;
    private int roomID;
    private int userID;
    private int enterType;
    private int matchType;
    private int roomId;

    public RandomRoomInfo() {
    }

    public RandomRoomInfo(int userID, int roomID, int getFrom, int joinType, String roomName) {
        this.userID = userID;
        this.roomID = roomID;
        this.getFrom = getFrom;
        this.joinType = joinType;
        this.roomName = roomName;
    }

    public int getEnterType() {
        return enterType;
    }

    public int getMatchType() {
        return matchType;
    }

    public int getRoomId() {
        return roomId;
    }

}
