/*
 * Backs a gift-picking grid in which each GiftInfo becomes a cell with an icon, a name and a
 * price, and at most one gift is marked selected. Callers change the selection with
 * toggleSelectedGift. Each cell shows its selected state from an equals comparison the next time
 * it is bound.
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

import gift.model.GiftInfo;
import gift.image.GiftImages;

import java.util.ArrayList;

public class SendGiftAdapter extends BaseListAdapter {

    private ImageOptions giftOptions;
    /**
     * null means no gift is selected.
     */
    private GiftInfo selectedGift;

    private static class GridViewHolder {
        public View backgroundView;
        public TextView priceView;
        public TextView nameView;
        public RecyclingImageView iconView;
        /**
         * Id of the icon last requested for this cell, so a recycled cell bound to the same gift
         * skips reloading.
         */
        public int giftId;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindGridItem((GiftInfo) item, position, convertView, parent);
    }

    public SendGiftAdapter(Context context) {
        super(context, new ArrayList<GiftInfo>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.gift_send_anim_default_icon);
        giftOptions = builder.build();
    }

    /**
     * Passing the selected gift again clears the selection, another gift replaces it, and null
     * clears it. Cells are not rebound here.
     */
    public void toggleSelectedGift(GiftInfo giftInfo) {
        if (giftInfo != null && giftInfo.equals(selectedGift)) {
            selectedGift = null;
        } else {
            selectedGift = giftInfo;
        }
    }

    public GiftInfo getSelectedGift() {
        return selectedGift;
    }

    public View bindGridItem(GiftInfo giftInfo, int position, View convertView, ViewGroup parent) {
        View rtView;
        GridViewHolder viewHolder;
        if (convertView == null) {
            rtView = LayoutInflater.from(getContext()).inflate(R.layout.item_send_gift_grid, null);
            viewHolder = new GridViewHolder();
            viewHolder.backgroundView = rtView.findViewById(R.id.send_gift_bg);
            viewHolder.iconView = (RecyclingImageView) rtView.findViewById(R.id.send_gift_icon);
            viewHolder.nameView = (TextView) rtView.findViewById(R.id.send_gift_name);
            viewHolder.priceView = (TextView) rtView.findViewById(R.id.send_gift_price);
            rtView.setTag(viewHolder);
        } else {
            rtView = convertView;
            viewHolder = (GridViewHolder) rtView.getTag();
        }

        // A freshly created holder starts with giftId 0, so the first bind of any non-zero id
        // loads the icon.
        if (viewHolder.giftId != giftInfo.getId()) {
            GiftImages.showProductIcon(giftInfo.getId(), viewHolder.iconView, giftOptions);
        }
        viewHolder.giftId = giftInfo.getId();
        viewHolder.nameView.setText(giftInfo.getName());
        viewHolder.priceView.setText(String.valueOf(giftInfo.getPrice()));
        // Applied on every bind, so a recycled cell drops a highlight left from its previous gift.
        viewHolder.backgroundView.setSelected(giftInfo.equals(selectedGift));
        return rtView;
    }

}
