package chatroom.roomswitch;

public interface RoomSwitchCallback {
    /**
     * 设置房主切换邀请间隔时间 结果
     */
    void onSetResult(int result, int interval, int requestType, int requestId);

    /**
     * Asks for a request of the given type; the controller forwards it as a message.
     */
    void sendRequest(int type);

    void onEnterRoom(int result, int type);

    /**
     * 房主切换房间 结果
     */
    void onSwitchRoom(int result, int id);

    // ---- The reply names the response parser calls, each handed to its handler above. ----

default void onInviteChangeRoomResult(int result, int id) {
        onSwitchRoom(result, id);
    }

    default void onMemberInviteChangeRoom(int type) {
        sendRequest(type);
    }

    default void onSelfDealChangeRoom(int result, int type) {
        onEnterRoom(result, type);
    }

    default void onSelfInviteChangeRoom(int result, int interval, int requestType, int requestId) {
        onSetResult(result, interval, requestType, requestId);
    }
}
