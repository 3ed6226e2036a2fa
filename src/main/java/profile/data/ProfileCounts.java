/*
 * Mutable holder for a profile's fan, follow, visit, praise and gift totals. Every count starts at
 * 0 until its setter is called. Follow count can be set but has no getter here.
 */
package profile.data;

public class ProfileCounts {
    private int fanCount;
    private int followCount;
    private int visitCount;
    private int praiseCount;
    private int giftCount;

    public int getFanCount() {
        return fanCount;
    }

    public void setFanCount(int fanCount) {
        this.fanCount = fanCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }
}
