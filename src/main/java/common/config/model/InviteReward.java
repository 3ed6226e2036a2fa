package common.config.model;

/**
 * An invitation reward of the config table: the reason code, its text template (where
 * "{remark}" stands for the amount) and its reward.
 */
public class InviteReward {
    private int reason;
    private String introduce;
    private String reward;

    public InviteReward(int reason, String introduce, String reward) {
        this.reason = reason;
        this.introduce = introduce;
        this.reward = reward;
    }

    public String getTemplate() {
        return introduce != null ? introduce : "";
    }
}
