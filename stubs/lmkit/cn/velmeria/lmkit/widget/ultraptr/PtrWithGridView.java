// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a pull-to-refresh grid (see PtrAbsListLayout). The grid
// reports its scrolling to loading more; a scroll listener that the app sets on the grid replaces that.
package cn.velmeria.lmkit.widget.ultraptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class PtrWithGridView extends PtrAbsListLayout<GridView> {
    public PtrWithGridView(Context context) {
        this(context, null);
    }

    public PtrWithGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createListView(Context context) {
        return new GridView(context);
    }

    @Override
    protected void observeScroll(GridView grid, AbsListView.OnScrollListener observer) {
        grid.setOnScrollListener(observer);
    }

    public GridView getGridView() {
        return list();
    }
}
