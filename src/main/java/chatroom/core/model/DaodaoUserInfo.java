package chatroom.core.model;

public class DaodaoUserInfo {
}
