/*
 * Holds a state code for one pet with its type, a peer id and a room id, all stored as given with
 * setters only.
 */
package pet.model;

/**
 * 宠物状态
 */
public class PetState {
    private int petId;
    private int peerId;
    private int state;
    private int petType;
    private int roomId;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
