/*
 * Shows Q coin top-up goods as rows. Each row pairs the goods name plus the Q coin label with the
 * price in gold beans. getView casts each item to GoodsInfo and passes it to bindQbView, which
 * reuses recycled rows through a holder stored as the view tag. Both labels are read from
 * resources once, in the constructor.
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
 * 充值Q币Adapter
 */
public class QbSelectAdapter extends BaseListAdapter {
    private String qbLabel;
    private String goldBeansLabel;


    @Override
    public View getView(Object o, int position, View convertView, ViewGroup parent) {
        return bindQbView((GoodsInfo) o, position, convertView, parent);
    }

    public QbSelectAdapter(Context context, List data) {
        super(context, data);
        qbLabel = context.getString(R.string.shop_qb);
        goldBeansLabel = context.getString(R.string.shop_gold_beans);
    }

    /**
     * Returns null for a null item. Otherwise it returns the recycled or newly inflated row with
     * both texts rewritten.
     */
    public View bindQbView(GoodsInfo info, int position, View convertView, ViewGroup parent) {
        if (info == null) {
            return null;
        }
        View view;
        final QbSelectHolder holder;


        if ((convertView==null)) {
            view = getLayoutInflater().inflate(R.layout.item_qb_select, null);
            holder = new QbSelectHolder();
            holder.nameText = (TextView) view.findViewById(R.id.item_qb_select_text_name);
            holder.priceText = (TextView) view.findViewById(R.id.item_qb_select_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (QbSelectHolder) view.getTag();
        }

        holder.nameText.setText(info.getGoodsName() + qbLabel);
        // The name color is set on every bind, so a reused row always shows the same dark text.
        holder.nameText.setTextColor(Color.parseColor("#323232"));
        // The int cast drops any fraction, so a price of 10.5 shows as 10 followed by the gold
        // bean label.
        holder.priceText.setText((int) info.getGoodsPrice() + goldBeansLabel);

        return view;
    }

    private class QbSelectHolder {
        TextView nameText;
        TextView priceText;
    }
}
