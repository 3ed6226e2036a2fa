/*
 * Describes one call record with mutable fields, a copy constructor and ordering by call duration.
 * compareTo delegates to compareCallTime, so sorting CallLog objects orders them by callTime,
 * shortest first. Records with equal durations compare as equal whatever their other fields.
 */
package call.session;

/**
 * Description：通话记录
 */
public class CallLog implements Comparable {
    /**
     * 通话流水id
     */
    private int callId;
    /**
     * 通话用户电话
     */
    private String phoneNumber;
    /**
     * 通话类型
     */
    private int callType = 0;
    /**
     * 通话时长
     */
    private int callTime = 0;
    /**
     * 电话记录结束原因
     */
    private int endReason = 0;
    /**
     * 电话记录状态
     */
    private int callState = 1;
    /**
     * 时间戳
     */
    private long timestamp = 0;
    private int flag = 0;

    @Override
    public int compareTo(Object value) {
        return compareCallTime((CallLog) value);
    }


    public CallLog() {

    }

    /**
     * A null source leaves the defaults in place: callState 1 and zero for the other numbers.
     */
    public CallLog(CallLog call) {
        if (call == null) return;
        callId = call.getCallId();
        phoneNumber = call.getPhoneNumber();
        callType = call.getCallType();
        callTime = call.getCallTime();
        endReason = call.getEndReason();
        callState = call.getCallState();
        timestamp = call.getTimestamp();
        flag = call.getFlag();
    }

    @Override
    public String toString() {
        // timestamp and flag are left out of this text.
        return "CallLog = [" + callId + ", " + phoneNumber + ", " + callType + ", " + callTime + ", " + endReason + ", " + callState + "]";
    }


    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallTime() {
        return callTime;
    }

    public void setCallTime(int callTime) {
        this.callTime = callTime;
    }

    public int getEndReason() {
        return endReason;
    }

    public void setEndReason(int endReason) {
        this.endReason = endReason;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCallState() {
        return callState;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    /**
     * 比较时间
     */
    public int compareCallTime(CallLog call) {
        // The fields are compared explicitly, so the result is only -1, 0 or 1. For example, 30
        // against 45 gives -1, and 45 against 45 gives 0.
        int result = 0;
        if (this.callTime > call.callTime) {
            result = 1;
        } else if (this.callTime < call.callTime) {
            result = -1;
        }
        return result;
    }
}
