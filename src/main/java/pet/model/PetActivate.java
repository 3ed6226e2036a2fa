/*
 * Carries the id and type of a pet being activated; both fields are write-only.
 */
package pet.model;

/**
 * 宠物激活
 */
public class PetActivate {
    private int petId;
    private int petType;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }
}
