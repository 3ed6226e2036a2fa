package chatroom.core.manager;

/**
 * Notes the room tool events that the tools panel reports.
 */
public class ApiResult {
    private static int speakOrderToolShown;

    /** The speak-order tool was offered in the tools panel. */
    public static void onSpeakOrderToolShown() {
        speakOrderToolShown++;
        ChatRoomManager.logMessage("speak order tool shown: " + speakOrderToolShown);
    }
}
