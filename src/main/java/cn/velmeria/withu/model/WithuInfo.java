package cn.velmeria.withu.model;

/**
 * One user in the master's accompany list: the user and the accompany value with them. Two
 * entries are equal when their users are.
 */
public class WithuInfo {
    private int userId;
    private int accompany;

    public WithuInfo(int userId) {
        this.userId = userId;
    }

    public WithuInfo(int userId, int accompany) {
        this.userId = userId;
        this.accompany = accompany;
    }

    public int getUserId() {
        return userId;
    }

    public int getAccompany() {
        return accompany;
    }

    /**
     * Takes the other entry's value for the same user.
     */
    public void combine(WithuInfo other) {
        if (other != null && other.userId == userId) {
            accompany = other.accompany;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WithuInfo && ((WithuInfo) o).userId == userId;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
