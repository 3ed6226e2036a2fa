/*
 * Fills a RecyclerView with function buttons, one row per TextRange. Each row takes its icon from
 * the item's end value used as a drawable resource and an optional label from its text. A flag
 * view shows for entries whose start is 5 until the boolean setting have_show_chat_scene_red_dot
 * becomes true. Taps go to a single ItemClickListener, rows can be given a fixed height, and
 * hasRedDot answers the flag question for the whole list.
 */
package common.widget.inputbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.widget.inputbox.TextRange;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {

    /**
     * Starts empty, so getItemCount is zero before setItems; setItems swaps in the caller's list
     * reference.
     */
    private List<TextRange> items = new ArrayList<>();
    private ItemClickListener listener;
    /**
     * A value of zero or less keeps the height from the inflated layout. Only holders created
     * after setItemHeight get a new value.
     */
    private int itemHeight;

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        FunctionViewHolder holder = new FunctionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_input_new_box_func, viewGroup, false));
        if (itemHeight > 0) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            holder.itemView.setLayoutParams(params);
        }
        return holder;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder functionViewHolder, int i) {
        TextRange item = items.get(i);
        // Clearing the bitmap first drops any image a recycled holder still shows before the
        // resource is applied.
        functionViewHolder.icon.setImageBitmap(null);
        functionViewHolder.icon.setImageResource(item.end);

        // Hidden first so a recycled row never keeps the label of an earlier item that had text.
        functionViewHolder.text.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.text)) {
            functionViewHolder.text.setVisibility(View.VISIBLE);
            functionViewHolder.text.setText(item.text);
        }

        // Read again on every bind, so rows bound after the setting turns true lose the flag.
        boolean isShow = UserSettings.getBooleanSetting("have_show_chat_scene_red_dot", false);
        if (item.start == 5 && !isShow) {
            functionViewHolder.flagView.setVisibility(View.VISIBLE);
        } else {
            functionViewHolder.flagView.setVisibility(View.GONE);
        }

        // Reassigned on every bind so the lambda captures the item now at this position, not one
        // from an earlier binding.
        functionViewHolder.itemView.setOnClickListener(v -> onItemClicked(item, v));
    }

    private void onItemClicked(TextRange item, View v) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list is ignored and the old items stay. Otherwise the caller's list is held as is, so
     * later changes to it need another notify call.
     */
    public void setItems(List<TextRange> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /** Whether an entry of type 5 is listed that the user has not opened yet. */
    public boolean hasRedDot() {
        if (UserSettings.getBooleanSetting("have_show_chat_scene_red_dot", false))
            return false;
        for (TextRange item : items) {
            if (item.start == 5)
                return true;
        }
        return false;
    }

    public List<TextRange> getItems() {
        return items;
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public View flagView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_func_img);
            text = itemView.findViewById(R.id.item_func_text);
            flagView = itemView.findViewById(R.id.item_func_flag);
        }
    }

    public interface ItemClickListener {

        void onItemClick(TextRange item);
    }
}
