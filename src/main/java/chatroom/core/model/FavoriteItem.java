package chatroom.core.model;

/**
 * A subscriber of a room (a visitor entry): the user id and the time of the subscription.
 */
public class FavoriteItem {
    private final int userId;
    private final long time;

    public FavoriteItem(int userId, long time) {
        this.userId = userId;
        this.time = time;
    }

    /** The subscriber's user id. */
    public int getUserId() {
        return userId;
    }

    public long getTime() {
        return time;
    }
}
