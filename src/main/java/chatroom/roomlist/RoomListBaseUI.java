package chatroom.roomlist;

/**
 * The room lists' shared rules.
 */
public class RoomListBaseUI {

    /** The enter type a room opened from a list of the given type reports: the list type itself. */
    public static int getLocalRoomType(int listType) {
        return listType;
    }
}
