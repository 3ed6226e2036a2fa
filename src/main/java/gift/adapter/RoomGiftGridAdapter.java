/*
 * Fills one grid cell per GiftItem with its count, its type name looked up in GiftCache and its
 * icon from GiftImages, reusing cells through a holder stored in the view tag. The theme flag
 * given at construction picks the text color of both labels. It is white when the flag is true and
 * the level-one font color otherwise.
 */
package gift.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import gift.model.GiftItem;
import gift.image.GiftImages;
import gift.manager.GiftCache;

import java.util.ArrayList;

public class RoomGiftGridAdapter extends BaseListAdapter {

    private static class GiftGridHolder {
        RecyclingImageView icon;
        TextView countText;
        TextView nameText;
    }

    /**
     * Set only in the constructor, so every cell of one adapter gets the same color pair; showing
     * another theme takes a new adapter.
     */
    private boolean lightTheme;

    public RoomGiftGridAdapter(Context context, boolean lightTheme) {
        super(context, new ArrayList());
        this.lightTheme = lightTheme;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        GiftItem giftItem = (GiftItem) item;
        GiftGridHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_gift_gridview, null);
            holder = new GiftGridHolder();
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.item_gift_icon);
            holder.countText = (TextView) convertView.findViewById(R.id.item_gift_total_count);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_gift_name);
            convertView.setTag(holder);
        } else {
            holder = (GiftGridHolder) convertView.getTag();
        }
        // Count, name and icon are rewritten on every bind, so a recycled cell shows only the
        // current gift.
        holder.countText.setText(String.valueOf(giftItem.getCount()));
        holder.nameText.setText(GiftCache.getGiftTypeName(giftItem.getGiftId()));
        GiftImages.showGiftIcon(giftItem.getGiftId(), holder.icon);
        // The colors are resolved from resources on each bind, and both labels always get the same
        // color.
        if (lightTheme) {
            holder.countText.setTextColor(getContext().getResources().getColor(R.color.white));
            holder.nameText.setTextColor(getContext().getResources().getColor(R.color.white));
        }else{
            holder.countText.setTextColor(getContext().getResources().getColor(R.color.v5_font_level_1_color));
            holder.nameText.setTextColor(getContext().getResources().getColor(R.color.v5_font_level_1_color));
        }
        return convertView;
    }

}
