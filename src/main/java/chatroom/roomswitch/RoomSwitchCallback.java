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
}
