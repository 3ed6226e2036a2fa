package common.model;

/**
 * What a report is about: the report type, the room (id and name), its owner, the user reported,
 * and the source (a screenshot path) and its type. Travels as an intent extra.
 */
public class ReportInfo implements java.io.Serializable {
    public int reportType;
    public long reportId;
    public String reportContent;
    private int ownerId;
    public int targetUserId;
    public String reportSource;
    public int reportSourceType;

    public ReportInfo(int reportType) {
        this.reportType = reportType;
    }

    public ReportInfo setRoomId(long reportId) {
        this.reportId = reportId;
        return this;
    }

    public ReportInfo setRoomName(String reportContent) {
        this.reportContent = reportContent;
        return this;
    }

    public ReportInfo setOwnerId(int ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public ReportInfo setTargetUserId(int targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }

    public ReportInfo setUserId(int targetUserId) {
        this.targetUserId = targetUserId;
        return this;
    }
}
