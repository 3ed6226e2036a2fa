package chatroom.core.model;

/**
 * The room news line the room screen shows now, and how long it stays (ms).
 */
public class RoomDataHolder extends DynamicMessage {
    private int duration = 3000;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
