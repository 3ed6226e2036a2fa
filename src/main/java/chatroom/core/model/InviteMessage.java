package chatroom.core.model;

/**
 * A line of room news about a member: who, what happened (the type, e.g. 1 joined, 3 to 6
 * kicked or muted, 7 invited to speak, 12 owner joined), and the details that come with it.
 */
public class InviteMessage {
    private int userId;
    private String userName = "";
    private int type;
    private int role;
    private int joinType;
    private int targetId;
    private String targetName = "";
    private int operatorId;
    private int duration;
    private int cert;
    private String cstId = "";
    private int scene;
    private DynamicMessageBody messageBody;

    public InviteMessage() {
    }

    public InviteMessage(int userId, String userName, int type) {
        this.userId = userId;
        this.userName = userName == null ? "" : userName;
        this.type = type;
    }

    /** A news line about a member with a role (for kicks and mutes the role holds the duration). */
    public InviteMessage(int userId, String userName, int role, int type) {
        this(userId, userName, type);
        this.role = role;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName == null ? "" : targetName;
    }

    /** Who did it: the target's counterpart, here the member the news is about. */
    public int getOperatorId() {
        return operatorId != 0 ? operatorId : userId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCert() {
        return cert;
    }

    public void setCert(int cert) {
        this.cert = cert;
    }

    public String getCstId() {
        return cstId;
    }

    public void setCstId(String cstId) {
        this.cstId = cstId == null ? "" : cstId;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public DynamicMessageBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(DynamicMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    public void setDynamicMessage(DynamicMessageBody messageBody) {
        this.messageBody = messageBody;
    }
}
