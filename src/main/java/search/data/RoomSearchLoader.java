package search.data;

import api.net.ApiResult;
import api.net.SearchApi;

import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import search.model.PagedResult;

/**
 * Pages through the rooms found for a keyword, 24 at a time, for one tab (room type 1 the rooms
 * that are open now, 0 all rooms). Each page posts 40330003 with a RoomSearchEvent.
 */
public class RoomSearchLoader {

    /** The outcome of one page: the tab, whether it succeeded and found nothing, and whether the keyword was a room id. */
    public static class RoomSearchEvent {
        private final int tabIndex;
        private final boolean succeeded;
        private final boolean empty;
        private final boolean singleTab;

        RoomSearchEvent(int tabIndex, boolean succeeded, boolean empty, boolean singleTab) {
            this.tabIndex = tabIndex;
            this.succeeded = succeeded;
            this.empty = empty;
            this.singleTab = singleTab;
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public boolean isEmpty() {
            return empty;
        }

        public boolean isSingleTab() {
            return singleTab;
        }
    }

    private int searchType;
    private final int roomType;
    private String keyword = "";
    private String label = "";
    private String cursor = "0";
    private boolean hasMore;
    private boolean loading;
    private final List<RoomInfo> results = new ArrayList<>();

    private RoomSearchLoader(int searchType, int roomType) {
        this.searchType = searchType;
        this.roomType = roomType;
    }

    public static RoomSearchLoader create(int searchType, int roomType) {
        return new RoomSearchLoader(searchType, roomType);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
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
        SearchApi.searchRooms(searchType, keyword, label, cursor, roomType, result -> onLoaded(result, refresh || clear));
    }

    private synchronized void onLoaded(ApiResult<PagedResult<RoomInfo>> result, boolean clear) {
        loading = false;
        boolean singleTab = false;
        if (result.isSuccess() && result.getData() != null) {
            if (clear) {
                results.clear();
            }
            results.addAll(result.getData().getItems());
            hasMore = !result.isFinished();
            cursor = String.valueOf(result.getExtra());
            // The result status holds the reply's is_id: 1 when the keyword was a room id.
            singleTab = result.getData().isSucceeded();
        }
        MessageProxy.sendMessage(40330003, new RoomSearchEvent(roomType, result.isSuccess(), results.isEmpty(), singleTab));
    }

    public synchronized List<RoomInfo> getResults() {
        return new ArrayList<>(results);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }
}
