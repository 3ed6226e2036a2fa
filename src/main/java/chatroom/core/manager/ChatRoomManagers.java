/*
 * Sets up and tears down a chat room session in one place and exposes shared, process-wide helper
 * instances. The getters for seats, expressions and room switching return fixed static objects, so
 * every caller shares one instance of each. enterRoom and exitRoom each reset pet state first and
 * then work on room data and seats, so callers should pair each entry with one exit.
 */
package chatroom.core.manager;

import chatroom.core.model.RoomInfo;
import chatroom.expression.manager.ExpressionManager;
import chatroom.expression.manager.ExpressionStore;
import chatroom.musicroom.seat.SeatManager;
import chatroom.roomswitch.RoomSwitchController;
import pet.util.PetStateManager;

/**
 * 聊天室管理者
 */
public final class ChatRoomManagers {

    private static final ChatRoomManager roomSession = new ChatRoomManager();
    private static final SeatManager musicManager = new SeatManager();
    private static final RoomRecord roomSessionManager = new RoomRecord();
    private static final ExpressionManager expressionManager = new ExpressionManager();
    private static final ExpressionStore expressionStore = new ExpressionStore();
    private static final RoomSwitchController giftStore = new RoomSwitchController();

    public static SeatManager getMusicManager() {
        return musicManager;
    }

    /** The controller that moves the room to another owner. */
    public static RoomSwitchController getSeatManager() {
        return giftStore;
    }

    public static ExpressionManager getExpressionManager() {
        return expressionManager;
    }

    public static ExpressionStore getExpressionStore() {
        return expressionStore;
    }

    public static RoomSwitchController getGiftStore() {
        return giftStore;
    }

    /**
     * 初始化数据，进入聊天室
     *
     * @param roomInfo      {@link RoomInfo}
     */
    public static void enterRoom(RoomInfo roomInfo) {
        // Pet state is reset before the room data is loaded, so nothing left over from an earlier
        // room is read while the new room initialises.
        PetStateManager.resetState();
        // 初始化聊天室基本数据
        ChatRoomManager.initRoomData(roomInfo);

        // The seat state is reset only after the room data is in place.
        musicManager.reset();
    }

    /**
     * 清理数据，退出聊天室
     */
    public static void exitRoom() {
        PetStateManager.resetState();

        // 清除管理者数据
        ChatRoomManager.clearRoomData();

        // Seat data is cleared fully here, whereas enterRoom only calls reset.
        musicManager.clearAll();

        // 清除当前选中的表情信息
        expressionManager.clearSelectedExpression();
    }
}
