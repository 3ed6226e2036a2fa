/*
 * Plain mutable bean for one friend's details: user id, a type code, display name and avatar
 * value. Name and avatar stay null until set, unlike the empty-string defaults in ApplyInfo.
 */
package friend.model;

/**
 * 好友详细信息
 */

public class FriendProfile {
    private int userId;
    private int type;
    private String name;
    private String avatar;


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
