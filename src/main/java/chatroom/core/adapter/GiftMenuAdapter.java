/*
 * Builds the rows of a gift picker list and reports which gift the user tapped. Each row shows a
 * gift's icon, name and price followed by the coin label. The gift itself is stored as a tag on
 * the icon view. The one shared click handler reads it back from whichever icon was tapped and
 * passes it to the listener given to setListener.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import gift.model.GiftInfo;
import gift.image.GiftImages;

import java.util.ArrayList;

/**
 * 选择礼物 Adapter
 */
public class GiftMenuAdapter extends BaseListAdapter implements View.OnClickListener {

    private OnGiftSelectedListener listener;

    public GiftMenuAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(Object item, int pos, View convertView, ViewGroup parent) {
        // Every item in the list must be a GiftInfo; any other type fails this cast.
        return bindGiftView((GiftInfo) item, pos, convertView, parent);
    }

    public View bindGiftView(GiftInfo gift, int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder kept in the row's tag, so findViewById is not called again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_menu_gift, null);

            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.chat_room_gift_icon);
            holder.name = convertView.findViewById(R.id.chat_room_gift_name);
            holder.coin = convertView.findViewById(R.id.chat_room_gift_coin);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftImages.showProductIcon(gift.getId(), holder.icon);
        holder.name.setText(gift.getName());
        holder.coin.setText(String.valueOf(gift.getPrice()) + getString(R.string.common_coin));

        // The tag is rewritten on every bind, so a recycled icon points at the gift it now shows
        // rather than the one it showed before.
        holder.icon.setTag(R.id.tag_user_menu_gift_product, gift);
        holder.icon.setOnClickListener(this);

        return convertView;
    }

    public void setListener(OnGiftSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, or on an icon that carries no gift tag, the tap is ignored.
        if (listener != null) {
            GiftInfo gift = (GiftInfo) v.getTag(R.id.tag_user_menu_gift_product);
            if (gift != null) {
                listener.onGiftSelected(gift);
            }
        }
    }

    public interface OnGiftSelectedListener {
        void onGiftSelected(GiftInfo gift);
    }

    private static class ViewHolder {
        RecyclingImageView icon;
        TextView name;
        TextView coin;
    }
}
