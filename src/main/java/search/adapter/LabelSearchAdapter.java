/*
 * Shows search suggestions as short label chips, reusing LabelViewHolder for recycled rows and
 * truncating long suggestion texts.
 */
package search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import search.model.SearchSuggestion;

public class LabelSearchAdapter extends BaseListAdapter {

    @Override
    public View getView(Object object, int position, View convertView,
                        ViewGroup parent) {
        // Items are expected to be SearchSuggestion objects.
        return bindLabelView((SearchSuggestion) object, position, convertView, parent);
    }

    public LabelSearchAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    /**
     * Inflates the label layout only for a fresh row; a recycled row already carries its holder as
     * its tag.
     */
    public View bindLabelView(SearchSuggestion searchSuggestion, int position, View recycledView, ViewGroup parent) {
        LabelViewHolder holder;
        if (recycledView == null) {
            recycledView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelViewHolder(recycledView);
            recycledView.setTag(holder);
        } else {
            holder = (LabelViewHolder) recycledView.getTag();
        }
        bindLabelText(searchSuggestion, holder);
        return recycledView;
    }

    private void bindLabelText(SearchSuggestion searchSuggestion, LabelViewHolder holder) {
        if (searchSuggestion != null) {
            String labelName = searchSuggestion.getText();
            // Texts longer than five characters are cut to their first five plus an ellipsis, so
            // "classical" becomes "class...". A null suggestion leaves the row's previous text in
            // place.
            String displayLabelName = labelName.length() > 5 ? searchSuggestion.getText().substring(0, 5) + "..." : labelName;
            holder.labelText.setText(displayLabelName);
        }
    }

}
