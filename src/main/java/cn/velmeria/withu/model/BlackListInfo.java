package cn.velmeria.withu.model;

/**
 * One page of the accompany blacklist; the latest user id is the cursor for the next page (0
 * when there is none).
 */
public class BlackListInfo {
    private int latedtUserId;

    public BlackListInfo(int latedtUserId) {
        this.latedtUserId = latedtUserId;
    }

    public int getLatedtUserId() {
        return latedtUserId;
    }
}
