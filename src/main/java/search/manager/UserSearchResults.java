/*
 * Pages through the user results of one search type. setQuery stores a null-safe keyword and label
 * and calls loadPage(true, true); loadPage sends the stored cursor to SearchApi.searchUsers, and
 * onLoaded merges the page, saves the next cursor and whether more pages exist, then posts
 * 40330002 with 0 or -1. Readers call getResults after that message.
 */
package search.manager;

import api.net.ApiResult;
import api.net.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import renlalia.model.RenlaliaUserItem;

/** Pages through the users found for a keyword; each page posts 40330002. */
public class UserSearchResults {

    private final int searchType;
    private String keyword = "";
    private String label = "";
    /**
     * "0" asks for the first page; a successful reply sets it to String.valueOf its extra value,
     * so an extra of 20 gives "20".
     */
    private String cursor = "0";
    private boolean hasMore;
    private boolean loading;
    private final List<RenlaliaUserItem> results = new ArrayList<>();

    private UserSearchResults(int searchType) {
        this.searchType = searchType;
    }

    public static UserSearchResults forType(int searchType) {
        return new UserSearchResults(searchType);
    }

    /** Sets the keyword and label and loads the first page. */
    public void setQuery(String keyword, String label) {
        this.keyword = keyword == null ? "" : keyword;
        this.label = label == null ? "" : label;
        loadPage(true, true);
    }

    /** Loads the first page again (refresh) or the next one. */
    public void loadPage(boolean refresh, boolean clear) {
        if (refresh) {
            cursor = "0";
        }
        // Callers can check isLoading before asking for the next page; onLoaded clears the flag
        // whether the request succeeded or not.
        loading = true;
        SearchApi.searchUsers(searchType, keyword, label, cursor, result -> onLoaded(result, refresh || clear));
    }

    private synchronized void onLoaded(ApiResult<List<RenlaliaUserItem>> result, boolean clear) {
        loading = false;
        // Only a successful reply with data changes the list; hasMore stays true while the reply
        // says it is not finished.
        if (result.isSuccess() && result.getData() != null) {
            if (clear) {
                results.clear();
            }
            results.addAll(result.getData());
            hasMore = !result.isFinished();
            cursor = String.valueOf(result.getExtra());
        }
        // Posted on failure too, with -1, so a listener hears of every reply.
        MessageProxy.sendMessage(40330002, result.isSuccess() ? 0 : -1);
    }

    public synchronized List<RenlaliaUserItem> getResults() {
        return new ArrayList<>(results);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }
}
