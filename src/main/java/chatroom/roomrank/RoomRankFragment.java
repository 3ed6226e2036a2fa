/*
 * Shows one room ranking list for a given rank type and period, reading its items from a loader
 * that RoomRankManager hands out: rank type 1 uses the consume loader, and any other value uses
 * the like loader. onCreateView builds the list and registers the fragment with the manager. It
 * then draws whatever the loader already holds and starts a load, and onLoadComplete redraws on
 * the UI thread. updateList splits the loader's items so the first three fill the header widget
 * and the rest fill the list adapter. Pull-to-refresh and message 40120248 both call loadData, and
 * load-more asks for more until a load reports the end of the list.
 */
package chatroom.roomrank;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chatroom.roomrank.adapter.RoomRankListAdapter;
import chatroom.roomrank.adapter2.RoomRankTypeAdapter;
import chatroom.roomrank.loader.RoomRankPageLoader;
import chatroom.roomrank.manager.RoomRankManager;
import chatroom.roomrank.model.RoomRankEntry;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

public class RoomRankFragment extends BaseFragment implements RoomRankPageLoader.RoomRankPageListener, OnRefreshListener, FrameworkUI.Refreshable {
    private int rankType;
    private int periodType;
    private RoomRankPageLoader rankData;
    private PtrWithListView ptrListView;
    private RoomRankListAdapter adapter;
    private RoomRankTypeAdapter rankHeader;
    /**
     * When false, updateList draws an empty list instead of the loader's items. updateEmptyState
     * sets it from the cancel flag of each finished load.
     */
    private boolean showData = true;
    /**
     * Ids handed to registerMessages. 40120248 is the id that RoomRankOrderUI.finish sends, and
     * onHandleMessage reloads when it arrives.
     */
    private int[] messageIds = new int[]{
            40120248
    };
    /**
     * Set from endList of each finished load. While it is true, onLoadMore requests nothing.
     */
    private boolean noMore;

    /**
     * The arguments go through the Bundle so they survive fragment re-creation, and onCreate reads
     * them back under the same keys.
     */
    public static RoomRankFragment newInstance(int rankType, int periodType) {
        Bundle args = new Bundle();
        args.putInt("extra_room_rank_type", rankType);
        args.putInt("extra_room_rank_period_type", periodType);
        RoomRankFragment fragment = new RoomRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        periodType = getArguments().getInt("extra_room_rank_period_type");
        rankType = getArguments().getInt("extra_room_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        ViewGroup roomRankHeader = (ViewGroup) inflater.inflate(R.layout.custom_rank_header, null);
        rankHeader = new RoomRankTypeAdapter(getActivity());
        rankHeader.setRoomRankType(rankType);
        roomRankHeader.addView(rankHeader, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ptrListView = (PtrWithListView) rootView.findViewById(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);
        ptrListView.getListView().addHeaderView(roomRankHeader);
        if (rankType == 1) {
            rankData = RoomRankManager.getConsumeLoader(periodType);
        } else {
            rankData = RoomRankManager.getLikeLoader(periodType);
        }
        adapter = new RoomRankListAdapter(getActivity(), new ArrayList<>());
        ptrListView.getListView().setAdapter(adapter);

        // The key packs both types: rank type 2 and period 3 give 23. onDestroyView must
        // unregister with the same sum, and the key stays distinct only while periodType is 0 to
        // 9.
        RoomRankManager.registerListener(this, rankType * 10 + periodType);
        // The loading view shows first, then updateList draws any items the loader already holds
        // before the network load returns.
        ptrListView.showLoadingView();
        updateList(false);
        loadData();
        registerMessages(messageIds);
        return rootView;
    }

    private void updateList(boolean progressCancel) {
        List<RoomRankEntry> items = showData ? rankData.getItems() : new ArrayList<>();
        // the first three entries go to the header, the rest to the list
        ArrayList<RoomRankEntry> headerList = new ArrayList<>(items.size() > 3 ? items.subList(0, 3) : items);
        rankHeader.bindData(headerList);
        adapter.getItems().clear();
        if (items.size() > 3) {
            adapter.getItems().addAll(items.subList(3, items.size()));
        }
        adapter.notifyDataSetChanged();
        // The first flag tells the list to show its empty view, and the second tells it whether
        // the loader has finished.
        boolean done = rankData.isLoaded();
        if (items.isEmpty()) {
            ptrListView.onRefreshComplete(true, done);
        } else {
            ptrListView.onRefreshComplete(false, done);
        }
    }

    private void loadData() {
        // With no network nothing loads, but the refresh indicator still has to stop. Posting runs
        // refreshComplete after the current call returns.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(this::refreshComplete);
            return;
        }
        // A load already in flight reports through onLoadComplete, so no second load starts and
        // only the indicator is settled.
        if (!rankData.isLoading()) {
            rankData.startLoad(true, true);
        } else {
            getHandler().post(this::refreshComplete);
        }
    }

    private void refreshComplete() {
        ptrListView.onRefreshComplete(rankData.getItems().isEmpty(), rankData.isLoaded());
    }

    private void loadMore() {
        // Reached only through onLoadMore while noMore is false, and passes a different flag pair
        // from loadData's (true, true).
        rankData.startLoad(false, false);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        if (msg.what == 40120248) {
            loadData();
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the key used at registration in onCreateView.
        RoomRankManager.unregisterListener(rankType * 10 + periodType);
    }

    @Override
    public void onLoadComplete(boolean cancel, boolean endList, int rsp, List<RoomRankEntry> data) {
        // noMore is set on the calling thread, while the views are updated through
        // Dispatcher.runOnUiThread so they change only on the UI thread.
        setNoMore(endList);
        Dispatcher.runOnUiThread(() -> updateEmptyState(cancel));
    }

    /**
     * Picks the empty-list text from the flag: true shows the please-wait text, and false shows
     * the generic no-data tip. The same flag is stored in showData before the list is redrawn.
     */
    private void updateEmptyState(boolean showPleaseWait) {
        if (showPleaseWait) {
            ptrListView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
        } else {
            ptrListView.setEmptyText(R.string.ptr_no_data_tips);
        }
        showData = showPleaseWait;
        updateList(true);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (!noMore) {
            loadMore();
        }
    }

    @Override
    public void refresh() {
        // Scrolls back to the top only when there is something to scroll. ptrListView is null
        // until onCreateView has run.
        if (ptrListView != null && !ptrListView.getListView().getAdapter().isEmpty()) {
            ptrListView.getListView().setSelection(0);
        }
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }
}
