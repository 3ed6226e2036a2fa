/*
 * Base list fragment for PageState records, loaded page by page through FriendDbTasks and filtered
 * by trackType. onCreate calls createAdapter first, where subclasses set trackType, then registers
 * the messages and queries from 0. Results come back as message 40060017. Messages 40060020 and
 * 40060022 only set needRefresh, which onResume turns into a reload from 0, and 40120037 just
 * redraws. Loading more uses the last row's update time as the cursor. A long press offers delete,
 * which drops the row at once and then calls FriendDbTasks.
 */
package friend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.BaseListAdapter;

import friend.model.PageState;
import friend.util.FriendDbTasks;

import java.util.List;

public abstract class TrackBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set by the change messages while the fragment may be in the background, and cleared after
     * the reload in onResume.
     */
    private boolean needRefresh;
    private int[] messageIds = new int[]{
            40060017,
            40060020,
            40060022,
            40120037,
    };
    BaseListAdapter<PageState> adapter;
    /**
     * Assigned by subclasses inside createAdapter; it is sent with every query and compared with
     * msg.arg2 on results.
     */
    protected int trackType;

    protected PtrWithListView ptrListView;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40060017:
                onTrackListLoaded(msg);
                break;
            case 40060020:
            case 40060022:
                needRefresh = true;
                break;
            case 40120037:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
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
        // Must come before the query below, or the first query would use the default trackType of
        // 0.
        adapter = createAdapter();
        registerMessages(messageIds);
        FriendDbTasks.queryRecords(0L, trackType);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            FriendDbTasks.queryRecords(0L, trackType);
            needRefresh = false;
        }
    }

    /**
     * Must return an adapter over PageState items and set trackType.
     */
    protected abstract BaseListAdapter createAdapter();

    public BaseListAdapter<PageState> getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ptrListView = (PtrWithListView) inflater.inflate(R.layout.custom_ptr_list_view_wrapper, null);
        ptrListView.setEmptyText(R.string.circle_my_track_empty_tip);
        // Pull-to-refresh is off, so onPullToRefresh stays empty and paging happens only through
        // onLoadMore.
        ptrListView.setPullToRefreshEnabled(false);
        ptrListView.bindEmptyViewToList();
        ptrListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
            }

            @Override
            public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
                loadMore();
            }
        });
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.getListView().setOnItemLongClickListener(this);
        return ptrListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdapter();
    }

    protected void bindAdapter() {
        ptrListView.getListView().setAdapter(adapter);
    }

    /**
     * Passes the last row's getLastUpdated as the cursor, so the next page follows the rows
     * already shown; 0L is used for a fresh load.
     */
    void loadMore() {
        FriendDbTasks.queryRecords(adapter
                .getLastItem()
                .getLastUpdated(), trackType);
    }

    private void onTrackListLoaded(Message msg) {
        // Results for every track type arrive here, so results for other types are ignored.
        if (msg.arg2 != trackType) {
            return;
        }
        List<PageState> pageStates = null;
        if (msg.obj != null) {
            //noinspection unchecked
            pageStates = (List<PageState>) msg.obj;
        }

        if (pageStates != null) {
            // arg1 == 0 marks a fresh load: rows are replaced rather than appended.
            boolean isRefresh = msg.arg1 == 0;
            if (isRefresh) {
                adapter.getItems().clear();
            }
            adapter.getItems().addAll(pageStates);
            adapter.notifyDataSetChanged();
            if (ptrListView != null) {
                // A page of fewer than 25 rows is taken as the last one. For example, 25 rows
                // leave load-more open, while 10 rows close it.
                ptrListView.onRefreshComplete(adapter.isEmpty(), pageStates.size() < 25);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PageState pageState = (PageState) parent.getAdapter().getItem(position);
        if (pageState != null) {
            onTrackClicked(pageState);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is captured here because the dialog's click runs later; a null item makes delete
        // do nothing.
        final PageState item = (PageState) parent.getItemAtPosition(position);
        String[] items = {getString(R.string.common_delete)};
        AlertDialogEx.Builder adb = new AlertDialogEx.Builder(getActivity());
        adb.setTitle(R.string.common_please_select);
        adb.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (item != null) {
                    // The row is removed from the list first so it disappears at once, before the
                    // database update.
                    adapter.getItems().remove(item);
                    adapter.notifyDataSetChanged();
                    FriendDbTasks.updateRecordField(item.getTotal(), item.getOffset());
                }
            }
        });
        Dialog dialog = adb.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    /**
     * Called when a track item is clicked; subclasses may override.
     *
     * @param state
     */
    protected void onTrackClicked(PageState state) {

    }
}
