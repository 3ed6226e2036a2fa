package chatroom.core.model;


public class InviteMessage {

    private int p3;
    private int p2;
    private String p1;
    private int p0;
    private int joinType;
    private int targetId;
    private String targetName;
    private DynamicMessageBody messageBody;
    private int duration;
    private DynamicMessageBody dynamicMessage;
    private int role;
    private int cert;
    private String cstId;
    private int scene;
    private int operatorId;
    private int type;
    private int userId;
    private String userName;

    public InviteMessage() {
    }

    public InviteMessage(int p0, String p1, int p2) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
    }

    public InviteMessage(int userId, String userName, int role, int p3) {
        this.userId = userId;
        this.userName = userName;
        this.role = role;
        this.p3 = p3;
    }

    public int getJoinType() {
        return joinType;
    }

    public DynamicMessageBody getMessageBody() {
        return messageBody;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setCert(int value) {
        this.cert = value;
    }

    public void setCstId(String value) {
        this.cstId = value;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    public void setDynamicMessage(DynamicMessageBody value) {
        this.dynamicMessage = value;
    }

    public void setJoinType(int value) {
        this.joinType = value;
    }

    public void setMessageBody(DynamicMessageBody value) {
        this.messageBody = value;
    }

    public void setRole(int value) {
        this.role = value;
    }

    public void setScene(int value) {
        this.scene = value;
    }

    public void setTargetId(int value) {
        this.targetId = value;
    }

    public void setTargetName(String value) {
        this.targetName = value;
    }

}
