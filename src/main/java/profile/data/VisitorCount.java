package profile.data;

/**
 * How many visitors a user's profile has had (the reply to BubbleVisitorApi.getUserVisitorCount).
 */
public class VisitorCount {

    private int code;
    private int peerId;
    private int userId;
    private int count;

    public void setCode(int code) {
        this.code = code;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVisitorCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
