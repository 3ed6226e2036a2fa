/*
 * Shows trade records in a list, one row each, with the record's date, a reason text looked up by
 * reason code, and a signed amount in red or green. getView casts each item to TradeRecord and
 * passes it to bindBeanHistory. That method reuses recycled rows through a holder stored as the
 * view tag, rewrites every field, and then sets a background chosen from the row position and the
 * item count.
 */
package shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import com.torvedor.music.R;

import common.config.TradeReasonTable;
import common.ui.BaseListAdapter;

import java.util.List;

import shop.model.TradeRecord;

/**
 * 美豆历史适配器
 */
public class BeanHistoryAdapter extends BaseListAdapter {

    public BeanHistoryAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(Object o, int position, View convertView, ViewGroup parent) {
        return bindBeanHistory((TradeRecord) o, position, convertView, parent);
    }

    /**
     * Returns null for a null record. Otherwise it returns the recycled or newly inflated row with
     * the date, reason, amount and color all set again, so nothing from an earlier record stays on
     * a reused row.
     */
    public View bindBeanHistory(final TradeRecord info, final int position, View convertView, ViewGroup parent) {
        if (info == null) {
            return null;
        }
        View view;
        final BeanHistoryHolder holder;
        if ((convertView==null)) {
            view = getLayoutInflater().inflate(R.layout.item_bean_history, null);
            holder = new BeanHistoryHolder();
            holder.reasonText = (TextView) view.findViewById(R.id.bean_reason);
            holder.dateText = (TextView) view.findViewById(R.id.bean_date);
            holder.countText = (TextView) view.findViewById(R.id.bean_count);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BeanHistoryHolder) view.getTag();
        }
        holder.dateText.setText(info.getDate());
        // The reason shown comes from the reason table keyed by the record's reason code, not from
        // the record itself.
        String text = ConfigTableManager.getConfigTable(TradeReasonTable.class).getReason(info.getReasonCode());
        holder.reasonText.setText(text);

        // Negative changes show in red with the minus symbol, and zero or positive ones in green
        // with the plus symbol. The number is the absolute value cast to int, so -30.0 shows as
        // the minus symbol then 30, and -2.5 shows as minus then 2.
        if (info.getChange() < 0) {
            holder.countText.setTextColor(getContext().getResources().getColor(R.color.trade_text_red));
            holder.countText.setText(getContext().getString(R.string.shop_symbol_minus) + (int) Math.abs(info.getChange()));
        } else {
            holder.countText.setTextColor(getContext().getResources().getColor(R.color.trade_text_green));
            holder.countText.setText(getContext().getString(R.string.shop_symbol_add) + (int) Math.abs(info.getChange()));
        }

        applyBackground(view,position);

        return view;
    }

    /**
     * 设置列表子项圆角背景
     *
     * @param view ItemView
     * @param position item位置
     */
    private void applyBackground(View view, int position){
        // A single row at position 0 gets the single-item background. If no branch matches, for
        // example when the count is 0, the view keeps the background it already had.
        if(getCount() == 1 && position == 0){
            view.setBackgroundResource(R.drawable.common_option_single_bg_normal);
        }else if(getCount() > 1){
            if(position == 0){
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            }else if(position == getCount() - 1){
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            }else{
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            }
        }
    }

    private static class BeanHistoryHolder {
        TextView reasonText;
        TextView dateText;
        TextView countText;
    }
}
