/*
 * Holds a message text for one pet, set only by its constructor.
 */
package pet.model;

/**
 * 宠物留言
 */
public class PetMsg {
    private int petId;
    private String content;

    public PetMsg(int petId, String content) {
        this.petId = petId;
        this.content = content;
    }
}
