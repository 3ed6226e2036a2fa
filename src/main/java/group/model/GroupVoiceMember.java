/*
 * Voice chat participant with a user id, a name and a seat number. It implements the method-less
 * VoiceMember interface so it can be handled as that type.
 */
package group.model;

/**
 * 群语音聊天用户
 */
public class GroupVoiceMember implements VoiceMember {
    /**
     * 用户id
     */
    private int userId = 0;
    /**
     * 用户name
     */
    private String userName;
    /**
     * 用户所在座位
     */
    private int userSeat = 0;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserSeat() {
        return userSeat;
    }

    public void setUserSeat(int userSeat) {
        this.userSeat = userSeat;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix (mUserId) that the fields do not have. userName has no
        // setter in this class, so it prints as null unless something else assigns it.
        return "GroupVoiceMember{" +
                "mUserId=" + userId +
                ", mUserName='" + userName + '\'' +
                ", mUserSeat=" + userSeat +
                '}';
    }
}
