package invitation.manager;

/** One invitation code of an invitee, with the time its progress last changed. */
public class GroupManager {

    private String code;
    private int time;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
