/*
 * Reports room state to the shared chat-state holder: being in a room follows the room manager's
 * connection flag, and the room type is fixed at 1.
 */
package chatroom.cache;

import chatroom.core.manager.ChatRoomManager;

import common.state.ChatStateHolder;

public class RoomStateProvider implements ChatStateHolder.ChatState {

    @Override
    public boolean isInRoom() {
        return ChatRoomManager.isRoomConnected();
    }

    @Override
    public int getRoomType() {
        return 1;
    }

}
