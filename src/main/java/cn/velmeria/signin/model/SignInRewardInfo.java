/*
 * Plain holder of one parsed reward entry, set and read through its accessors with no checks. The
 * sign-in callbacks receive lists of these.
 */
package cn.velmeria.signin.model;

/**
 * A sign-in reward: the gift (rewardId, type, count) given on a sign-in day; isLoop marks rewards that repeat.
 */
public class SignInRewardInfo {
    private int rewardId;
    private int type;
    private int rewardCount;
    private int signInNum;
    /**
     * Kept as an int rather than a boolean, so any non-zero value is stored as given.
     */
    private int isLoop;
    /**
     * Stored as the text received; nothing here parses it into a date.
     */
    private String updateDate;

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getSignInNum() {
        return signInNum;
    }

    public void setSignInNum(int signInNum) {
        this.signInNum = signInNum;
    }

    public int getIsLoop() {
        return isLoop;
    }

    public void setIsLoop(int isLoop) {
        this.isLoop = isLoop;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

}
