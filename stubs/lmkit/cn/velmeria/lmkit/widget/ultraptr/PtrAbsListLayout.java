// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the common part of PtrWithListView and PtrWithGridView:
// a list (or grid) in a PtrFrameLayout, with a view for empty data, a loading view and loading more on scrolling.
package cn.velmeria.lmkit.widget.ultraptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;

public abstract class PtrAbsListLayout<T extends AbsListView> extends RelativeLayout implements IPullToRefreshLayout {
    private final PtrFrameLayout ptrFrame;
    private final T listView;
    private final LoadMoreDelegate loadMoreDelegate;
    private final LinearLayout emptyView;
    private final ImageView emptyIcon;
    private final TextView emptyText;
    private final ProgressBar loadingView;
    private boolean emptyViewEnabled = true;
    private boolean emptyViewBound;
    private boolean loadingViewEnabled = true;

    protected PtrAbsListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ptrFrame = new PtrFrameLayout(context);
        listView = createListView(context);
        ptrFrame.addView(listView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(ptrFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyIcon = new ImageView(context);
        emptyIcon.setVisibility(GONE);
        emptyView.addView(emptyIcon);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("No data");
        emptyView.addView(emptyText);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(GONE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        LayoutParams loadingParams = new LayoutParams(size, size);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);

        loadMoreDelegate = new LoadMoreDelegate(listView);
        observeScroll(listView, loadMoreDelegate);
    }

    protected abstract T createListView(Context context);

    /** Lets the delegate watch the list's scrolling. */
    protected abstract void observeScroll(T list, AbsListView.OnScrollListener observer);

    protected T list() {
        return listView;
    }

    public LoadMoreDelegate getLoadMore() {
        return loadMoreDelegate;
    }

    public PtrFrameLayout getPtrFrame() {
        return ptrFrame;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public View getRefreshableView() {
        return listView;
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener listener) {
        ptrFrame.setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {
                loadMoreDelegate.reset();
                listener.onPullToRefresh(frame);
            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {
                listener.onLoadMore(delegate);
            }
        });
        loadMoreDelegate.setOnRefreshListener(listener);
    }

    @Override
    public void onRefreshComplete(boolean isEmpty, boolean hasMore) {
        ptrFrame.refreshComplete();
        loadMoreDelegate.onLoadComplete(hasMore);
        showResult(isEmpty);
    }

    /** A refresh or page load ended; whether more pages remain is judged by the page size. */
    public void onRefreshComplete(boolean isEmpty) {
        ptrFrame.refreshComplete();
        loadMoreDelegate.onLoadComplete();
        showResult(isEmpty);
    }

    private void showResult(boolean isEmpty) {
        loadingView.setVisibility(GONE);
        if (!emptyViewBound) {
            emptyView.setVisibility(emptyViewEnabled && isEmpty ? VISIBLE : GONE);
        }
    }

    public void autoRefresh() {
        ptrFrame.autoRefresh(true);
    }

    public void showLoadingView() {
        if (loadingViewEnabled) {
            loadingView.setVisibility(VISIBLE);
            if (!emptyViewBound) {
                emptyView.setVisibility(GONE);
            }
        }
    }

    public void setLoadingViewEnabled(boolean enabled) {
        loadingViewEnabled = enabled;
        if (!enabled) {
            loadingView.setVisibility(GONE);
        }
    }

    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
        if (!enabled && !emptyViewBound) {
            emptyView.setVisibility(GONE);
        }
    }

    /** Lets the list show the empty view itself whenever its adapter is empty. */
    public void bindEmptyViewToList() {
        emptyViewBound = true;
        listView.setEmptyView(emptyView);
    }

    public void setEmptyText(int resId) {
        emptyText.setText(resId);
    }

    public void setEmptyText(CharSequence text) {
        emptyText.setText(text);
    }

    public void setEmptyIcon(int resId) {
        emptyIcon.setImageResource(resId);
        emptyIcon.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        ptrFrame.setPullToRefresh(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreDelegate.setEnabled(enabled);
    }

    public void setPageSize(int pageSize) {
        loadMoreDelegate.setPageSize(pageSize);
    }

    public void setPtrHeaderView(View header) {
        ptrFrame.setHeaderView(header);
    }

    public void setPtrUIHandler(PtrUIHandler handler) {
        ptrFrame.addPtrUIHandler(handler);
    }
}
