/*
 * Shows one pull-to-refresh list of records for the type given in the arguments. A
 * BeanIncomeProvider created for that type does all loading. The fragment asks the provider for
 * data on first view, on pull and on load-more. Whenever a matching update message arrives, it
 * copies the provider's items into the adapter. loadData only triggers requests, and refreshData
 * only reads provider state.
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

import shop.adapter.BeanHistoryAdapter;
import shop.manager.BeanIncomeProvider;

public class BeanIncomeRecordFragment extends BaseFragment implements OnRefreshListener {

    private PtrWithListView ptrListView;

    private BeanHistoryAdapter adapter;

    private BeanIncomeProvider dataProvider;

    /**
     * Record type, 1 unless the arguments say otherwise; it chooses the provider and filters
     * update messages.
     */
    private int loadType = 1;

    private int[] messageIds = {40100003};


    public static BeanIncomeRecordFragment newInstance(int type) {
        BeanIncomeRecordFragment fragment = new BeanIncomeRecordFragment();
        Bundle args = new Bundle();
        args.putInt("load_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40100003:
                // arg1 carries the record type, so only the fragment whose loadType matches
                // redraws, and sibling tabs ignore the message.
                if (msg.arg1 == loadType) {
                    refreshData();
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loadType = getArguments().getInt("load_type", 1);
        }
        registerMessages(messageIds);
        // The provider must exist before onViewCreated, which draws from it and loads through it.
        dataProvider = BeanIncomeProvider.Factory.create(loadType);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);

        ptrListView = (PtrWithListView) view.findViewById(R.id.ptr_listview);
        ptrListView.setOnRefreshListener(this);
        ptrListView.setEmptyText(R.string.shop_tip_list_bean_no_data);
        ptrListView.bindEmptyViewToList();

        adapter = new BeanHistoryAdapter(getContext(), new ArrayList<>());
        ptrListView.getListView().setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Items the provider already holds are shown before any request, which also sets the
        // list's empty and has-more state.
        refreshData();
        if (NetworkHelper.isAvailable(getContext())) {
            loadData(true, false);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    public void onDestroy() {
        // loadData and refreshData both check for null, so calls arriving after onDestroy do
        // nothing.
        dataProvider = null;
        super.onDestroy();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout object) {
        loadData(true, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate object) {
        loadData(false, false);
    }

    /**
     * The first load passes true and false, pull-to-refresh passes true for both, and load-more
     * passes false for both.
     */
    private void loadData(boolean isRefresh, boolean pull) {
        // A request is skipped while another is running, for example a load-more during a pull
        // refresh.
        if (dataProvider != null && !dataProvider.isLoading()) {
            dataProvider.requestData(isRefresh, pull);
        }
    }

    private void refreshData() {
        if (dataProvider != null) {
            // The adapter's list is replaced with the provider's full item list, not appended to.
            // onRefreshComplete then receives whether the list is empty and whether more pages
            // exist.
            adapter.getItems().clear();
            adapter.getItems().addAll(dataProvider.getItems());
            adapter.notifyDataSetChanged();
            ptrListView.onRefreshComplete(adapter.isEmpty(), dataProvider.hasMore());
        }
    }
}
