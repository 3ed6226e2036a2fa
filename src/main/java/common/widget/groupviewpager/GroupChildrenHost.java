package common.widget.groupviewpager;

import android.view.View;

/**
 * A view that shows the children of one group, with at most one selected.
 */
public interface GroupChildrenHost {
    View getView();

    void setSelection(int childIndex);

    void setOnClickChildrenListener(ChildClickListener listener);
}
