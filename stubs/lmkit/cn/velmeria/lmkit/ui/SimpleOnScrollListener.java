// Stand-in for the maker's utility kit (cn.velmeria.lmkit): an AbsListView scroll listener with empty defaults.
package cn.velmeria.lmkit.ui;

import android.widget.AbsListView;

public class SimpleOnScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
