/*
 * Carries a level-up notice: the pet's id and type, its level as both a String and an int, the
 * grade bounds of that level, and a content text.
 */
package pet.model;

/**
 * 宠物升级
 */
public class PetLevelUp {
    private int petId;
    private int petType;
    private String curGradeLevel;
    private int gradeLevel;
    /**
     * Max and min bounds are set separately and never checked against each other.
     */
    private int curLevelMaxGrade;
    private int curLevelMinGrade;
    private String content;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public void setCurGradeLevel(String curGradeLevel) {
        this.curGradeLevel = curGradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setCurLevelMaxGrade(int curLevelMaxGrade) {
        this.curLevelMaxGrade = curLevelMaxGrade;
    }

    public void setCurLevelMinGrade(int curLevelMinGrade) {
        this.curLevelMinGrade = curLevelMinGrade;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
