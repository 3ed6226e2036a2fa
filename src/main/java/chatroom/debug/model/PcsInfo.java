package chatroom.debug.model;

public class PcsInfo {
}
