/*
 * Shows a room's contribution ranking with pull-to-refresh, for the room id stored in the fragment
 * arguments. RoomRankLoader fetches the list, and its callback is passed to the UI thread.
 * showTopItems splits each result: the first three entries go to a header board above the list and
 * the rest fill the list adapter. Before any result arrives, the empty adapter list is shown, and
 * a refresh skips loading when the network check fails or a load is still running.
 */
package chatroom.roomrank;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import chatroom.roomrank.model.RoomContributionInfo;
import chatroom.roomrank.adapter.RoomRankCardAdapter;
import chatroom.roomrank.adapter2.RoomRankTopAdapter;
import chatroom.roomrank.loader.RoomRankLoader;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间贡献榜
 */
public class RoomContributionFragment extends UIFragment implements RoomRankLoader.RoomRankLoadListener, OnRefreshListener {

    private PtrWithListView    listView;
    private RoomRankCardAdapter adapter;
    private RoomRankTopAdapter  headerView;
    private RoomRankLoader      loader;

    /**
     * The int id is stored as a long; initData reads it back with getLong and casts it to int.
     * Building the fragment here is required because initData reads these arguments.
     */
    public static RoomContributionFragment newInstance(int roomId) {
        Bundle args = new Bundle();
        args.putLong("extra_room_id", roomId);
        RoomContributionFragment fragment = new RoomContributionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    @Override
    protected Presenter providePresenter() {
        return new RoomContributionPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
        initData();
    }

    private void initListView() {
        ViewGroup topBoard = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_rank_header, null);

        headerView = new RoomRankTopAdapter(getContext());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        topBoard.addView(headerView, -1, -2);

        listView = (PtrWithListView) $(R.id.ptr_listview);
        listView.setOnRefreshListener(this);
        // The header is added in initListView, before initData sets the adapter, which older
        // ListView versions require.
        listView.getListView().addHeaderView(topBoard);
        listView.setLoadMoreEnabled(false);
        listView.setPageSize(10);
    }

    private void initData() {
        adapter = new RoomRankCardAdapter(getContext(), new ArrayList<RoomContributionInfo>());
        listView.getListView().setAdapter(adapter);

        loader = new RoomRankLoader((int) getArguments().getLong("extra_room_id", 0), this);

        // Clears the header and list before the first result arrives.
        showTopItems(adapter.getItems());
        requestData();
        listView.showLoadingView();
    }

    private void requestData() {
        // No load starts when the network check returns true or a load is already running; the
        // refresh is then closed on a later handler turn instead.
        if (!showNetworkUnavailableIfNeed() && !loader.isLoading()) {
            loader.startLoad(true, true);
        } else {
            getHandler().post(this::onRefreshFinished);
        }
    }

    private void onRefreshFinished() {
        listView.onRefreshComplete(adapter.isEmpty());
    }

    private void showTopItems(List<RoomContributionInfo> items) {
        // Works on a copy, so the passed list is left unchanged. For example, 5 items give 3 in
        // the header and 2 in the list, and 2 items give 2 in the header and an empty list.
        List<RoomContributionInfo> headerItems = new ArrayList<>(3);
        List<RoomContributionInfo> restItems = new ArrayList<>(items);

        int count = 3;
        int i = 0;
        while (i < count && restItems.size() > 0) {
            headerItems.add(restItems.get(0));
            restItems.remove(0);
            i += 1;
        }
        headerView.bindData(headerItems);

        adapter.getItems().clear();
        adapter.getItems().addAll(restItems);
        adapter.notifyDataSetChanged();

        listView.onRefreshComplete(items.isEmpty());
    }

    @Override
    public void onLoadComplete(boolean success, boolean isRefresh, List<RoomContributionInfo> list) {
        // The loader may call back off the main thread; all view work happens in showResult on the
        // UI thread.
        Dispatcher.runOnUiThread(() -> showResult(success, list, isRefresh));
    }

    /**
     * The empty-state text depends on success; an empty successful result shows the no-data
     * message.
     */
    private void showResult(boolean success, List list, boolean isRefresh) {
        if (success) {
            listView.setEmptyText(R.string.chat_room_contribution_no_data);
        } else {
            listView.setEmptyText(R.string.ptr_no_data_tips);
        }
        showTopItems(list);

        listView.onRefreshComplete(list.isEmpty(), isRefresh);
        dismissWaitingDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_ptr_list_view_wrapper;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        requestData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Reached only if load-more is enabled, since initListView turns it off.
        loader.startLoad(false, true);
    }
}
