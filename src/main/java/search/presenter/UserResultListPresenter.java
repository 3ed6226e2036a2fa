/*
 * Shows a pull-to-refresh list of user search results, backed by a UserSearchResults source chosen
 * by the request type. showQuery creates the source and opens a waiting dialog. Message 40330002
 * ends the wait and copies the source's results into the adapter, and message 40330006 runs the
 * query again as a plain keyword search. After each refresh the presenter broadcasts message
 * 40330010 with whether the list is empty. Pull and load-more gestures are ignored while the
 * source is still loading.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.UserResultListFragment;
import search.manager.UserSearchResults;
import search.adapter.SearchUserAdapter;
import search.model.SearchRequest;

/**
 * 搜索用户结果Presenter
 */

public class UserResultListPresenter extends Presenter<UserResultListFragment> implements OnRefreshListener {

    private PtrWithListView listView = findView(R.id.search_result_list);

    private final View emptyView = findView(R.id.search_empty_view);

    private SearchUserAdapter adapter;
    private UserSearchResults resultSource;

    public UserResultListPresenter(UserResultListFragment container) {
        super(container);
        adapter = new SearchUserAdapter(getContext());
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(adapter);
        listView.setOnRefreshListener(this);
        // refreshList switches its own empty view, so the list's built-in one is turned off.
        listView.setEmptyViewEnabled(false);
    }

    public void showQuery(SearchRequest query) {
        if (query != null) {
            //等待对话框
            getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15000);
            adapter.setSearchRequest(query);
            // resultSource is set only here, so refreshList and the gesture handlers depend on an
            // earlier showQuery call with a non-null request.
            resultSource = UserSearchResults.forType(query.getType());
            resultSource.setQuery(query.getKeyword(), query.getSubtitle());
        }
    }

    public void refreshList() {
        // The adapter is fully replaced each time with everything the source holds.
        adapter.getItems().clear();
        adapter.getItems().addAll(resultSource.getResults());
        adapter.notifyDataSetChanged();

        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // The flag is sent as the message object, and SearchResultListPresenter reads it to hide
        // or show its section title.
        MessageProxy.sendMessage(40330010, 1, Boolean.valueOf(adapter.isEmpty()));
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder m) {
        return m.add(40330002, this::onSearchLoaded)
                .add(40330006, this::onQueryRetry).getPairs();
    }

    private void onSearchLoaded(Message message) {
        getContainer().dismissWaitingDialog();
        refreshList();
        // Tells the list the refresh has ended, passing whether it is empty and whether the source
        // reports more pages.
        listView.onRefreshComplete(adapter.isEmpty(), resultSource.hasMore());
    }

    private void onQueryRetry(Message message) {
        SearchRequest query = (SearchRequest) message.obj;
        // Turns the request into a plain type-1 search on the new keyword by turning off enabled
        // and clearing the subtitle. This is the same object that SearchResultListPresenter holds
        // and sent.
        query.setEnabled(false);
        query.setType(1);
        query.setSubtitle("");
        showQuery(query);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // The guard keeps a second load from starting while one is still running.
        if (resultSource.isLoading()) return;
        resultSource.loadPage(true, true);

    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        if (resultSource.isLoading()) return;
        resultSource.loadPage(false, false);

    }
}
