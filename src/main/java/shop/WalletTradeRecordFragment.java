/*
 * Shows one list of wallet trade records for a single load type taken from its arguments. A
 * TradeRecordLoader created for that type does the fetching, and loadData triggers it on first
 * display, on pull-to-refresh and on load-more. When message 40100002 arrives with arg1 equal to
 * this fragment's type, refreshList copies the loader's records into the adapter. onCreate must
 * set loadType before the loader is built, and onViewCreated must create the adapter before the
 * first refreshList.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import java.util.ArrayList;

import shop.adapter.TradeRecordAdapter;
import shop.manager.TradeRecordLoader;

public class WalletTradeRecordFragment extends BaseFragment implements OnRefreshListener {

    private PtrWithListView lvCustom;
    private TradeRecordLoader loader;
    /**
     * Defaults to 1 when no arguments or no "load_type" key are present.
     */
    private int loadType = 1;
    private TradeRecordAdapter adapter;

    private int[] messageIds = {40100002};

    public static WalletTradeRecordFragment newInstance(int type) {
        WalletTradeRecordFragment fragment = new WalletTradeRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("load_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message message) {
        switch (message.what) {
            case 40100002:
                int type = message.arg1;
                // Each tab only reacts to its own type; with arg1 = 2, only the income tab reloads
                // its list.
                if (loadType == type) {
                    refreshList();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read before the factory call below, so the loader matches the requested type.
            loadType = getArguments().getInt("load_type", 1);
        }
        registerMessages(messageIds);
        loader = TradeRecordLoader.TradeRecordLoaderFactory.create(loadType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        lvCustom = (PtrWithListView) rootView.findViewById(R.id.ptr_listview);
        lvCustom.setEmptyText(R.string.coin_trade_history_empty);
        lvCustom.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new TradeRecordAdapter(getContext(), new ArrayList<>());
        lvCustom.getListView().setAdapter(adapter);
        // Shows what the loader already holds, which may be empty so the empty text appears,
        // before any network load starts.
        refreshList();

        if (!NetworkHelper.isAvailable(getContext())) {
            showToast(R.string.common_network_unavailable);
        } else {
            // The first load uses refresh mode without reload; pull-to-refresh passes true for
            // both.
            loadData(true, false);
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadData(false, false);
    }

    /**
     * @param isRefresh true 下拉刷新 false:上拉加载
     * @param isReload  重新加载 取最新数据
     */
    private void loadData(boolean isRefresh, boolean isReload) {

        // Skips the call once the loader has been cleared in onDestroy, or while a load is already
        // running, so pull-to-refresh and load-more never start a second overlapping request.
        if (loader == null || loader.isLoading()) {
            return;
        }
        loader.load(isRefresh, isReload);
    }

    private void refreshList() {
        if (loader != null) {
            // Replaces the whole adapter contents with the loader's current records rather than
            // appending, so repeated messages do not duplicate rows.
            adapter.getItems().clear();
            adapter.getItems().addAll(loader.getRecords());
            adapter.notifyDataSetChanged();
            // Reports emptiness and whether more pages exist, so the list can end the refresh and
            // show the empty text or load-more state.
            lvCustom.onRefreshComplete(adapter.isEmpty(), loader.hasMore());
        }
    }

    @Override
    public void onDestroy() {
        // Later messages or load requests find a null loader and do nothing.
        loader = null;
        super.onDestroy();
    }
}
