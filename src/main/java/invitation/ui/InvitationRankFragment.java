/*
 * Shows one invitation leaderboard type as a pull-to-refresh list. The top three rows appear in a
 * reward header and the rest as list rows. The loader and the result listener both come from a
 * registry keyed by rank type. The fragment first shows whatever the loader already holds, then
 * starts a fresh load. Load results arrive through onLoadComplete, move to the UI thread and are
 * split between the header and the adapter. onDestroyView unregisters the listener for this type.
 */
package invitation.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import home.FrameworkUI;

import invitation.adapter.InvitationRankAdapter;
import invitation.data.InvitationRankLoader;
import invitation.data.InvitationRankLoaderRegistry;
import invitation.model.InvitationRank;
import invitation.ui.widget.RankRewardAdapter;

import java.util.ArrayList;
import java.util.List;

public class InvitationRankFragment extends BaseFragment implements OnRefreshListener, FrameworkUI.Refreshable, InvitationRankLoader.LoadCompleteListener {
    /**
     * Selects both the shared loader and the listener slot in the registry.
     */
    private int rankType;
    private PtrWithListView listView;
    private InvitationRankLoader loader;
    private RankRewardAdapter topRewardView;
    private InvitationRankAdapter adapter;

    public static InvitationRankFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("extra_invitation_rank_type", type);
        InvitationRankFragment fragment = new InvitationRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments, getArguments() returns null
        // and this line throws.
        rankType = getArguments().getInt("extra_invitation_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        listView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        listView.setOnRefreshListener(this);

        // The header holds the top-three reward view above the list rows.
        ViewGroup rankHeaderView = (ViewGroup) inflater.inflate(R.layout.custom_rank_header, null);
        topRewardView = new RankRewardAdapter(getActivity());
        rankHeaderView.addView(topRewardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.getListView().addHeaderView(rankHeaderView);
        // The loader is shared per type, so items it already holds are shown straight away, below,
        // before the new load ends.
        loader = InvitationRankLoaderRegistry.getLoader(rankType);
        // Registered by type; onDestroyView removes the listener again using the same type.
        InvitationRankLoaderRegistry.registerListener(this, rankType);

        adapter = new InvitationRankAdapter(getActivity());
        listView.getListView().setAdapter(adapter);
        listView.showLoadingView();
        // Binds whatever the loader already holds without counting it as a refresh.
        updateList(false, loader.getItems(), false);
        loadData();
        return view;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMore();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InvitationRankLoaderRegistry.unregisterListener(rankType);
    }

    @Override
    public void onLoadComplete(boolean success, boolean over, int loadType, List result) {
        // Results are moved to the UI thread before the list is touched.
        Dispatcher.runOnUiThread(() -> handleLoadResult(success, result, over));
    }

    private void handleLoadResult(boolean success, List<InvitationRank> result, boolean over) {
        if (success) {
            // A success with no rows shows a wait message. A failure clears the list and marks it
            // as finished.
            listView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
            updateList(true, result, over);
        } else {
            listView.setEmptyText(R.string.ptr_no_data_tips);
            updateList(true, new ArrayList<>(), true);
        }
    }

    @Override
    public void refresh() {
        // Scrolls to the top only when the adapter has rows.
        if (listView != null && !listView.getListView().getAdapter().isEmpty()) {
            listView.getListView().setSelection(0);
        }
    }

    private void loadData() {
        // When offline or already loading, no new load starts, but a posted finishRefresh still
        // closes the refresh indicator.
        if (showNetworkUnavailableIfNeed() || loader.isLoading()) {
            getHandler().post(() -> finishRefresh());
            return;
        }

        // A refresh passes (true, true), while loadMore passes (false, false).
        loader.startLoad(true, true);
    }

    private void finishRefresh() {
        // Empty and loaded state are taken from the loader's current items, not from the adapter.
        listView.onRefreshComplete(loader.getItems().isEmpty(), loader.isLoaded());
    }


    private void loadMore() {
        loader.startLoad(false, false);
    }

    private void updateList(boolean refresh, List<InvitationRank> result, boolean over) {
        // With 5 results, the first three go to the header and 2 remain as rows. With 2 results,
        // the header gets both and the list is empty.
        List<InvitationRank> top3 = new ArrayList<>(3);
        // Works on a copy so the removals below leave the caller's list unchanged.
        List<InvitationRank> copy = new ArrayList<>(result);
        for (int i = 0; i < 3 && copy.size() > 0; i++) {
            top3.add(copy.get(0));
            copy.remove(0);
        }
        topRewardView.bindData(top3);
        adapter.getItems().clear();
        adapter.getItems().addAll(copy);
        adapter.notifyDataSetChanged();
        // An empty result closes the refresh only on a real refresh or when offline. An empty
        // initial bind while online therefore keeps the loading view up.
        if (result.isEmpty()) {
            if (refresh || !NetworkHelper.isConnected(AppUtils.getContext())) {
                listView.onRefreshComplete(true, over);
            }
        } else {
            listView.onRefreshComplete(false, over);
        }
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
