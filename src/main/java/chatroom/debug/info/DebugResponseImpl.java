package chatroom.debug.info;

public class DebugResponseImpl implements DebugResponse {
}
