package chatroom.core.model;


public class QueueEntry {

    private int threshold;
    private int progress;
    private int power;
    private int capacity;
    private int count;
    private int currentLevel;
    private int requiredLevel;
    private int userId;

    public QueueEntry() {
    }

    public QueueEntry(int power, int progress, int threshold) {
        this.power = power;
        this.progress = progress;
        this.threshold = threshold;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getCount() {
        return count;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getRequiredLevel() {
        return requiredLevel;
    }

    public int getUserId() {
        return userId;
    }

}
