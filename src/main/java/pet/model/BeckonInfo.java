/*
 * Carries one pet's beckon state, counts, room ids and grade level as mutable fields with plain
 * accessors; the only derived value is the number of beckons left.
 */
package pet.model;

/**
 * 召唤宠物信息: beckons used today (curCnt) out of totalCnt
 */
public class BeckonInfo {
    private int petId;
    private int petType;
    private int state;
    private int curCnt;
    private int totalCnt;
    private int roomPetId;
    private int gradeLevel;
    /**
     * Has only a setter, so the room id cannot be read back from this object.
     */
    private int roomId;

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public int getPetType() {
        return petType;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurCnt() {
        return curCnt;
    }

    public void setCurCnt(int curCnt) {
        this.curCnt = curCnt;
    }

    public int getTotalCnt() {
        return totalCnt;
    }

    public void setTotalCnt(int totalCnt) {
        this.totalCnt = totalCnt;
    }

    public int getRoomPetId() {
        return roomPetId;
    }

    public void setRoomPetId(int roomPetId) {
        this.roomPetId = roomPetId;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Beckons left today.
     */
    public int getBeckonCount() {
        // Plain subtraction with no clamping: totalCnt 5 and curCnt 2 give 3, but curCnt 6 with
        // totalCnt 5 gives -1, so a zero test alone does not catch an overrun.
        return totalCnt - curCnt;
    }
}
