/*
 * Lists labels as toggle chips against the shared chosen list returned by
 * LabelManager.getMyLabels. A chip whose label tag is in that list is filled with its category
 * color; the others use a plain background resource. Tapping adds or removes the label directly in
 * that shared list and asks the hosting MyLabelEditUI to redraw the chosen labels, so the activity
 * must be of that type.
 */
package profile.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.List;

import profile.data.LabelInfo;
import profile.label.MyLabelEditUI;
import profile.label2.LabelManager;

public class LabelDisplayAdapter extends BaseListAdapter {
    private Activity activity;
    /**
     * Upper bound on the size of the shared chosen list; adding stops once it is reached.
     */
    private int maxSelect;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getLabelView((LabelInfo) item, position, convertView, parent);
    }

    public LabelDisplayAdapter(Activity activity, List<LabelInfo> items, int maxSelect) {
        super(activity, items);
        this.maxSelect = maxSelect;
        this.activity = activity;
    }

    public View getLabelView(final LabelInfo label, int position, View convertView, ViewGroup parent) {
        final LabelViewHolder labelViewHolder;
        if (convertView == null) {
            labelViewHolder = new LabelViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_label_display, null, false);
            labelViewHolder.labelText = (TextView) convertView.findViewById(R.id.text_label);
            convertView.setTag(labelViewHolder);
        } else {
            labelViewHolder = (LabelViewHolder) convertView.getTag();
        }

        labelViewHolder.labelText.setText(label.getLabelName());
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.buildCornerRadii(getContext(), 15), null, null));
        // Selection is recomputed from the shared list on every bind, so a recycled view never
        // keeps a stale highlight.
        if (containsLabel(label.getLabelTag())) {
            shapeDrawable.getPaint().setColor(label.getCategoryColor());
            labelViewHolder.labelText.setSelected(true);
            labelViewHolder.labelText.setBackgroundDrawable(shapeDrawable);
        } else {
            labelViewHolder.labelText.setSelected(false);
            shapeDrawable.getPaint().setColor(Color.WHITE);
            labelViewHolder.labelText.setBackgroundResource(R.drawable.room_search_hot_word_bg);
        }

        labelViewHolder.labelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.buildCornerRadii(getContext(), 15), null, null));
                // Checked again at click time rather than reusing the bind-time result, because
                // the list may have changed since this row was drawn.
                if (containsLabel(label.getLabelTag())) {
                    labelViewHolder.labelText.setSelected(false);
                    shapeDrawable.getPaint().setColor(Color.WHITE);
                    labelViewHolder.labelText.setBackgroundResource(R.drawable.room_search_hot_word_bg);
                    LabelManager.getMyLabels().remove(label);
                    ((MyLabelEditUI) activity).refreshLabels();
                } else {
                    // The cap counts every chosen label, not just this list's. For example, with
                    // maxSelect 5 and five chosen, tapping an unchosen chip changes nothing, while
                    // tapping a chosen one still removes it.
                    if (LabelManager.getMyLabels().size() >= maxSelect) {
                        return;
                    }
                    labelViewHolder.labelText.setSelected(true);
                    shapeDrawable.getPaint().setColor(label.getCategoryColor());
                    labelViewHolder.labelText.setBackgroundDrawable(shapeDrawable);
                    LabelManager.getMyLabels().add(label);
                    ((MyLabelEditUI) activity).refreshLabels();
                }
            }
        });
        return convertView;
    }

    private class LabelViewHolder {
        TextView labelText;
    }

    /**
     * Matches on label tag, so labelTag must be non-null. A null or empty list means nothing is
     * chosen.
     */
    private boolean containsLabel(String labelTag) {
        if (LabelManager.getMyLabels() == null || LabelManager.getMyLabels().size() == 0) {
            return false;
        }
        for (int i = 0; i < LabelManager.getMyLabels().size(); i++) {
            if (labelTag.equals(LabelManager.getMyLabels().get(i).getLabelTag())) {
                return true;
            }
        }
        return false;
    }
}
