/*
 * Holds a change to a pet's duration, a text content and a reason code; all three are set only
 * through setters.
 */
package pet.model;

/**
 * 宠物时长变化
 */
public class PetDurationChange {
    private int duration;
    private String content;
    private int reason;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
