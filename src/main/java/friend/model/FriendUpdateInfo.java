/*
 * Carries one change to a friend: which user, a numeric type code and the new value as text. The
 * user id is fixed by the constructor, while type and value can be replaced later; toString prints
 * all three for logging.
 */
package friend.model;

/**
 * 好友更新信息
 */
public class FriendUpdateInfo {
    int type = 0;
    int userId;
    String value;

    public FriendUpdateInfo(int userId, int type, String value) {
        this.userId = userId;
        this.type = type;
        this.value = value;
    }

    public int getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "FriendUpdInfo{" +
                "mUserId=" + userId +
                ", mType=" + type +
                ", mValue='" + value + '\'' +
                '}';
    }
}
