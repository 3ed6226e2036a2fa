/*
 * Plain holder of the parsed sign-in state, filled through its setters and read through its
 * getters. It checks no values and keeps no other state.
 */
package cn.velmeria.signin.model;

/**
 * The master's sign-in state: days signed, last sign-in time (s), today's and tomorrow's reward, and the replenish-sign count.
 */
public class SignInInfo {
    /**
     * The counts and the time are zero until set.
     */
    private int attendDays;
    private int lastSignDT;
    private int rewardCount;
    /**
     * The hint strings stay null until set, so readers may see null rather than an empty string.
     */
    private String rewardHint;
    private int rewardCountTomorrow;
    private String rewardHintTomorrow;
    /**
     * The only field with a non-zero default, so an info whose count is never set reports one
     * replenish sign.
     */
    private int replenishSignCount = 1;
    /**
     * Zero until set; nothing here ties it to attendDays or replenishSignCount.
     */
    private int maxSignCount;

    public int getAttendDays() {
        return attendDays;
    }

    public void setAttendDays(int attendDays) {
        this.attendDays = attendDays;
    }

    public int getLastSignDT() {
        return lastSignDT;
    }

    public void setLastSignDT(int lastSignDT) {
        this.lastSignDT = lastSignDT;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public String getRewardHint() {
        return rewardHint;
    }

    public void setRewardHint(String rewardHint) {
        this.rewardHint = rewardHint;
    }

    public int getRewardCountTomorrow() {
        return rewardCountTomorrow;
    }

    public void setRewardCountTomorrow(int rewardCountTomorrow) {
        this.rewardCountTomorrow = rewardCountTomorrow;
    }

    public String getRewardHintTomorrow() {
        return rewardHintTomorrow;
    }

    public void setRewardHintTomorrow(String rewardHintTomorrow) {
        this.rewardHintTomorrow = rewardHintTomorrow;
    }

    public int getReplenishSignCount() {
        return replenishSignCount;
    }

    public void setReplenishSignCount(int replenishSignCount) {
        this.replenishSignCount = replenishSignCount;
    }

    public int getMaxSignCount() {
        return maxSignCount;
    }

    public void setMaxSignCount(int maxSignCount) {
        this.maxSignCount = maxSignCount;
    }

}
