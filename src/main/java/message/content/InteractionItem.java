package message.content;

/** A notice that another user fed the current user's pet (type 1) or liked the profile; state 0 unread. */
public class InteractionItem {

    private int id;
    private int userId;
    private String userName;
    private int time;
    private int type;
    private int state;
    private int count;
    private String text;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public int getPraiseId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPraiseId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public String getPraiseName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPraiseName(String userName) {
        this.userName = userName;
    }

    public int getTime() {
        return time;
    }

    public int getPraiseTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setPraiseTime(int time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public int getNotifyType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNotifyType(int type) {
        this.type = type;
    }

    public void setKind(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBrowse(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }


}
