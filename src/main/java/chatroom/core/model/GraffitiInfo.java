/*
 * Carries one room drawing session: the drawing server address, port and channel, the mode, a
 * reason, and the drawing seats. The no-argument form starts with empty strings and an empty seat
 * list.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The room drawing session: the drawing server (tds) address and channel, the mode, and the
 * seats that draw.
 */
public class GraffitiInfo {
    private int roomId;
    private String tdsIp = "";
    private int tdsPort;
    private String channel = "";
    private List<GraffitiSeatInfo> seats = new ArrayList<>();
    private int mode;
    private int reason;

    public GraffitiInfo() {
    }

    public GraffitiInfo(int roomId, String tdsIp, int tdsPort, String channel, List<GraffitiSeatInfo> seats) {
        this.roomId = roomId;
        this.tdsIp = tdsIp;
        this.tdsPort = tdsPort;
        this.channel = channel;
        // A null list becomes an empty one. A given list is held as is, so the caller's later
        // changes show here.
        this.seats = seats == null ? new ArrayList<>() : seats;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getTdsIp() {
        return tdsIp;
    }

    public int getTdsPort() {
        return tdsPort;
    }

    public String getChannel() {
        return channel;
    }

    /** 1 when every seat draws for its own group. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<GraffitiSeatInfo> getSeatInfos() {
        // getSeatInfos and getSeats return the same list, so changes through either are seen by
        // both.
        return seats;
    }

    public List<GraffitiSeatInfo> getSeats() {
        return seats;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
