package chatroom.core.manager;

/**
 * Holds the extension data the room owner sends when joining the own room.
 */
public class ChatRoomHolder {
    private static final ChatRoomHolder instance = new ChatRoomHolder();

    private String extensionData = "";

    public static ChatRoomHolder getInstance() {
        return instance;
    }

    public String getExtensionData() {
        return extensionData;
    }

    public void setExtensionData(String extensionData) {
        this.extensionData = extensionData == null ? "" : extensionData;
    }
}
