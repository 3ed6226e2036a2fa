package chatroom.common.service;

/**
 * Told when the screen turns on or off and when the user unlocks it.
 */
public interface ScreenStateListener {

    void onScreenOn();

    void onScreenOff();

    void onUserPresent();
}
