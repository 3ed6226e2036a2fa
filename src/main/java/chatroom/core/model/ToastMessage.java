package chatroom.core.model;

/**
 * A toast of the room news line and how long it shows (seconds).
 */
public class ToastMessage {
    private final String text;
    private final int duration;

    public ToastMessage(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    public String getText() {
        return text;
    }

    public int getDuration() {
        return duration;
    }
}
