// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a pull-to-refresh layout around a list or a grid.
package cn.velmeria.lmkit.widget.ultraptr;

import android.view.View;

public interface IPullToRefreshLayout {
    /** The whole layout, to add to a parent. */
    View getLayout();

    /** The list or grid inside. */
    View getRefreshableView();

    void setOnRefreshListener(OnRefreshListener listener);

    /** A refresh or page load ended: whether the data is empty, and whether more pages can be loaded. */
    void onRefreshComplete(boolean isEmpty, boolean hasMore);
}
