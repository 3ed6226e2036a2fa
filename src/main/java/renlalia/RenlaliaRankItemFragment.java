/*
 * Shows one ranking list. onCreateView fetches the RenlaliaListTask for the rank type, registers
 * for its results, draws what it already holds and starts a load. Results reach onLoaded, which
 * switches to the UI thread and calls updateList. Pull-to-refresh, message 40160011 and load-more
 * all call startLoad on the same task. The listener is registered under the rank type and dropped
 * in onDestroyView.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import renlalia.adapter.RenlaliaRankAdapter;
import renlalia.manager.RenlaliaRankManager;
import renlalia.list.RenlaliaListTask;
import renlalia.model.RankItem;

/**
 * One ranking for rankType. The first three entries go to the header and the rest to the list.
 * Data comes from a RenlaliaListTask shared by rank type.
 */
public class RenlaliaRankItemFragment extends BaseFragment implements OnRefreshListener, FrameworkUI.Refreshable, RenlaliaListTask.OnLoadedListener {

    private PtrWithListView listView;
    private RenlaliaRankAdapter adapter;
    /**
     * Written with its package because the imported list adapter already uses the same simple
     * name.
     */
    private renlalia.widget.RenlaliaRankAdapter headerView;
    private int rankType;
    private RenlaliaListTask rankManager;
    private int[] messageIds = new int[]{
            40160011,
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40160011:
                loadData();
                break;
        }
        return false;
    }

    public static RenlaliaRankItemFragment newInstance(int rankType) {
        Bundle args = new Bundle();
        args.putInt("extra_renlalia_rank_type", rankType);
        RenlaliaRankItemFragment fragment = new RenlaliaRankItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rankType = getArguments().getInt("extra_renlalia_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        listView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        listView.setOnRefreshListener(this);
        // addHeaderView runs before setAdapter, which older Android versions require.
        ViewGroup topView = (ViewGroup) inflater.inflate(R.layout.custom_rank_header,null);
        headerView = new renlalia.widget.RenlaliaRankAdapter(getActivity());
        topView.addView(headerView,-1,-2);
        listView.getListView().addHeaderView(topView);
        rankManager = RenlaliaRankManager.getRankList(rankType);
        RenlaliaRankManager.registerListener(this, rankType);
        adapter = new RenlaliaRankAdapter(getActivity(), new ArrayList<>());
        listView.getListView().setAdapter(adapter);
        listView.showLoadingView();
        registerMessages(messageIds);
        // Cached results are drawn first, so the page isn't blank while the new load runs.
        updateList(false, rankManager.getResult(),false);
        loadData();
        return view;
    }

    private void loadData() {
        // Offline, or with a load already running, only the spinner state is updated from the
        // current results. Otherwise a new load starts.
        if (showNetworkUnavailableIfNeed() || rankManager.isLoading()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        } else {
            rankManager.startLoad(true, true);
        }
    }

    private void refreshView() {
        listView.onRefreshComplete(rankManager.getResult().isEmpty(), rankManager.isLoaded());
    }

    private void loadMore() {
        rankManager.startLoad(false, false);
    }

    /**
     * For example, 5 items give a header of the first three and a list of the last two. 2 items
     * put both in the header and leave the list empty.
     */
    private void updateList(boolean loaded, List<RankItem> items ,boolean isLoadMore) {
        // 前三名显示在头部，其余显示在列表中
        List<RankItem> cacheHeadData = new ArrayList<>(3);
        // A copy, so removing header entries leaves the caller's list intact.
        List<RankItem> listItems = new ArrayList<>(items);
        for(int i = 0; i < 3; i++){
            if(listItems.size() <= 0){
                break;
            }
            cacheHeadData.add(listItems.get(0));
            listItems.remove(0);
        }
        headerView.bindData(cacheHeadData);
        adapter.getItems().clear();
        adapter.getItems().addAll(listItems);
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            // An empty result ends the refresh only once loaded or offline. On the first cached
            // draw while online, the loading view stays until onLoaded.
            if (loaded || !NetworkHelper.isConnected(getContext())) {
                listView.onRefreshComplete(true, isLoadMore);
            }

        } else {
            listView.onRefreshComplete(false, isLoadMore);
        }
    }

    @Override
    public void onLoaded(final boolean loaded, final boolean hasMore, int loadType, final List<RankItem> items) {

        // updateList changes views, so it runs on the UI thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed load shows the no-data text and an empty list, with the more-pages flag
                // set to true.
                if (loaded) {
                    listView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
                    updateList(true, items,hasMore);
                } else {
                    listView.setEmptyText(R.string.ptr_no_data_tips);
                    updateList(true, new ArrayList<>(),true);
                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters by the same type used for registration, so results stop reaching this
        // destroyed view.
        RenlaliaRankManager.unregisterListener(rankType);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        loadMore();
    }

    @Override
    public void refresh() {
        // Reached from the pager's tab reselect. An empty list is left as it is.
        if(listView == null || listView.getListView().getAdapter().isEmpty()){
            //do nothing
        }else {
            listView.getListView().setSelection(0);
        }

    }
}
