package chatroom.cache.model;

public class MicSwitchInfo {
}
