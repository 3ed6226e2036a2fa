/*
 * Represents one followed peer: its id, whether reminders are on, and an insert time. fromJson
 * reads the "_peerID", "_isRemind" and "_insertDT" keys, and any missing key yields 0. Equality
 * and hash code use only the peer id, so records for the same peer collapse into one set entry or
 * map key even when remind or time differ.
 */
package friend.model;

import org.json.JSONObject;

/**
 * Peer record
 */

public class PeerRecord {
    int peerId;
    boolean remind;
    long insertTime;

    public static PeerRecord fromJson(JSONObject jo) {
        int peerId = jo.optInt("_peerID");
        // Only the value 1 turns reminders on; 0, a missing key or any other number means off.
        boolean remind = jo.optInt("_isRemind") == 1;
        // Stored as read, with no unit conversion.
        long insertTimeSeconds = jo.optLong("_insertDT");
        return new PeerRecord(peerId, remind, insertTimeSeconds);
    }

    public PeerRecord(int peerId, boolean remind, long insertTime) {
        this.peerId = peerId;
        this.remind = remind;
        this.insertTime = insertTime;
    }

    public int getPeerId() {
        return peerId;
    }

    public boolean getRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PeerRecord && o != null) {
            return ((PeerRecord) o).getPeerId() == peerId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return peerId;
    }
}
