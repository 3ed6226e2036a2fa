package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;


public class GraffitiInfo {

    private List<GraffitiSeatInfo> ciList;
    private String channel;
    private int tdsPort;
    private String tdsIP;
    private int roomID;
    private int reason;
    private int mode;
    private String seatInfos;
    private int seats;

    public GraffitiInfo() {
    }

    public GraffitiInfo(int roomID, String tdsIP, int tdsPort, String channel, List<GraffitiSeatInfo> ciList) {
        this.roomID = roomID;
        this.tdsIP = tdsIP;
        this.tdsPort = tdsPort;
        this.channel = channel;
        this.ciList = ciList;
    }

    public int getMode() {
        return mode;
    }

    public String getSeatInfos() {
        return seatInfos;
    }

    public int getSeats() {
        return seats;
    }

    public void setReason(int value) {
        this.reason = value;
    }

}
