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

default void onInviteChangeRoomResult(int p0, int p1) {
        onSwitchRoom(p0, p1);
    }

    default void onMemberInviteChangeRoom(int p0) {
        sendRequest(p0);
    }

    default void onSelfDealChangeRoom(int p0, int p1) {
        onEnterRoom(p0, p1);
    }

    default void onSelfInviteChangeRoom(int p0, int p1, int p2, int p3) {
        onSetResult(p0, p1, p2, p3);
    }
}
