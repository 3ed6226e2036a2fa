package moment.mention;

/** A user mentioned in a group message being written. */
public class MentionTarget {

    private final int userId;
    private final String name;

    public MentionTarget(int userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
