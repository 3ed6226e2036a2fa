/*
 * Holds one pet action notice as write-only fields: the pet and its owner, its grade data, a
 * product id, the giver's name and id, a duration, and action and reason codes. Every field has a
 * setter and none has a getter.
 */
package pet.model;

/**
 * 宠物动作通知
 */
public class PetActionInfo {
    private int petId;
    private int petType;
    private String petName;
    private int ownerId;
    /**
     * Grade, grade level and grade name are set separately, so nothing here keeps the name in step
     * with the numbers.
     */
    private int petGrade;
    private int petGradeLevel;
    private String petGradeName;
    private int productId;
    /**
     * Set apart from giverId; the two are not tied together by this class.
     */
    private String giveName;
    private int giverId;
    private int duration;
    /**
     * An int code stored as given; no check limits its range.
     */
    private int action;
    private int reason;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPetGrade(int petGrade) {
        this.petGrade = petGrade;
    }

    public void setPetGradeLevel(int petGradeLevel) {
        this.petGradeLevel = petGradeLevel;
    }

    public void setPetGradeName(String petGradeName) {
        this.petGradeName = petGradeName;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setGiveName(String giveName) {
        this.giveName = giveName;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
