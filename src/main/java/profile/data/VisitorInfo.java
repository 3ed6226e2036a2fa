/*
 * Visitor record keyed by user id and peer id with a visit time given at construction. Visit
 * count, name and update time are filled in by setters and default to 0, null and 0. toString
 * reports only the constructor fields. User id is stored but has no getter here.
 */
package profile.data;

public class VisitorInfo {
    private int userId;
    private int peerId;
    private long visitTime;
    private int visitCount;
    private String visitorName;
    private long updateTime;

    public VisitorInfo(int userId, int peerId, long visitTime) {
        this.userId = userId;
        this.peerId = peerId;
        this.visitTime = visitTime;
    }

    public int getPeerId() {
        return peerId;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "VisitorInfo{" +
                "mUserId=" + userId +
                ", mPeerId=" + peerId +
                ", mVisitDT='" + visitTime + '\'' +
                '}';
    }
}
