package chatroom.core.model;

/**
 * A member's special power entry in the room: the member (by power id), its progress and the
 * threshold at which the entry is full.
 */
public class QueueEntry {
    private final int userId;
    private final int progress;
    private final int threshold;

    public QueueEntry(int userId, int progress, int threshold) {
        this.userId = userId;
        this.progress = progress;
        this.threshold = threshold;
    }

    public int getUserId() {
        return userId;
    }

    public int getCount() {
        return progress;
    }

    public int getCapacity() {
        return threshold;
    }

    public int getCurrentLevel() {
        return progress;
    }

    public int getRequiredLevel() {
        return threshold;
    }
}
