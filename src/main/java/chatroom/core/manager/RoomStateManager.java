package chatroom.core.manager;

/**
 * The state of the room's expression panel (1 when the "more power" hint is hidden).
 */
public class RoomStateManager {
    private static volatile int state;

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }
}
