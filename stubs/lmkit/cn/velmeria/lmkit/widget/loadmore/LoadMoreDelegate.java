// Stand-in for the maker's utility kit (cn.velmeria.lmkit): asks for the next page when a scroll of a list comes to
// rest at its last item, once at a time, while loading more is enabled and more pages remain. A list shows a
// "loading" footer meanwhile.
package cn.velmeria.lmkit.widget.loadmore;

import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;

public class LoadMoreDelegate implements AbsListView.OnScrollListener {
    private final AbsListView listView;
    private final TextView footer;
    private OnRefreshListener listener;
    private boolean enabled = true;
    private boolean hasMore = true;
    private boolean loading;
    private int pageSize;
    private int countAtLoad;

    public LoadMoreDelegate(AbsListView listView) {
        this.listView = listView;
        footer = new TextView(listView.getContext());
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * listView.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setText("Loading…");
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The number of items of a full page: a load that brings fewer means that no more pages remain. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isLoading() {
        return loading;
    }

    /** A load (of the first or the next page) ended; without hasMore, no further page is asked for. */
    public void onLoadComplete(boolean hasMore) {
        this.hasMore = hasMore;
        setLoading(false);
    }

    /** A page load ended (isEmpty tells whether the data is empty; the list shows that itself). */
    public void loadMoreFinish(boolean isEmpty, boolean hasMore) {
        onLoadComplete(hasMore);
    }

    /** A load ended; whether more pages remain is judged by the page size, when one is set. */
    public void onLoadComplete() {
        int count = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
        onLoadComplete(pageSize <= 0 || count - countAtLoad >= pageSize);
    }

    /** A refresh starts from the first page: more pages may remain again. */
    public void reset() {
        hasMore = true;
        countAtLoad = 0;
    }

    /** When a scroll comes to rest with the last item in view, the next page is asked for. */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || !enabled || !hasMore || loading || listener == null) {
            return;
        }
        int total = view.getCount();
        if (total > 0 && view.getLastVisiblePosition() >= total - 1) {
            countAtLoad = view.getAdapter() == null ? 0 : view.getAdapter().getCount();
            setLoading(true);
            listener.onLoadMore(this);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (listView instanceof ListView) {
            ListView list = (ListView) listView;
            if (loading && list.getFooterViewsCount() == 0 && footer.getParent() == null) {
                list.addFooterView(footer, null, false);
            } else if (!loading) {
                list.removeFooterView(footer);
            }
        }
    }
}
