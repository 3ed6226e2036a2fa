package chatroom.core.model;

/**
 * The thumb-up flower of a room: who set it up.
 */
public class ThumbUpFlowerInfo {
    private String userName = "";

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
    }

    public void setPraiseUserName(String userName) {
        setUserName(userName);
    }
}
