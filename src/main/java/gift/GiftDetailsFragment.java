/*
 * Shows one kind of gift record list, picked by an integer type from the fragment arguments, in a
 * pull-to-refresh list with load-more. The adapter is first filled from records cached in
 * GiftBagCache for that type. Then a GiftDetailsLoader for the same type is started, and its
 * results come back through onDataLoaded, which replaces the adapter's items on the UI thread.
 * Both pull-to-refresh and load-more end the list's refresh state right away, and they skip
 * loading when showNetworkUnavailableIfNeed returns true.
 */
package gift;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.config.model.MockProperty;
import common.config.MockPropertyTable;
import common.config.TradeReasonTable;
import common.ui.BaseFragment;

import gift.adapter.GiftDetailAdapter;
import gift.manager.GiftBagCache;
import gift.manager.loader.GiftDetailsLoader;
import gift.model.GiftRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到礼物记录或赠送礼物记录Fragment
 */
public class GiftDetailsFragment extends BaseFragment implements OnRefreshListener, GiftDetailsLoader.GiftDetailsListener {

    /**
     * Wraps the ListView together with its pull and load-more gestures; this fragment is its
     * refresh listener.
     */
    private PtrWithListView listView;

    private GiftDetailAdapter adapter;

    private GiftDetailsLoader loader;
    /**
     * The record type from the arguments; the hosting activities pass 1, 2 or 3, and 1 is used
     * when the argument is absent.
     */
    private int type;

    /**
     * 获取新的Fragment实例
     *
     * @param type 礼物详情类型
     * @return {@link GiftDetailsFragment}
     */
    public static GiftDetailsFragment newInstance(int type) {
        GiftDetailsFragment fragment = new GiftDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment has to be built through
        // newInstance.
        type = getArguments().getInt("extra_type", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both config tables must be ready. With an empty property list or no trade reason table,
        // the method returns null, so no list is shown and no loading starts.
        List<MockProperty> userList = ConfigTableManager.getConfigTable(MockPropertyTable.class).getProperties();
        if (userList.size() == 0) {
            return null;
        }
        TradeReasonTable reasonTable = ConfigTableManager.getConfigTable(TradeReasonTable.class);
        if (reasonTable == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        listView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        listView.setOnRefreshListener(this);
        listView.setEmptyText(R.string.gift_record_no_data);
        // Starts the adapter on a copy of the records cached for this type, so cached records show
        // before any load result arrives.
        adapter = new GiftDetailAdapter(getActivity(), type, new ArrayList<>(GiftBagCache.getGiftRecords(type)), userList, reasonTable);
        listView.getListView().setAdapter(adapter);
        loader = new GiftDetailsLoader(type, this);

        // The waiting dialog only appears when a network is available, and onDataLoaded dismisses
        // it only for refresh results.
        if (NetworkHelper.isAvailable(getActivity())) {
            showWaitingDialog(R.string.common_diaglog_freshen);
        }

        refresh();

        return view;
    }

    private void refresh() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted through the handler, this ends the pull state based on whether the
                // adapter is empty. It runs even when the load below is skipped.
                listView.onRefreshComplete(adapter.isEmpty());
            }
        });
        // When this returns true, no load is started and the list keeps its current items.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        // A refresh calls the loader with both flags true, while loadMore calls it with both
        // false.
        loader.load(true, true);
    }

    private void loadMore() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete(adapter.isEmpty());
            }
        });
        if (showNetworkUnavailableIfNeed()) {
            return;
        }

        loader.load(false, false);
    }

    @Override
    public void onDataLoaded(final boolean refresh, final boolean morePage, final List<GiftRecord> giftRecords) {
        // Adapter and list updates are run through Dispatcher.runOnUiThread, since views and
        // adapters are changed on the main thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loader hands over every record loaded so far, so each result replaces the
                // whole list; a next page thus adds the older records.
                adapter.getItems().clear();
                adapter.getItems().addAll(giftRecords);
                adapter.notifyDataSetChanged();
                // Ends the refresh with both the empty state and morePage from the loader.
                listView.onRefreshComplete(adapter.isEmpty(), morePage);
                if (refresh) {
                    dismissWaitingDialog();
                }
            }
        });
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        refresh();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadMore();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
}
