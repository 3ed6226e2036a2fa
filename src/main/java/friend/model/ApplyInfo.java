/*
 * Holds one friend application as a mutable bean: who applied (user id and name), when it was sent
 * and answered, its type and status, several free-text fields, a read state, a web path and a file
 * name. Several accessor pairs are aliases over one field. getName and setName use userName,
 * getApplyState and setApplyState use status, and getReachTime, setReachTime and setTime all use
 * applyTime, so writing through one alias changes what the others return. String fields start as
 * empty strings, but the setters store whatever they are given, null included.
 */
package friend.model;

/**
 * 申请信息
 */
public class ApplyInfo {
    private long applyTime;//申请时间
    private long replyTime;//回复时间
    private int type;
    private int status;
    /**
     * ParsedApplyInfo overrides setExtra to parse this text as a JSON object, so in that subclass
     * the value must be JSON for its parsed fields to be filled.
     */
    private String remark = "";//申请备注
    private String extra = "";//json格式
    private String reason = "";//请求原因
    private String note = "";//备注
    private String signature = "";//签名

    private int userId;
    private String userName = "";
    private int readState;
    private String webPath = "";
    private String fileName = "";

    public ApplyInfo() {

    }

    /**
     * Sets only the user id; every other field keeps its default, empty strings for text and zero
     * for numbers.
     */
    public ApplyInfo(int userId) {
        this();
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * There is no separate name field: this reads userName, the same value getUserName returns.
     */
    public String getName() {
        return userName;
    }

    public void setName(String name) {
        this.userName = name;
    }

    /** The apply state is the status: 0 pending, then accepted or refused. */
    public int getApplyState() {
        return status;
    }

    /**
     * Writes status directly, so getStatus returns this value afterwards too.
     */
    public void setApplyState(int applyState) {
        this.status = applyState;
    }

    /** The time the application reached the user is its apply time. */
    public long getReachTime() {
        return applyTime;
    }

    public void setReachTime(long reachTime) {
        this.applyTime = reachTime;
    }

    /**
     * This is a third writer of applyTime, alongside setApplyTime and setReachTime; whichever is
     * called last wins.
     */
    public void setTime(long time) {
        this.applyTime = time;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getWebPath() {
        return webPath;
    }

    public void setWebPath(String webPath) {
        this.webPath = webPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
