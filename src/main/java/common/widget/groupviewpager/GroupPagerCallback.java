/*
 * Callbacks a group pager fires when its adapter is bound and when a child in a group is selected.
 */
package common.widget.groupviewpager;

public interface GroupPagerCallback {
    void onAdapterBound(GroupPagerAdapter adapter);

    void onChildSelected(int groupIndex, int childIndex);
}
