/*
 * Gathers one pet's full profile: identity and owner, gender, name and intro, receive time, grade
 * and level bounds, hit, praise and gift counts, feeding cost and vitality, and two lists of reply
 * texts. Fields are plain mutable properties; some have getters and setters, others only setters,
 * and no field is computed from another.
 */
package pet.model;

import java.util.List;

/**
 * 宠物信息
 */
public class PetInfo {
    private int petId;
    private int petType;
    private int showId;
    private int ownerId;
    private int petGender;
    private String petName;
    private String petIntro;
    /**
     * A long, unlike the other numeric fields, so it holds values beyond the int range; this class
     * does not fix its unit.
     */
    private long receiveTime;
    /**
     * grade is the raw value while curLevelMinGrade and curLevelMaxGrade bound the current level;
     * nothing here checks that grade falls between them.
     */
    private int grade;
    private int gradeLevel;
    /**
     * A String kept separately from the int gradeLevel and set independently, so the two can
     * disagree.
     */
    private String curGradeLevel;
    private int curLevelMinGrade;
    private int curLevelMaxGrade;
    private int hitsCount;
    private int allPraiseCount;
    private int receiveGiftCount;
    private int feedGold;
    private int feedVitality;
    /**
     * vitalityCur, vitalityMax and tripMinVitality are set independently; no check keeps
     * vitalityCur within 0..vitalityMax.
     */
    private int vitalityCur;
    private int vitalityMax;
    private int tripMinVitality;
    /**
     * Both lists are null until set, and the setters store the list reference passed in.
     */
    private List<String> hitReplyList;
    private List<String> giftReplyList;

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

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPetGender(int petGender) {
        this.petGender = petGender;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public String getPetIntro() {
        return petIntro;
    }

    public void setPetIntro(String petIntro) {
        this.petIntro = petIntro;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public void setCurGradeLevel(String curGradeLevel) {
        this.curGradeLevel = curGradeLevel;
    }

    public void setCurLevelMinGrade(int curLevelMinGrade) {
        this.curLevelMinGrade = curLevelMinGrade;
    }

    public void setCurLevelMaxGrade(int curLevelMaxGrade) {
        this.curLevelMaxGrade = curLevelMaxGrade;
    }

    public void setHitsCount(int hitsCount) {
        this.hitsCount = hitsCount;
    }

    public int getAllPraiseCount() {
        return allPraiseCount;
    }

    public void setAllPraiseCount(int allPraiseCount) {
        this.allPraiseCount = allPraiseCount;
    }

    public int getReceiveGiftCount() {
        return receiveGiftCount;
    }

    public void setReceiveGiftCount(int receiveGiftCount) {
        this.receiveGiftCount = receiveGiftCount;
    }

    public void setFeedGold(int feedGold) {
        this.feedGold = feedGold;
    }

    public void setFeedVitality(int feedVitality) {
        this.feedVitality = feedVitality;
    }

    public void setVitalityCur(int vitalityCur) {
        this.vitalityCur = vitalityCur;
    }

    public void setVitalityMax(int vitalityMax) {
        this.vitalityMax = vitalityMax;
    }

    public void setTripMinVitality(int tripMinVitality) {
        this.tripMinVitality = tripMinVitality;
    }

    /**
     * Returns the stored list itself, so a caller that changes the returned list changes this
     * object's list too.
     */
    public List<String> getHitReplyList() {
        return hitReplyList;
    }

    public void setHitReplyList(List<String> hitReplyList) {
        this.hitReplyList = hitReplyList;
    }

    public List<String> getGiftReplyList() {
        return giftReplyList;
    }

    public void setGiftReplyList(List<String> giftReplyList) {
        this.giftReplyList = giftReplyList;
    }
}
