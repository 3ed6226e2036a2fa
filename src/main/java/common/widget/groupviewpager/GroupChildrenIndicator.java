/*
 * Row of child views used as selectable tabs for a group. setSelection marks exactly one child as
 * selected by index. onClick turns a click into a callback carrying the group index and the
 * Integer index stored in the clicked view's tag.
 */
package common.widget.groupviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torvedor.music.R;

public class GroupChildrenIndicator extends LinearLayout implements View.OnClickListener, GroupChildrenHost {

    private ChildClickListener childClickListener;
    private int groupIndex;

    public GroupChildrenIndicator(Context context) {
        super(context);
    }

    public GroupChildrenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChildrenIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getView() {
        return this;
    }

    /**
     * An index outside 0 to childCount - 1, such as -1, leaves every child unselected.
     */
    public void setSelection(int childIndex) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == childIndex);
        }
    }

    public void setOnClickChildrenListener(ChildClickListener listener) {
        childClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Views that lack an Integer tag under this key are ignored, as are all clicks while no
        // listener is set.
        if (childClickListener != null && v.getTag(R.id.tag_group_children_indicator_child) instanceof Integer) {
            childClickListener.onChildClick(groupIndex, (Integer) v.getTag(R.id.tag_group_children_indicator_child));
        }
    }
}
