package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout's refresh listener, under the short name the code uses (the
 * library is not served here).
 */
public interface c_2 {
    void onRefresh(j refreshLayout);
}
