// Stand-in for the maker's utility kit (cn.velmeria.lmkit): hears a pull-to-refresh list ask for a refresh (pulled
// down) and for its next page (scrolled to its end).
package cn.velmeria.lmkit.widget.ultraptr;

import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;

public interface OnRefreshListener {
    void onPullToRefresh(PtrFrameLayout frame);

    void onLoadMore(LoadMoreDelegate delegate);
}
