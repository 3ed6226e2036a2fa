/*
 * Shows each GiftItem as a row with an icon and a count text, reusing inflated rows through a
 * holder kept in the view tag. A gift whose count is zero shows its type name from GiftCache and a
 * fixed default icon. Any other count shows the number and the icon that GiftImages loads for that
 * gift id.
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

public class ProfileGiftAdapter extends BaseListAdapter {

    private static class ProfileGiftHolder {
        RecyclingImageView icon;
        TextView countText;
    }

    public ProfileGiftAdapter(Context context) {
        super(context, new ArrayList());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        GiftItem giftItem = (GiftItem) item;
        ProfileGiftHolder holder;
        // With no row to recycle, the layout is inflated once and its child views are cached in
        // the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_profile_gift, null);
            holder = new ProfileGiftHolder();
            holder.icon = (RecyclingImageView) convertView.findViewById(R.id.icon_item_gift);
            holder.countText = (TextView) convertView.findViewById(R.id.text_item_gift_count);
            convertView.setTag(holder);
        } else {
            holder = (ProfileGiftHolder) convertView.getTag();
        }
        // Both branches set the text and the icon, so a recycled row never keeps the previous
        // gift's values.
        if (giftItem.getCount() == 0) {
            holder.countText.setText(GiftCache.getGiftTypeName(giftItem.getGiftId()));
            holder.icon.setImageResource(R.drawable.profile_default_gift_icon);
        } else {
            holder.countText.setText(String.valueOf(giftItem.getCount()));
            GiftImages.showGiftIcon(giftItem.getGiftId(), holder.icon);
        }
        return convertView;
    }

}
