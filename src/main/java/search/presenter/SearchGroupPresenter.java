/*
 * Fills a grid with group category labels, and the adapter serves both as the cell source and as
 * the click handler. loadLabels replaces the grid contents with the list returned by
 * GroupCategoryUtils.getCategoriesExcludingFirst and redraws.
 */
package search.presenter;

import android.widget.GridView;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.ui.Presenter;

import group.chat.GroupCategoryUtils;

import java.util.List;

import search.SearchGroupFragment;
import search.adapter.GroupLabelAdapter;

/**
 * 搜索群组Fragment的Presenter
 */

public class SearchGroupPresenter extends Presenter<SearchGroupFragment> {

    private GridView labelGrid = findView(R.id.search_label_content);
    private GroupLabelAdapter adapter;

    public SearchGroupPresenter(SearchGroupFragment container) {
        super(container);
        adapter = new GroupLabelAdapter(getContext());
        labelGrid.setAdapter(adapter);
        labelGrid.setOnItemClickListener(adapter);

    }

    /**
     * 加载群标签
     */
    public void loadLabels() {
        List<GroupCategory> fixedCategories = GroupCategoryUtils.getCategoriesExcludingFirst();
        // Clearing first makes repeated calls replace the labels instead of appending to them.
        adapter.getItems().clear();
        adapter.getItems().addAll(fixedCategories);
        adapter.notifyDataSetChanged();
    }
}
