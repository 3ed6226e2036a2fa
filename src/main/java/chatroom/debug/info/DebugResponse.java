package chatroom.debug.info;

public interface DebugResponse {
}
