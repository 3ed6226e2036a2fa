/*
 * Holds the fields of one application record. Only the id of the applied-to side has a getter, and
 * toString prints every field for logging.
 */
package call.session;

public class ApplyRecord {
    private int applyId;
    private int beApplyId;
    private long reachTime;//接收时间
    private String fileName;
    private String webPath;
    private int applyState;
    private int attachType;
    private String localPath;//附件路径
    private int readState;
    private int applyType;
    private String remark;


    /**
     * This is the only field readable from outside. The others appear only in toString.
     */
    public int getBeApplyId() {
        return beApplyId;
    }

    @Override
    public String toString() {
        // Fields are joined with labels in declaration order. Null strings print as "null".
        return ApplyRecord.class.getSimpleName() +
                ",ApplyId=" + applyId +
                ", mBeApplyId = " + beApplyId +
                ", mReachTime = " + reachTime +
                ", mFileName = " + fileName +
                ", mWebPath = " + webPath +
                ", mApplyState = " + applyState +
                ", mAttachType = " + attachType +
                ", mLocalPath = " + localPath +
                ", mReadState = " + readState +
                ", mApplyType = " + applyType +
                ", mRemark = " + remark;
    }
}
