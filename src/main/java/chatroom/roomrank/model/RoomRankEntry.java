package chatroom.roomrank.model;

/**
 * A room on a rank list: its place, the room, the list type and its value on the list.
 */
public class RoomRankEntry {
    private final int rank;
    private final int roomId;
    private final int type;
    private final int value;

    public RoomRankEntry(int rank, int roomId, int type, int value) {
        this.rank = rank;
        this.roomId = roomId;
        this.type = type;
        this.value = value;
    }

    public int getRank() {
        return rank;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getRankValue() {
        return value;
    }
}
