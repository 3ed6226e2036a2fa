/*
 * Shows the room search results for one room type inside a tab. showSearch builds the adapter and
 * a RoomSearchLoader for the given request type and room type, and runSearch then opens a waiting
 * dialog and starts the search. Results come back as message 40330003, which closes the dialog,
 * replaces the list contents and reports empty and has-more to the list. Message 40330006 reruns
 * the search on the existing loader as a plain room search.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.RoomResultListFragment;
import search.adapter.RoomSearchAdapter;
import search.data.RoomSearchLoader;
import search.model.SearchRequest;

public class RoomResultListPresenter extends Presenter<RoomResultListFragment> implements OnRefreshListener {

    private PtrWithListView resultList;

    private final View emptyView;

    private RoomSearchAdapter adapter;

    private int searchType;

    private RoomSearchLoader roomSearch;

    /**
     * No adapter is created here; the list has none until showSearch runs.
     */
    public RoomResultListPresenter(RoomResultListFragment view) {
        super(view);
        resultList = (PtrWithListView) findView(R.id.search_result_list);
        resultList.setOnRefreshListener(this);
        emptyView = findView(R.id.search_empty_view);

        // 暂时禁用PtrListView的空白提示功能，单独处理
        resultList.setEmptyViewEnabled(false);
    }

    /**
     * Must run before any message or refresh callback is handled, because adapter and roomSearch
     * are only assigned here. searchParam must be non-null, since getType is read before runSearch
     * does its own null check.
     */
    public void showSearch(SearchRequest searchParam, int roomType) {
        searchType = roomType;

        adapter = new RoomSearchAdapter(getContext(), searchType);
        resultList.getListView().setAdapter(adapter);
        resultList.getListView().setOnItemClickListener(adapter);
        roomSearch = RoomSearchLoader.create(searchParam.getType(), searchType);
        runSearch(searchParam);
    }

    private void runSearch(SearchRequest searchParam) {
        if (searchParam != null) {
            getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15000);

            adapter.setSearchParam(searchParam);
            // The loader's type is reset from the request on every run, so a request retyped by
            // onRoomSearchRequest reaches the existing loader without building a new one.
            roomSearch.setSearchType(searchParam.getType());
            roomSearch.search(searchParam.getKeyword(), searchParam.getSubtitle());
        }
    }

    private void refreshList() {
        adapter.getItems().clear();
        adapter.getItems().addAll(roomSearch.getResults());
        adapter.notifyDataSetChanged();

        // No 40330010 broadcast is sent here, unlike the friend and group lists; for rooms,
        // RoomResultTabPresenter sends it from the same 40330003 message.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder
                .add(40330003, message -> onRoomResult(message))
                .add(40330006, message -> onRoomSearchRequest(message))
                .getPairs();
    }

    private void onRoomResult(Message message) {
        getContainer().dismissWaitingDialog();
        refreshList();
        resultList.onRefreshComplete(adapter.isEmpty(), roomSearch.hasMore());
    }

    /**
     * Changes the shared request object in place (label mode off, type 2, subtitle ""), then
     * searches with the loader that showSearch already built.
     */
    private void onRoomSearchRequest(Message message) {
        SearchRequest searchRequest = (SearchRequest) message.obj;
        searchRequest.setEnabled(false);
        searchRequest.setType(2);
        searchRequest.setSubtitle("");
        runSearch(searchRequest);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Both callbacks return while a load is already running; refresh calls load(true, true)
        // and load-more calls load(false, false).
        if (roomSearch.isLoading()) {
            return;
        }
        roomSearch.load(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        if (roomSearch.isLoading()) {
            return;
        }
        roomSearch.load(false, false);
    }

}
