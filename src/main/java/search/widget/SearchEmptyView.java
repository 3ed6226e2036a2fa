/*
 * Fills itself with the empty-search layout when built from code or XML, and has no state or
 * behaviour beyond that.
 */
package search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torvedor.music.R;

/***
 * 搜索为空view
 */
public class SearchEmptyView extends FrameLayout {
    public SearchEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public SearchEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_search_empty, this);
    }
}
