package common.state;

import chatroom.cache.RoomStateProvider;

/**
 * Holds what the user is busy with in a chat room, which other features check before they
 * interrupt (invites, pop-ups, entering another room).
 */
public class ChatStateHolder {

    /**
     * The chat state: whether the user is in a room and its type. The state and the mode are the
     * room type; the state is active while the user is in the room.
     */
    public interface ChatState {
        boolean isInRoom();

        int getRoomType();

        default boolean isActive() {
            return isInRoom();
        }

        default int getState() {
            return getRoomType();
        }

        default int getMode() {
            return getRoomType();
        }
    }

    private static ChatState state;

    public static void init() {
        state = new RoomStateProvider();
    }

    public static ChatState getState() {
        return state;
    }

    public static ChatState getChatState() {
        return state;
    }
}
