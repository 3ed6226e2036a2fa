// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a pull-to-refresh list (see PtrAbsListLayout).
package cn.velmeria.lmkit.widget.ultraptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import cn.velmeria.lmkit.widget.ObservableListView;

public class PtrWithListView extends PtrAbsListLayout<ObservableListView> {
    public PtrWithListView(Context context) {
        this(context, null);
    }

    public PtrWithListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ObservableListView createListView(Context context) {
        return new ObservableListView(context);
    }

    @Override
    protected void observeScroll(ObservableListView list, AbsListView.OnScrollListener observer) {
        list.addScrollObserver(observer);
    }

    public ObservableListView getListView() {
        return list();
    }
}
