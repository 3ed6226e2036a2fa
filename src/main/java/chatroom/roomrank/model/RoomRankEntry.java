package chatroom.roomrank.model;


public class RoomRankEntry {

    private int rank_value;
    private int room_id;
    private int order_id;
    private int rank;
    private int rankValue;
    private int roomId;
    private int type;
    private int value;

    public RoomRankEntry() {
    }

    public RoomRankEntry(int order_id, int room_id, int type, int rank_value) {
        this.order_id = order_id;
        this.room_id = room_id;
        this.type = type;
        this.rank_value = rank_value;
    }

    public int getRank() {
        return rank;
    }

    public int getRankValue() {
        return rankValue;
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

}
