/*
 * Fills a grid with user labels, and the adapter serves both as the cell source and as the click
 * handler. loadLabels has LabelManager load all labels, then adds its custom labels to the adapter
 * and redraws.
 */
package search.presenter;

import android.widget.GridView;

import com.torvedor.music.R;

import common.ui.Presenter;

import profile.label2.LabelManager;

import search.SearchUserFragment;
import search.adapter.UserLabelAdapter;

/**
 * 搜索用户Fragment的Presenter
 */

public class SearchUserPresenter extends Presenter<SearchUserFragment> {

    private GridView labelGrid = findView(R.id.search_label_content);
    private UserLabelAdapter adapter;

    public SearchUserPresenter(SearchUserFragment container) {
        super(container);
        adapter = new UserLabelAdapter(getContext());
        labelGrid.setAdapter(adapter);
        labelGrid.setOnItemClickListener(adapter);

    }

    /**
     * 加载用户标签
     */
    public void loadLabels() {
        LabelManager.loadAllLabels();
        // Items are added without clearing the adapter first.
        adapter.getItems().addAll(LabelManager.getCustomLabels());
        adapter.notifyDataSetChanged();
    }
}
