package search.manager;

import api.net.ApiResult;
import api.net.SearchApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import search.model.SearchResultSet;

/** Runs the search across users, rooms and groups and keeps the last results; posts 40330001 with whether it succeeded (obj). */
public class SearchResultManager {

    private static final SearchResultManager instance = new SearchResultManager();

    private SearchResultSet results;

    public static SearchResultManager getInstance() {
        return instance;
    }

    /** Searches the keyword; order is sent as the search type. */
    public void search(String keyword, int order) {
        SearchApi.searchAll(order, keyword, 0, this::onLoaded);
    }

    private void onLoaded(ApiResult<SearchResultSet> result) {
        if (result.isSuccess()) {
            results = result.getData();
        }
        MessageProxy.sendMessage(40330001, result.isSuccess());
    }

    public SearchResultSet getResults() {
        return results;
    }
}
