package common.widget.groupviewpager;

import android.support.v4.view.PagerAdapter;

/**
 * The pages of a group pager: each page belongs to a group.
 */
public abstract class GroupPagerAdapter extends PagerAdapter {
}
