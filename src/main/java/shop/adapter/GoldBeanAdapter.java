/*
 * Shows gold bean goods as rows with a coin amount and a price in gold beans, and highlights at
 * most one row. setSelectedPosition only stores the highlighted position. bindGoldBeanView
 * compares each row's position with it, so rows already on screen change only when they are bound
 * again.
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
 * 美豆购买 adapter
 */
public class GoldBeanAdapter extends BaseListAdapter {

	/**
	 * -1 matches no row position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private String coinSuffix;
	private String goldBeansSuffix;

	public GoldBeanAdapter(Context context, List data) {
		super(context, data);
		// The leading space separates the goods name from the coin label, so a name of 100 shows
		// as 100, a space, then the label.
		this.coinSuffix = " " + context.getString(R.string.shop_gold_coin);
		this.goldBeansSuffix = context.getString(R.string.shop_gold_beans);
	}

	@Override
	public View getView(Object o, int position, View convertView, ViewGroup parent) {
		return bindGoldBeanView((GoodsInfo) o, position, convertView, parent);
	}

	public void setSelectedPosition(int position){
		selectedPosition = position;
	}

	public View bindGoldBeanView(GoodsInfo info, int position, View convertView, ViewGroup parent) {
		if (info == null) {
			return null;
		}
		View view;
		final GoldBeanHolder holder;
		if ((convertView==null)) {
			view = getLayoutInflater().inflate(R.layout.item_shop_home_gold_bean, null);
			holder = new GoldBeanHolder();
			holder.nameText = (TextView) view.findViewById(R.id.shop_home_gold_bean_name);
			holder.priceText = (TextView) view.findViewById(R.id.shop_home_gold_bean_price);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GoldBeanHolder) view.getTag();
		}

		holder.nameText.setText(info.getGoodsName() + coinSuffix);
		// Every bind first resets the color and selected state to the unselected look, then checks
		// the position. Without the reset, a recycled row that was highlighted would stay
		// highlighted.
		holder.nameText.setTextColor(Color.parseColor("#323232"));
		holder.nameText.setSelected(false);
		// The int cast drops any fraction of the price before the gold bean label is added.
		holder.priceText.setText((int) info.getGoodsPrice() + goldBeansSuffix);
		if(selectedPosition == position){
			holder.nameText.setTextColor(Color.parseColor("#ffffff"));
			holder.nameText.setSelected(true);
		}

		return view;
	}

	private static class GoldBeanHolder {
		TextView nameText;
		TextView priceText;
	}
}
