package chatroom.cache.model;

/**
 * The room's mic-switch red packet: the gift in it, its speaking time (seconds), the server's
 * flag and result, and whether it can be taken now.
 */
public class GiftInfo {
    private int giftId;
    private int speakTime;
    private int flag;
    private int result;
    private boolean enabled = true;

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(int speakTime) {
        this.speakTime = speakTime;
    }

    /** The countdown length in seconds. */
    public int getTotalTime() {
        return speakTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** It can be taken when the server accepted it and the countdown is not running. */
    public boolean isGainAble() {
        return result == 0 && enabled;
    }
}
