package moment.refer;

/** A user mentioned in a text being written; two items of the same user are equal. */
public class ReferItem {

    private final int userId;
    private String name;

    public ReferItem(int userId) {
        this(userId, "");
    }

    public ReferItem(int userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReferItem && ((ReferItem) o).userId == userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
