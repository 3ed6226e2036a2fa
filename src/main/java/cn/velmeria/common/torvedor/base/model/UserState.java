/*
 * Plain holder of one user's presence, read and written only through its getters and setters; all
 * three fields start at 0, which for networkType reads as offline.
 */
package cn.velmeria.common.torvedor.base.model;

/**
 * A user's presence: network type (0 is offline) and whether chat is open.
 */
public class UserState {
    private int userId;
    private int networkType;
    private int chatOpenState;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getChatOpenState() {
        return chatOpenState;
    }

    public void setChatOpenState(int chatOpenState) {
        this.chatOpenState = chatOpenState;
    }

}
