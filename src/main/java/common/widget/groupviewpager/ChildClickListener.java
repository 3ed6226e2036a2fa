package common.widget.groupviewpager;

/**
 * Told which child of which group was tapped.
 */
public interface ChildClickListener {
    void onChildClick(int groupIndex, int childIndex);
}
