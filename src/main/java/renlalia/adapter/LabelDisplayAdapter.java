/*
 * Renders each LabelInfo as one text chip in a list. getView casts the item and hands it to
 * buildView. buildView inflates the layout only when there is no view to reuse, and keeps the
 * TextView in a ViewHolder stored as the view's tag. It then sets the label name and a rounded
 * background filled with the item's category color.
 */
package renlalia.adapter;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.List;

import profile.data.LabelInfo;
import profile.label2.LabelManager;

public class LabelDisplayAdapter extends BaseListAdapter {

    public LabelDisplayAdapter(Activity activity, List<LabelInfo> dataList) {
        super(activity, dataList);
    }

    @Override
    public View getView(Object itemData, int position, View convertView, ViewGroup parent) {
        return buildView((LabelInfo) itemData, position, convertView, parent);
    }

    public View buildView(LabelInfo item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_label_display, null, false);
            holder.label = (TextView) convertView.findViewById(R.id.text_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(item.getLabelName());
        // A new ShapeDrawable is built on every bind, so each chip owns its own Paint color. The
        // outer corner radii come from LabelManager with 15, and the inner rectangle is null, so
        // the whole shape is filled.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
                LabelManager.buildCornerRadii(getContext(), 15), null, null));
        drawable.getPaint().setColor(item.getCategoryColor());
        holder.label.setSelected(true);
        holder.label.setBackgroundDrawable(drawable);
        return convertView;
    }

    private static class ViewHolder {
        TextView label;
    }
}
