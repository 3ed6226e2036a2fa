/*
 * Holds a feeding result: the pet id and its current and maximum vitality, with no check that
 * current stays within maximum.
 */
package pet.model;

/**
 * 宠物喂养结果
 */
public class PetFeed {
    private int petId;
    private int vitalityCur;
    private int vitalityMax;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setVitalityCur(int vitalityCur) {
        this.vitalityCur = vitalityCur;
    }

    public void setVitalityMax(int vitalityMax) {
        this.vitalityMax = vitalityMax;
    }
}
