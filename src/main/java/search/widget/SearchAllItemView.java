/*
 * Shows one section of a combined search results screen: a title, an inline list of result items,
 * and a "see more" row that opens the full result list. Callers pick one of the four show methods
 * by result type. Each one stores the result, sets the title, refreshes the see-more row from that
 * result, and installs a new adapter that also handles item clicks. The stored result is the state
 * shared with the see-more click, which turns its page and last id into a request for the full
 * list screen.
 */
package search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.base.model.Friend;

import com.torvedor.music.R;

import common.widget.WrapHeightListView;

import group.model.GroupInfo;

import search.SearchResultListUI;
import search.adapter.FriendResultAdapter;
import search.adapter.GroupSearchAdapter;
import search.adapter.RoomSearchAdapter;
import search.adapter.SearchUserAdapter;
import search.model.PagedResult;
import search.model.SearchRequest;

import renlalia.model.RenlaliaUserItem;

/***
 * 搜索列表item
 */
public class SearchAllItemView extends LinearLayout {
    private TextView titleView;
    private WrapHeightListView listView;

    private TextView seeMoreText;
    private View seeMoreView;

    /**
     * Raw type because it holds whichever typed result the last show call received. It is null
     * until then, which keeps the see-more row hidden.
     */
    private PagedResult searchResult;

    public SearchAllItemView(Context context) {
        super(context);
        initView(context);
    }

    public SearchAllItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchAllItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called from every constructor, so the child views exist before any show method runs.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_search_all_item, this);
        titleView = findViewById(R.id.title);
        listView = findViewById(R.id.list);
        seeMoreText = findViewById(R.id.see_more_text);
        seeMoreView = findViewById(R.id.see_more);
    }

    public void showUsers(PagedResult<RenlaliaUserItem> result) {
        searchResult = result;
        titleView.setText(R.string.search_title_user);
        updateSeeMore();

        // The adapter gets a request carrying the result's last id before it is attached, and the
        // list's item clicks go to that same adapter.
        SearchUserAdapter adapter = new SearchUserAdapter(getContext());
        SearchRequest searchRequest = new SearchRequest(result.getLastId());
        adapter.setSearchRequest(searchRequest);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        // The adapter's items are replaced rather than appended, so calling a show method again on
        // a reused view shows only the new result.
        adapter.getItems().clear();
        adapter.getItems().addAll(result.getItems());
        adapter.notifyDataSetChanged();
    }

    public void showRooms(PagedResult<RoomInfo> result) {
        searchResult = result;
        titleView.setText(R.string.search_title_room);
        updateSeeMore();

        // Same flow as showUsers, except that the room adapter takes an extra constructor argument
        // of 0 and receives the request through setSearchParam.
        RoomSearchAdapter adapter = new RoomSearchAdapter(getContext(), 0);
        SearchRequest searchRequest = new SearchRequest(result.getLastId());
        adapter.setSearchParam(searchRequest);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        adapter.getItems().clear();
        adapter.getItems().addAll(result.getItems());
        adapter.notifyDataSetChanged();
    }

    public void showGroups(PagedResult<GroupInfo> result) {
        searchResult = result;
        titleView.setText(R.string.search_title_group);
        updateSeeMore();

        GroupSearchAdapter adapter = new GroupSearchAdapter(getContext());
        SearchRequest searchRequest = new SearchRequest(result.getLastId());
        adapter.setSearchParam(searchRequest);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        adapter.getItems().clear();
        adapter.getItems().addAll(result.getItems());
        adapter.notifyDataSetChanged();
    }

    public void showFriends(PagedResult<Friend> result) {
        searchResult = result;
        titleView.setText(R.string.search_title_friend);
        updateSeeMore();

        FriendResultAdapter adapter = new FriendResultAdapter(getContext());
        // The friend adapter takes the last id directly instead of a request object; searchResult
        // is the same object as result, since it was just assigned.
        adapter.setLastId(searchResult.getLastId());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        adapter.getItems().clear();
        adapter.getItems().addAll(result.getItems());
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run after searchResult is set. The click listener is set again each time the row is
     * shown, replacing any earlier one.
     */
    private void updateSeeMore() {
        if (searchResult == null || !searchResult.isHasMore()) {
            seeMoreView.setVisibility(GONE);
        } else {
            seeMoreView.setVisibility(VISIBLE);
            seeMoreView.setOnClickListener(this::onSeeMoreClick);
        }
    }

    private void onSeeMoreClick(View view) {
        openSearchResult();
    }

    private void openSearchResult() {
        if (searchResult != null) {
            int page;
            // Pages 2, 3 and -1 pass through unchanged, and any other value, such as 0 or 5,
            // becomes 1. Placing the default before case -1 does not stop -1 from matching its own
            // case.
            switch (searchResult.getPage()) {
                case 2:
                    page = 2;
                    break;
                case 3:
                    page = 3;
                    break;

                default:
                    page = 1;
                    break;

                case -1:
                    page = -1;
                    break;
            }
            SearchRequest searchRequest = new SearchRequest(page, searchResult.getLastId());
            // The force-reload flag is copied from the result's success flag.
            searchRequest.setForceReload(searchResult.isSucceeded());
            SearchResultListUI.start(getContext(), searchRequest);
        }
    }
}
