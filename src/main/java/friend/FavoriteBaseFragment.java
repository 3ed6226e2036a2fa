/*
 * Base class for fragments that show PeerRecord rows in a list that loads more on demand. A
 * subclass supplies the adapter, the empty text and loadMore. The adapter is created in onCreate.
 * onCreateView inflates the list with pull-to-refresh turned off and routes the load-more callback
 * to loadMore, and onViewCreated then attaches the adapter. Tapping a row opens that peer's
 * FriendHomeUI.
 */
package friend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

import friend.model.PeerRecord;

public abstract class FavoriteBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected PtrWithListView ptrListView;
    /**
     * Created in onCreate, so it already exists when onViewCreated binds it to the list.
     */
    BaseListAdapter<PeerRecord> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = createAdapter();
    }

    protected abstract String getEmptyText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout parameters are not taken from
        // container.
        ptrListView = (PtrWithListView) inflater.inflate(R.layout.custom_ptr_list_view_wrapper, null);
        ptrListView.setEmptyText(getEmptyText());
        ptrListView.setPullToRefreshEnabled(false);
        ptrListView.bindEmptyViewToList();
        ptrListView.setOnRefreshListener(new OnRefreshListener() {
            // Left empty because pull-to-refresh is turned off above; only load-more events do
            // work.
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {

            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {
                loadMore();
            }
        });
        ptrListView.getListView().setOnItemClickListener(this);

        return ptrListView;
    }

    protected abstract void loadMore();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdapter();
    }

    protected abstract BaseListAdapter createAdapter();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the item through the parent's adapter and assumes it holds PeerRecord items; a
        // null item is skipped below.
        PeerRecord peerRecord = (PeerRecord) parent.getAdapter().getItem(position);
        if (peerRecord != null) {
            // The module 25 passed here is reset to 0 by FriendHomeUI, which keeps only 5 and 6;
            // cardFrom is passed as 2.
            FriendHomeUI.start(getActivity(), peerRecord.getPeerId(), 25, 2);
        }
    }

    private void bindAdapter() {
        ptrListView.getListView().setAdapter(adapter);
    }
}
