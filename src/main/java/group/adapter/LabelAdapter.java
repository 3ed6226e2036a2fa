/*
 * Shows label strings as clickable chips, and each click passes that chip's label text to a
 * RoomListener. Rows reuse a holder stored in the view tag.
 */
package group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.model.RoomListener;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.List;

import profile.label2.LabelManager;

public class LabelAdapter extends BaseListAdapter {
    /**
     * Must be set before any chip is clicked, because the click handler calls it without a null
     * check.
     */
    private RoomListener listener;

    public LabelAdapter(final Context context, final List entities) {
        super(context, entities);
    }

    @Override
    public View getView(final Object item, final int position, final View convertView, final ViewGroup parent) {
        return bindView((String) item, position, convertView, parent);
    }

    public View bindView(final String item, final int position, final View convertView, final ViewGroup parent) {
        LabelHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new LabelHolder();
            view = getLayoutInflater().inflate(R.layout.item_label_display, null, false);
            holder.label = (TextView) view.findViewById(R.id.text_label);
            view.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
            view = convertView;
        }
        holder.label.setText(item);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.buildCornerRadii(getContext(), 15.0F), null, null));
        // Clears any selected state a recycled view may still carry.
        holder.label.setSelected(false);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        holder.label.setBackgroundResource(R.drawable.room_search_hot_word_bg);
        // A new click listener is set on every bind and captures this row's item, so a recycled
        // view reports the label it shows now, not an older one.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLabelClick(item);
            }
        });
        return view;
    }

    public void setListener(final RoomListener listener) {
        this.listener = listener;
    }

    private class LabelHolder {
        TextView label;
    }
}
