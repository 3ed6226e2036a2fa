/*
 * Adds an enabled flag to PeerRecord: isEnabled and isFlagged both return it, and getUserId
 * returns the peer id. Equality still compares only the peer id and ignores the flag.
 */
package friend.model;

/**
 * Peer record with an extra flag
 */
public class PeerRecordWithFlag extends PeerRecord {

    boolean enabled;

    public PeerRecordWithFlag(int peerId, boolean remind, long insertTime, boolean enabled) {
        super(peerId, remind, insertTime);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getUserId() {
        return getPeerId();
    }

    public boolean isFlagged() {
        return enabled;
    }
}
