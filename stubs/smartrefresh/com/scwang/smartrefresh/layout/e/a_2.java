package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout's load-more listener, under the short name the code uses (the
 * library is not served here).
 */
public interface a_2 {
    void onLoadMore(j refreshLayout);
}
