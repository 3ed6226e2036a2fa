package chatroom.core.lock;


public class LockCondition {

    private String p1;
    private LockType p0;
    private LockType lockType;
    private String text;

    public LockCondition() {
    }

    public LockCondition(LockType p0, String p1) {
        this.p0 = p0;
        this.p1 = p1;
    }

    public LockType getLockType() {
        return lockType;
    }

    public String getText() {
        return text;
    }

}
