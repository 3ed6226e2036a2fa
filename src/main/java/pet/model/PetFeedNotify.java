/*
 * Notes that a peer fed a pet: the pet id, the peer's id and name, and a feed time as an int, each
 * set through a setter.
 */
package pet.model;

/**
 * 宠物被喂养通知
 */
public class PetFeedNotify {
    private int petId;
    private int peerId;
    private String peerName;
    private int feedTime;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setFeedTime(int feedTime) {
        this.feedTime = feedTime;
    }
}
