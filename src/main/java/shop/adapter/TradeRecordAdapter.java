/*
 * Shows gold bean trade records as rows with a reason, a date, a signed colored amount and, for
 * gains, an expiry tip. The constructor reads the expiry length in months and an optional list of
 * never-expiring reason codes from server config. bindTradeView uses isNonExpiring to choose
 * between an indefinite-duration tip and a date from computeExpireDate, which works from the
 * record's date string. Losses hide the tip. The row background depends on the row position and
 * the item count.
 */
package shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.utils.DateUtil;

import com.torvedor.music.R;

import common.config.TradeReasonTable;
import common.ui.BaseListAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import shop.model.TradeRecord;

public class TradeRecordAdapter extends BaseListAdapter {

	/**
	 * Reason codes whose gains show as never expiring. This list is used unless
	 * loadNonExpiringTypes replaces it with the server list.
	 */
	private int[] nonExpiringTypes = {1, 2, 3, 4, 17, 18, 21, 31, 32, 35, 36};

	/**
	 * The number of months added to the record's month, plus one, to get the expiry. The
	 * constructor overwrites it with the server value and falls back to 6.
	 */
	private int expireMonths = 6;

	@Override
	public View getView(Object o, int position, View convertView, ViewGroup parent) {
		return bindTradeView((TradeRecord) o, position, convertView, parent);
	}

	public TradeRecordAdapter(Context context, List data) {
		super(context, data);
		// Both settings are loaded here, before any row is bound, because bindTradeView reads them
		// on every bind.
		expireMonths = ServerConfig.getInteger(ServerConfig.COINS_EXPIRE_MONTH, 6);
		loadNonExpiringTypes();
	}

	public View bindTradeView(final TradeRecord info, int position, View convertView, ViewGroup parent) {
		if (info == null) {
			return null;
		}
		View view;
		final TradeRecordHolder holder;


		if ((convertView==null)) {
			view = getLayoutInflater().inflate(R.layout.trade_record_item, null);
			holder = new TradeRecordHolder();
			holder.reasonText = (TextView) view.findViewById(R.id.trade_record_reason);
			holder.dateText = (TextView) view.findViewById(R.id.trade_record_date);
			holder.changeText = (TextView) view.findViewById(R.id.trade_record_change);
			holder.expireTipText = (TextView) view.findViewById(R.id.trade_record_expire_tip);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TradeRecordHolder) view.getTag();
		}

		String text = ConfigTableManager.getConfigTable(TradeReasonTable.class).getReason(info.getReasonCode());
		holder.reasonText.setText(text);
		holder.dateText.setText(info.getDate());

		// Losses show in red with the minus symbol and hide the tip. Tip visibility is set on both
		// paths, so a recycled row never shows a stale tip.
		if (info.getChange() < 0) {
			holder.changeText.setTextColor(getContext().getResources().getColor(R.color.trade_text_red));
			holder.changeText.setText(getContext().getString(R.string.shop_symbol_minus) + (int) Math.abs(info.getChange()));
			holder.expireTipText.setVisibility(View.GONE);
		} else {
			holder.expireTipText.setVisibility(View.VISIBLE);
			// Codes in the non-expiring list get a gray indefinite-duration tip. Other codes get a
			// red tip with the computed expiry date put into the format string.
			if (isNonExpiring(info.getReasonCode())) {
				holder.expireTipText.setTextColor(getContext().getResources().getColor(R.color.v5_font_level_2_color));
				holder.expireTipText.setText(R.string.shop_wallet_indefinite_duration);

			} else {
				holder.expireTipText.setTextColor(getContext().getResources().getColor(R.color.trade_text_red));
				String expireGoldBeanStr = String.format(getString(R.string.shop_wallet_expire_str), computeExpireDate((info.getDate())));
				holder.expireTipText.setText(expireGoldBeanStr);

			}
			holder.changeText.setTextColor(getContext().getResources().getColor(R.color.trade_text_green));
			holder.changeText.setText(getContext().getString(R.string.shop_symbol_add) + (int) Math.abs(info.getChange()));
		}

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

	private static class TradeRecordHolder {
		TextView reasonText;
		TextView dateText;
		TextView changeText;
		TextView expireTipText;
	}


	private void loadNonExpiringTypes() {

		// An empty setting keeps the built-in list, and a non-empty one replaces it entirely.
		// Spaces around entries are trimmed and blank entries are skipped; every other
		// comma-separated entry must parse as an int.
		if (!ServerConfig.getString(ServerConfig.BUY_COINS_LIST, "").equals("")) {

			String[] cofigs = ServerConfig.getString(ServerConfig.BUY_COINS_LIST, "").split(",");
			int[] types = new int[cofigs.length];
			int count = 0;
			for (int i = 0; i < cofigs.length; i++) {
				String entry = cofigs[i].trim();
				if (entry.length() > 0) {
					types[count++] = Integer.parseInt(entry);
				}
			}
			// Copying only the first count slots drops the zero-filled tail left by blank entries.
			// Without this, reason code 0 would count as non-expiring. A setting made only of
			// blanks, such as a single comma, gives an empty list. A non-numeric entry throws
			// NumberFormatException out of the constructor.
			nonExpiringTypes = Arrays.copyOf(types, count);
		}
	}


	private boolean isNonExpiring(int type) {
		boolean exist = false;
		// A linear scan that stops at the first match. An empty list makes every code expiring.
		for (int i = 0; i < nonExpiringTypes.length; i++) {
			if (nonExpiringTypes[i] == type) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * The date must be in yyyy-MM-dd HH:mm:ss form. Records dated before a fixed cutoff all return
	 * one fixed expiry string. Any other record gets day 1 of the month that is expireMonths + 1
	 * months after its own month. Date's getYear counts years from 1900 and getMonth starts at 0;
	 * setYear and setMonth take the same forms, so the arithmetic stays consistent.
	 */
	private String computeExpireDate( String date) {
		Long now_time_long = Long.parseLong(String.valueOf(DateUtil.parseDate("2015-04-01 00:00:00", "yyyy-MM-dd HH:mm:ss").getTime()));
		Long time_now = Long.parseLong(String.valueOf(DateUtil.parseDate(date,"yyyy-MM-dd HH:mm:ss").getTime()));
		Date monthAdd = DateUtil.parseDate(date,"yyyy-MM-dd HH:mm:ss");
		int expireYear=monthAdd.getYear();
		int nowMonth = monthAdd.getMonth();

		if (time_now < now_time_long) {
			return "2015-11-01";
		}
		// 先设为当月1日，避免切换到较短月份时日期溢出到下个月
		monthAdd.setDate(1);
		// Example with expireMonths 6: month index 2 gives 2+6+1=9, which is not above 12, so
		// month index 9 is set. Month index 8 gives 15, so the year goes up by one and month index
		// 3 is set. A sum of exactly 12 goes to setMonth(12), which Date rolls over to month 0 of
		// the next year.
		if ((nowMonth + expireMonths + 1) > 12) {
			monthAdd.setYear(expireYear+1);
			monthAdd.setMonth(nowMonth + expireMonths + 1 - 12);
		} else {

			monthAdd.setMonth(nowMonth + expireMonths + 1);
		}

		return String.valueOf(DateUtil.parseString(monthAdd,"yyyy-MM-dd"));
	}

}
