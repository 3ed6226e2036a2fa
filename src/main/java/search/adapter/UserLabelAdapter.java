/*
 * Lists user labels as chips and, on tap, starts a new search for the tapped label. Rows reuse
 * LabelViewHolder and show the label name without shortening. The click handler parses the label's
 * tag strings into numeric ids and passes them to SearchResultListUI inside a SearchRequest.
 */
package search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import profile.data.LabelInfo;
import search.SearchResultListUI;
import search.model.SearchRequest;

//用户标签搜索适配器
public class UserLabelAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    @Override
    public View getView(Object object, int position, View convertView,
                        ViewGroup parent) {
        // Items are expected to be LabelInfo objects.
        return bindLabelView((LabelInfo) object, position, convertView, parent);
    }

    public UserLabelAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    public View bindLabelView(LabelInfo labelInfo, int position, View recycledView, ViewGroup parent) {
        LabelViewHolder holder;
        if (recycledView == null) {
            recycledView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelViewHolder(recycledView);
            recycledView.setTag(holder);
        } else {
            holder = (LabelViewHolder) recycledView.getTag();
        }
        bindLabelText(labelInfo, holder);
        return recycledView;
    }

    private void bindLabelText(LabelInfo labelInfo, LabelViewHolder holder) {
        // A null label leaves the recycled row's previous text in place.
        if (labelInfo != null) {
            String labelName = labelInfo.getLabelName();
            holder.labelText.setText(labelName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the other adapters, this one reads the item from itself directly at the clicked
        // position.
        LabelInfo labelInfo = (LabelInfo) getItem(position);
        if (labelInfo == null) {
            AppLogger.d("UserLabelAdapter onItemClick labelInfo is null");
            return;
        }
        int labelId = 0;
        int categoryId;
        // labelId is assigned only after both parses succeed, so a bad category tag also leaves
        // the label id at 0. For example, tags "12" and "x" give labelId 0 and categoryId 0.
        try {
            int parsedLabelId = Integer.parseInt(labelInfo.getLabelTag());
            categoryId = Integer.parseInt(labelInfo.getCategoryTag());
            labelId = parsedLabelId;
        } catch (NumberFormatException e) {
            AppLogger.d("UserLabelAdapter onItemClick label id error");
            categoryId = 0;
        }
        SearchRequest searchRequest = new SearchRequest(4, labelId, labelInfo.getLabelName(), labelInfo.getCategoryColor());
        // The category id is carried in the request's page index field.
        searchRequest.setPageIndex(categoryId);
        SearchResultListUI.start(getContext(), searchRequest);
    }

}
