/*
 * Holds a single process-wide enabled flag that starts as false.
 */
package chatroom.core.manager;

public class ChatRoomSettings2 {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        ChatRoomSettings2.enabled = enabled;
    }
}
