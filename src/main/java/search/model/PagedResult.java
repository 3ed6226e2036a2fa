/*
 * Holds one page of search results with its paging state: callers fill the live list from getItems
 * and set the page, cursor, last id, status and more-flag. isSucceeded is true only when status is
 * 1, and isEmptyResult looks at the item list alone.
 */
package search.model;

import java.util.ArrayList;
import java.util.List;

public class PagedResult<T> {

    /**
     * Final and created here, so getItems never returns null; callers add to it in place.
     */
    private final List<T> items = new ArrayList<>();

    private int page;

    private String cursor = "0";

    private String lastId = "";

    private int status;

    private boolean hasMore;

    public PagedResult() {
    }

    public PagedResult(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEmptyResult() {
        return items.isEmpty();
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public boolean isSucceeded() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
