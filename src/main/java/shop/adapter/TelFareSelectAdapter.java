/*
 * Shows phone credit top-up goods as rows. Each row pairs the goods name plus the phone credit
 * label with the price in gold beans. getView casts each item to GoodsInfo and passes it to
 * bindTelFareView, which reuses recycled rows through a holder stored as the view tag. Both labels
 * are read from resources once, in the constructor.
 */
package shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.List;

import shop.model.GoodsInfo;

/**
 * 充值话费Adapter
 */
public class TelFareSelectAdapter extends BaseListAdapter {
    private String telFareLabel;
    private String goldBeansLabel;


    @Override
    public View getView(Object o, int position, View convertView, ViewGroup parent) {
        return bindTelFareView((GoodsInfo) o, position, convertView, parent);
    }

    public TelFareSelectAdapter(Context context, List data) {
        super(context, data);
        telFareLabel = context.getString(R.string.shop_tele_fare);
        goldBeansLabel = context.getString(R.string.shop_gold_beans);
    }

    /**
     * Returns null for a null item. Otherwise it returns the recycled or newly inflated row with
     * both texts rewritten.
     */
    public View bindTelFareView(GoodsInfo info, int position, View convertView, ViewGroup parent) {
        if (info == null) {
            return null;
        }
        View view;
        final TelFareSelectHolder holder;


        if ((convertView==null)) {
            view = getLayoutInflater().inflate(R.layout.item_tel_select, null);
            holder = new TelFareSelectHolder();
            holder.nameText = (TextView) view.findViewById(R.id.item_tel_select_text_name);
            holder.priceText = (TextView) view.findViewById(R.id.item_tel_select_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TelFareSelectHolder) view.getTag();
        }

        holder.nameText.setText(info.getGoodsName() + telFareLabel);
        // The name color is set on every bind, so a reused row always shows the same dark text.
        holder.nameText.setTextColor(Color.parseColor("#323232"));
        // The int cast drops any fraction, so a price of 20.9 shows as 20 followed by the gold
        // bean label.
        holder.priceText.setText((int) info.getGoodsPrice() + goldBeansLabel);

        return view;

    }
    private class TelFareSelectHolder {
        TextView nameText;
        TextView priceText;
    }
}
