/*
 * Shows gift items as rounded icons in a grid, with an optional "X" count label and a highlighted
 * background for one selected gift id. Each view holder remembers the gift id it last drew, so an
 * icon is loaded again only when a recycled view now shows a different gift. Callers fill the list
 * from getItems and call notifyDataSetChanged themselves.
 */
package gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import gift.image.GiftImages;
import gift.model.GiftItem;

import java.util.ArrayList;

/**
 * 礼品适配器
 */
public class GiftGridAdapter extends BaseListAdapter {
    private boolean showCount;
    /**
     * A value of -1 means no gift is selected; bindView compares it with each gift id.
     */
    private int selectedId = -1;
    private ImageOptions imageOptions;

    public GiftGridAdapter(Context context) {
        super(context, new ArrayList<>());

        // The default flower drawable shows while an icon loads and when the load fails.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.flower_default);
        builder.showImageOnFail(R.drawable.flower_default);
        imageOptions = builder.build();
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((GiftItem) item, position, convertView, parent);
    }

    public View bindView(GiftItem giftItem, int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_common_gift_grid, null);
            holder = new GiftViewHolder();
            holder.background = convertView.findViewById(R.id.gift_bg);
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.gift_icon);
            holder.countText = (TextView) convertView.findViewById(R.id.gift_count);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        // Skips the image load when the recycled view already shows this gift, and the id is
        // stored for the next comparison.
        if (holder.giftId != giftItem.getGiftId()) {
            GiftImages.showGiftIcon(giftItem.getGiftId(), holder.icon, imageOptions);
        }
        holder.giftId = giftItem.getGiftId();
        if (showCount) {
            // For example, a count of 3 reads "X3".
            holder.countText.setText("X" + giftItem.getCount());
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        // Every bind sets this state again, so a recycled view never keeps the highlight from the
        // gift it showed before.
        holder.background.setSelected(giftItem.getGiftId() == selectedId);
        return convertView;
    }

    private static class GiftViewHolder {
        public RecyclingImageView icon;
        public TextView countText;
        public View background;
        /**
         * Holds the id of the gift this view last drew; a new holder starts at 0.
         */
        int giftId;
    }
}
