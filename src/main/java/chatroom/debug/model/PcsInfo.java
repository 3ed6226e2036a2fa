package chatroom.debug.model;

/**
 * The voice server addresses shown on the room debug panel.
 */
public class PcsInfo {
    public String pcsIp = "";
    public int pcsPort;
    public int rtpPort;
    public String realPcsIp = "";
    public int realCmdPort;
    public int realRtpPort;
    public String rtmpChannel = "";
    public String pcmsProxy = "";

    public PcsInfo() {
    }

    public PcsInfo(String pcsIp, int pcsPort, int rtpPort) {
        this.pcsIp = pcsIp;
        this.pcsPort = pcsPort;
        this.rtpPort = rtpPort;
    }
}
