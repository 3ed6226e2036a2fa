/*
 * Shows exchange records as rows with an image, a description followed by a type label, an order
 * id, a date, and a price in gold beans. getView casts each item to ExchangeRecord and passes it
 * to bindRecordView. That method reuses recycled rows through a holder stored as the view tag. The
 * Handler given to the constructor goes to CoinConverter.loadImage on every bind, and the price
 * text is built through CoinConverter.formatNumber.
 */
package shop.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.lmkit.utils.DateUtil;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.Date;
import java.util.List;

import shop.model.ExchangeRecord;
import shop.manager.CoinConverter;

/**
 * 兑换记录Adapter
 */
public class ExchangeRecordAdapter extends BaseListAdapter {
    /**
     * Record type codes matched by the switch in bindRecordView. Code 4 has no case there, so
     * those records get an empty label, as any unknown code does.
     */
    final int telFareType = 1;
    final int qbType = 2;
    final int goldCoinType = 3;
    final int goldBeanType = 4;
    /**
     * Shared across binds, but every path of the switch assigns it before it is read, so no label
     * carries over from one row to the next.
     */
    String typeLabel = "";


    @Override
    public View getView(Object o, int position, View convertView, ViewGroup parent) {
        return bindRecordView((ExchangeRecord) o, position, convertView, parent);
    }

    private Handler handler;

    /**
     * The handler is kept only for the image-loading call made on each bind.
     */
    public ExchangeRecordAdapter(Context context, List<ExchangeRecord> data, Handler handler) {
        super(context, data);
        this.handler = handler;
    }

    /**
     * Returns null for a null record. Otherwise it returns the recycled or newly inflated row with
     * the image, texts and background set again.
     */
    public View bindRecordView(final ExchangeRecord record, final int position, View convertView, ViewGroup parent) {
        if (record == null) {
            return null;
        }
        View view;
        final ExchangeRecordHolder holder;


        if ((convertView==null)) {
            view = getLayoutInflater().inflate(R.layout.ui_shop_exchange_record_item, null);
            holder = new ExchangeRecordHolder();
            holder.itemImage = (ImageView) view.findViewById(R.id.item_image);
            holder.descriptionText = (TextView) view.findViewById(R.id.shop_description);
            holder.orderIdText = (TextView) view.findViewById(R.id.order_id);
            holder.dateText = (TextView) view.findViewById(R.id.shop_record_date);
            holder.priceText = (TextView) view.findViewById(R.id.shop_record_price);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ExchangeRecordHolder) view.getTag();
        }

        // 设置图片
        CoinConverter.loadImage(holder.itemImage, record, handler);
        switch (record.getType()) {
            case telFareType:
                typeLabel = getString(R.string.shop_tele_fare);
                break;
            case qbType:
                typeLabel = getString(R.string.shop_qb);
                break;
            case goldCoinType:
                typeLabel = getString(R.string.shop_gold_coin);
                break;
            default:
                typeLabel = "";
        }
        holder.descriptionText.setText(record.getDescription() + typeLabel);
        holder.orderIdText.setText(getString(R.string.shop_order_id) + record.getOrderId());
        // The timestamp is treated as seconds. Multiplying by the long 1000L turns it into
        // milliseconds for Date, with long arithmetic.
        Date date = new Date(record.getTimestamp() * 1000L);
        holder.dateText.setText(""+DateUtil.parseString(date,"yyyy-MM-dd"));
        // Multiplying by 10.0 and then dividing by 10.0 leaves the value as it was, and the int
        // cast drops the fraction. A price of 12.7 becomes "12" before formatNumber.
        String price = CoinConverter.formatNumber(String.valueOf((int) (record.getPrice().doubleValue() * 10.0 / 10.0)));
        holder.priceText.setText(getString(R.string.shop_price_symbol) + price + getString(R.string.shop_gold_beans));

        applyBackground(view, position);

        return view;
    }

    /**
     * 设置列表子项圆角背景
     *
     * @param view     ItemView
     * @param position item位置
     */
    private void applyBackground(View view, int position) {
        // A single row at position 0 gets the single-item background. With a count of 0, or a
        // count of 1 at another position, the view keeps its current background.
        if (getCount() == 1 && position == 0) {
            view.setBackgroundResource(R.drawable.common_option_single_bg_normal);
        } else if (getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            }
        }
    }

    private static class ExchangeRecordHolder {
        ImageView itemImage;
        TextView descriptionText;
        TextView orderIdText;
        TextView dateText;
        TextView priceText;
    }
}
