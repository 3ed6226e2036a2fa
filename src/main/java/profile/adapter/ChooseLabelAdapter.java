/*
 * Shows the labels already chosen as colored rounded chips. Tapping a chip removes its label from
 * the chosen list and asks the hosting MyLabelEditUI to redraw both the chosen labels and that
 * label's category group. The hosting activity must be a MyLabelEditUI, since the click handler
 * casts to it.
 */
package profile.adapter;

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
import profile.label.MyLabelEditUI;
import profile.label2.LabelManager;
import profile.widget.CustomLabelDialog;

public class ChooseLabelAdapter extends BaseListAdapter {
    private Activity activity;

    private List<LabelInfo> labels;

    public ChooseLabelAdapter(Activity activity, List<LabelInfo> items) {
        super(activity, items);
        // Taken once at construction. Removals edit this list and write it back through
        // setMyLabels.
        labels = LabelManager.getMyLabels();
        this.activity = activity;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getChooseView((LabelInfo) item, position, convertView, parent);
    }

    public View getChooseView(final LabelInfo label, int position, View convertView, ViewGroup parent) {
        final ChooseLabelViewHolder labelViewHolder;
        if (convertView == null) {
            labelViewHolder = new ChooseLabelViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_choose_label, null, false);
            labelViewHolder.labelText = (TextView) convertView.findViewById(R.id.text_label);
            convertView.setTag(labelViewHolder);
        } else {
            labelViewHolder = (ChooseLabelViewHolder) convertView.getTag();
        }

        labelViewHolder.labelText.setText(label.getLabelName());
        // 15 is passed as the corner radius argument, and the chip is filled with the label's
        // category color.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(LabelManager.buildCornerRadii(getContext(), 15), null, null));
        shapeDrawable.getPaint().setColor(label.getCategoryColor());
        labelViewHolder.labelText.setSelected(true);
        labelViewHolder.labelText.setBackgroundDrawable(shapeDrawable);

        if("9999".equals(label.getCategoryTag())){  //类别为 9999 的标签以灰色显示，点击弹出对话框
            labelViewHolder.labelText.setTextColor(0xFFAAAAAA);
            // The listener is set again on every bind, so a recycled view always acts on the label
            // it currently shows.
            labelViewHolder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomLabelDialog dialog=new CustomLabelDialog(getContext());
                    dialog.show();
                }
            });
        }else {
            labelViewHolder.labelText.setTextColor(0xFFFFFFFF);
            labelViewHolder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal comes before the refresh calls, so both the chosen list and the
                    // category group redraw without this label.
                    labels.remove(label);
                    LabelManager.setMyLabels(labels);
                    ((MyLabelEditUI) activity).refreshLabels();
                    ((MyLabelEditUI) activity).refreshGroup(label.getCategoryTag());
                }
            });
        }
        return convertView;
    }

    private class ChooseLabelViewHolder {
        TextView labelText;
    }
}
