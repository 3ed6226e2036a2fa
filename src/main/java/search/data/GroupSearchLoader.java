/*
 * Pages through the group results of one search type. search stores a null-safe keyword and label
 * and asks for the first page; load sends the stored cursor to SearchApi.searchGroups, and
 * onLoaded adds the page, keeps the next cursor and hasMore, then posts 40330004 with 0 on success
 * or -1 on failure. Callers read a copy through getResults after that message.
 */
package search.data;

import api.net.ApiResult;
import api.net.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import group.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/** Pages through the groups found for a keyword; each page posts 40330004. */
public class GroupSearchLoader {

    private final int searchType;
    private String keyword = "";
    private String label = "";
    /**
     * "0" asks for the first page; each successful reply replaces it with its extra value.
     */
    private String cursor = "0";
    private boolean hasMore;
    private boolean loading;
    private final List<GroupInfo> results = new ArrayList<>();

    private GroupSearchLoader(int searchType) {
        this.searchType = searchType;
    }

    public static GroupSearchLoader create(int searchType) {
        return new GroupSearchLoader(searchType);
    }

    public void search(String keyword, String label) {
        this.keyword = keyword == null ? "" : keyword;
        this.label = label == null ? "" : label;
        load(true, true);
    }

    /** Loads the first page again (refresh) or the next one. */
    public void load(boolean refresh, boolean clear) {
        if (refresh) {
            cursor = "0";
        }
        loading = true;
        // The callback gets refresh || clear, so a refresh always empties the list before its page
        // is added.
        SearchApi.searchGroups(searchType, keyword, label, cursor, result -> onLoaded(result, refresh || clear));
    }

    private synchronized void onLoaded(ApiResult<List<GroupInfo>> result, boolean clear) {
        loading = false;
        // A failed reply or one without data keeps the list, cursor and hasMore as they were, so
        // the next load asks for the same page; the message is still posted.
        if (result.isSuccess() && result.getData() != null) {
            if (clear) {
                results.clear();
            }
            results.addAll(result.getData());
            hasMore = !result.isFinished();
            cursor = String.valueOf(result.getExtra());
        }
        MessageProxy.sendMessage(40330004, result.isSuccess() ? 0 : -1);
    }

    public synchronized List<GroupInfo> getResults() {
        // A copy made under the lock, so callers can iterate while a later page is being added.
        return new ArrayList<>(results);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }
}
