/*
 * Shows each GroupCategory as a label row built from item_search_label, and on a tap opens
 * SearchResultListUI with a type 6 SearchRequest carrying that category's id, name and colour.
 * getView keeps one LabelViewHolder in each row's tag; onItemClick reads the tapped category back
 * by position.
 */
package search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

import search.SearchResultListUI;
import search.model.SearchRequest;

/** The group categories shown as labels; a tap searches the groups of that category (type 6). */
public class GroupLabelAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    public GroupLabelAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        // Only a fresh row inflates the layout and stores a new holder in its tag; a recycled row
        // reads that holder back, so both branches rely on the tag.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        GroupCategory category = (GroupCategory) object;
        // A null item leaves the row's text untouched, so a recycled row keeps the name it showed
        // before.
        if (category != null) {
            holder.labelText.setText(category.getName());
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupCategory category = (GroupCategory) getItem(position);
        if (category == null) {
            return;
        }
        int categoryId;
        // The id is a string; a non-numeric one such as "abc", or null, throws
        // NumberFormatException and is sent as category 0.
        try {
            categoryId = Integer.parseInt(category.getId());
        } catch (NumberFormatException e) {
            categoryId = 0;
        }
        SearchResultListUI.start(getContext(), new SearchRequest(6, categoryId, category.getName(), category.getColor()));
    }
}
