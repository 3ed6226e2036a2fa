package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for DragSortListView (the library is not served here): a ListView. The code uses it
 * as a plain list and sets no drag or drop listener, so no reordering is rebuilt.
 */
public class DragSortListView extends ListView {
    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
