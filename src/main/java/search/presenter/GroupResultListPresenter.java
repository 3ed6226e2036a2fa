/*
 * Runs a group search and shows its results with pull-to-refresh and load-more. showSearch opens a
 * waiting dialog, hands the request to the adapter and creates a fresh GroupSearchLoader for the
 * request type. The loader's results come back as message 40330004, which closes the dialog,
 * copies the results into the adapter and reports empty and has-more to the list. Message 40330006
 * turns an incoming request into a plain group search before running it.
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

import search.GroupResultListFragment;
import search.adapter.GroupSearchAdapter;
import search.data.GroupSearchLoader;
import search.model.SearchRequest;

public class GroupResultListPresenter extends Presenter<GroupResultListFragment> implements OnRefreshListener {

    private PtrWithListView resultList;

    private final View emptyView;

    private GroupSearchAdapter adapter;

    private GroupSearchLoader groupSearch;

    public GroupResultListPresenter(GroupResultListFragment view) {
        super(view);

        resultList = (PtrWithListView) findView(R.id.search_result_list);

        adapter = new GroupSearchAdapter(getContext());
        resultList.getListView().setAdapter(adapter);
        resultList.getListView().setOnItemClickListener(adapter);
        // This presenter receives both the pull-to-refresh and the load-more callbacks.
        resultList.setOnRefreshListener(this);

        emptyView = findView(R.id.search_empty_view);

        // 暂时禁用PtrListView的空白提示功能，单独处理
        resultList.setEmptyViewEnabled(false);
    }

    /**
     * A null request is ignored. Each call replaces groupSearch, so later refresh and load-more
     * calls act on the latest search only.
     */
    public void showSearch(SearchRequest searchParam) {
        if (searchParam != null) {
            getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15000);

            adapter.setSearchParam(searchParam);

            groupSearch = GroupSearchLoader.create(searchParam.getType());
            groupSearch.search(searchParam.getKeyword(), searchParam.getSubtitle());
        }
    }

    private void refreshList() {
        // The adapter's contents are replaced by whatever getResults returns; nothing is appended
        // here.
        adapter.getItems().clear();
        adapter.getItems().addAll(groupSearch.getResults());
        adapter.notifyDataSetChanged();

        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }
        // Reports emptiness with 3 as the first argument, after the empty view has been switched.
        MessageProxy.sendMessage(40330010, 3, adapter.isEmpty());
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder
                .add(40330004, message -> onGroupResult(message))
                .add(40330006, message -> onGroupSearchRequest(message))
                .getPairs();
    }

    private void onGroupResult(Message message) {
        getContainer().dismissWaitingDialog();
        refreshList();
        resultList.onRefreshComplete(adapter.isEmpty(), groupSearch.hasMore());
    }

    /**
     * Changes the request object carried by the message itself: label mode off, type 3, subtitle
     * cleared. Any other holder of the same object sees these values.
     */
    private void onGroupSearchRequest(Message message) {
        SearchRequest searchRequest = (SearchRequest) message.obj;
        searchRequest.setEnabled(false);
        searchRequest.setType(3);
        searchRequest.setSubtitle("");
        showSearch(searchRequest);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Both callbacks need a prior showSearch, since groupSearch is null until then, and both
        // do nothing while a load is already running. Refresh calls load(true, true) and load-more
        // calls load(false, false).
        if (groupSearch.isLoading()) {
            return;
        }
        groupSearch.load(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        if (groupSearch.isLoading()) {
            return;
        }
        groupSearch.load(false, false);
    }

}
