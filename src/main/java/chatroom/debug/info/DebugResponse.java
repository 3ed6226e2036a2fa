package chatroom.debug.info;

/**
 * Receives the room's debug replies.
 */
public interface DebugResponse {

    void onDebugInfo(String pcsIp, int pcsPort, int rtpPort);
}
