package chatroom.debug.info;

import chatroom.debug.model.PcsInfo;

/**
 * Keeps the voice server addresses of the debug reply for the debug panel.
 */
public class DebugResponseImpl implements DebugResponse {

    @Override
    public void onDebugInfo(String pcsIp, int pcsPort, int rtpPort) {
        RoomDebugData.setInfo(new PcsInfo(pcsIp, pcsPort, rtpPort));
    }
}
