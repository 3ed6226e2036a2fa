package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for SmartRefreshLayout's refresh layout type, under the short name the code uses (the
 * library is not served here): what refresh and load-more listeners are handed.
 */
public interface j {
}
