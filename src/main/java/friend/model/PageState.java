/*
 * Tracks paging progress for a fetch: page size, total count, current offset and the last update
 * time. pageSize has a setter but no getter, and no method here advances offset, so callers move
 * it themselves.
 */
package friend.model;

/**
 * 拉取状态信息
 */

public class PageState {
    int pageSize;
    int total;
    int offset;
    long lastUpdated;//上次更新时间

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
