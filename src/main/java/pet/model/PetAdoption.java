/*
 * Records one adoption: the pet's id, name and type, the other party's id and name, and an
 * operation type code, each set through its own setter with no getters.
 */
package pet.model;

/**
 * 宠物领养
 */
public class PetAdoption {
    private int petId;
    private String petName;
    private int peerId;
    private String peerName;
    private int petType;
    /**
     * Stored as given; no set of allowed values is enforced.
     */
    private int opType;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }
}
