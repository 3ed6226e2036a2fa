/*
 * Lists group categories for picking one, drawing the currently selected category as checked.
 */
package group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import common.config.model.GroupCategory;
import common.ui.BaseListAdapter;

import group.chat.GroupCategoryUtils;

import java.util.List;

/**
 * 群组标签选择界面适配器
 */
public class GroupSelectAdapter extends BaseListAdapter {
    private GroupCategory selected;

    @Override
    public View getView(Object obj, int pos, View view, ViewGroup parent) {
        return buildItemView((GroupCategory) obj,pos, view, parent);
    }

    public GroupSelectAdapter(Context context, List items) {
        super(context, items);
    }

    public View buildItemView(GroupCategory category, int pos, View view, ViewGroup viewGroup) {
        // Builds a fresh view on every call instead of reusing convertView. The check state comes
        // from equals against selected, so a null selection checks nothing.
        return GroupCategoryUtils.createCategoryView(getLayoutInflater(), category, category.equals(selected));
    }

    public GroupCategory getSelected() {
        return selected;
    }

    /**
     * Only rows built after this call show the new selection.
     */
    public void setSelected(GroupCategory selected) {
        this.selected = selected;
    }
}
