/*
 * Holds one invited user's progress: order, rank, score, update time, remark and a list of codes.
 * It is filled either through setters or by merging another instance for the same user. Its owning
 * item reads the codes and adjusts rank and score when ranks are synced.
 */
package invitation.model;

import invitation.manager.GroupManager;

import java.util.List;

public class InvitationInfo {
    private int orderId;
    private int userId;
    private int rank;
    private int score;
    private String remark;
    private long updateTime;
    private List<GroupManager> codes;

    public InvitationInfo(){}

    public InvitationInfo(int userId){
        this.userId=userId;
    }

    public void mergeFrom(InvitationInfo info) {
        // Merges only when user ids match. A nonzero orderId is kept: current 3 with incoming 7
        // stays 3, while current 0 takes 7. Rank, score, time and codes are overwritten, remark is
        // left untouched, and codes takes the incoming list reference.
        if (info.getUserId() == userId) {
            orderId = orderId == 0 ? info.getOrderId() : orderId;
            rank = info.getRank();
            score = info.getScore();
            userId = info.getUserId();
            updateTime = info.getUpdateTime();
            codes = info.getCodes();
        }
    }

    public List<GroupManager> getCodes() {
        return codes;
    }

    public void setCodes(List<GroupManager> codes) {
        this.codes = codes;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
