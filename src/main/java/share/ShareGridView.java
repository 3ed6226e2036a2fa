/*
 * Shows share targets as a horizontal row in a RecyclerView. attachRecyclerView creates the
 * adapter and layout manager. addItems appends to the list the adapter reads from and refreshes
 * it, and clicks reach the listener with position and item. setOnItemClickListener only takes
 * effect after attachRecyclerView, because before that there is no adapter to hold the listener.
 * Cells start 70 dp wide and can be restyled by items that implement ShareItemStyle.
 */
package share;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import share.model.ShareItem;
import share.model.ShareItemStyle;

public class ShareGridView {

    private Context context;
    private RecyclerView recyclerView;
    private ShareGridAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The constructor replaces this with 70 dp in pixels, so WRAP_CONTENT holds only during field
     * initialization.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * The adapter reads this list directly for count, binding and clicks; getItems returns the
     * same list, so changes made through it appear after the next notify.
     */
    private List<ShareItem> items = new ArrayList<>();

    public ShareGridView(Context context) {
        this.context = context;
        itemWidth = ViewHelper.dp2px(context, 70);
    }

    public List<ShareItem> getItems() {
        return items;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        adapter = new ShareGridAdapter();
        this.recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Items added before attaching are shown once this refresh runs.
        adapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ShareItem item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    public void addItems(List<ShareItem> shareItems) {
        for (ShareItem item : shareItems) {
            // Null entries are skipped, so adapter positions count only the non-null items.
            if (item == null) {
                continue;
            }
            this.items.add(item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class ShareGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private ShareGridView.OnItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ShareItemHolder) holder, position);
        }

        public ShareItemHolder createHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_share_grid, parent, false);
            ShareItemHolder holder = new ShareItemHolder(itemView);
            // One listener, the adapter itself, serves every cell; the position stored as the view
            // tag in bindHolder tells which item was clicked.
            itemView.setOnClickListener(this);
            return holder;
        }

        public void bindHolder(ShareItemHolder holder, int position) {
            ShareItem item = items.get(position);
            holder.icon.setImageResource(item.getIconRes());
            holder.nameView.setText(item.getName());
            holder.itemView.setTag(position);
            // Every field is reset to the defaults captured in the holder before styling, because
            // a recycled holder may still carry the sizes, color or visibility of a styled item
            // bound earlier.
            holder.itemView.getLayoutParams().width = itemWidth;
            holder.icon.getLayoutParams().width = holder.defaultIconWidth;
            holder.icon.getLayoutParams().height = holder.defaultIconHeight;
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
            holder.nameView.setTextColor(holder.defaultTextColors);
            holder.nameView.setVisibility(holder.defaultNameVisibility);
            if (item instanceof ShareItemStyle) {
                ShareItemStyle style = ((ShareItemStyle) item);
                // A negative icon size or text size keeps the default; the item width is converted
                // from dp for any value at or above -2 and keeps the default below that.
                if (style.getIconSize() >= 0) {
                    holder.icon.getLayoutParams().width = style.getIconSize();
                    holder.icon.getLayoutParams().height = style.getIconSize();
                }
                if (style.getItemWidthDp() >= -2.0f) {
                    holder.itemView.getLayoutParams().width = ViewHelper.dp2px(context, style.getItemWidthDp());
                }
                if (style.getTextSize() >= 0) {
                    holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
                }
                // Once an item is a ShareItemStyle, its text color and name visibility always come
                // from the style, with no fallback to the defaults.
                holder.nameView.setTextColor(style.getTextColor());
                holder.nameView.setVisibility(style.isNameVisible() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the position from the last bind, so it indexes the same items list.
                int pos = (int) v.getTag();
                listener.onItemClick(pos, items.get(pos));
            }
        }

        public void setListener(ShareGridView.OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    class ShareItemHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameView;
        /**
         * Captured from the freshly inflated layout, these are the values bindHolder restores for
         * unstyled items.
         */
        int defaultIconWidth;
        int defaultIconHeight;
        float defaultTextSize;
        ColorStateList defaultTextColors;
        int defaultNameVisibility;

        public ShareItemHolder(View itemView) {
            super(itemView);
            // Cells fill the row height and take the grid's item width.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            icon = (ImageView) itemView.findViewById(R.id.share_icon);
            nameView = (TextView) itemView.findViewById(R.id.share_name);
            defaultIconWidth = icon.getLayoutParams().width;
            defaultIconHeight = icon.getLayoutParams().height;
            defaultTextSize = nameView.getTextSize();
            defaultTextColors = nameView.getTextColors();
            defaultNameVisibility = nameView.getVisibility();
        }
    }

}
