package chatroom.common.service;

public interface ScreenStateListener {
}
