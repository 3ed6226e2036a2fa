/*
 * Shows coin packs for purchase as rows, each with a title, a price button and an optional
 * bonus-coin line. The constructor reads the first-purchase flag from user settings once to set
 * goldMode. Every later bind passes goldMode and the pack's whole-number price to the discount
 * table to look up an active bonus. Tapping a row's price button sends that row's CoinInfo to the
 * listener registered through setListener. Row backgrounds depend on the row's position among all
 * items.
 */
package shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvedor.music.R;
import com.torvedor.music.wxapi.WXApiProvider;

import common.config.CoinsDiscountTable;
import common.config.model.CoinsDiscount;
import common.settings.UserSettings;
import common.ui.BaseListAdapter;

import java.util.List;

import shop.model.CoinInfo;
import shop.model.CoinSelectListener;

/**
 * 金币购买列表适配器
 */
public class CoinPurchaseAdapter extends BaseListAdapter {

    @Override
    public View getView(Object o, int position, View convertView, ViewGroup parent) {
        return bindCoinView((CoinInfo) o, position, convertView, parent);
    }


    private Context context;
    private IWXAPI wxApi;
	private CoinsDiscountTable coinConfig;
	/**
	 * Set in the constructor: a stored flag of 0 gives false, 1 gives true, and any other value
	 * leaves the default false.
	 */
	private boolean goldMode;
    private CoinSelectListener listener;

    public CoinPurchaseAdapter(Context context, List data) {
        super(context, data);
        this.context = context;
        wxApi = WXApiProvider.getPayApi();
        coinConfig = ConfigTableManager.getConfigTable(CoinsDiscountTable.class);
        int hasFistbuy =UserSettings.getHasFirstBuy();
        AppLogger.d("BuyCoinfirst================"+hasFistbuy);
		if (hasFistbuy==0){
			goldMode=false;
		}else if(hasFistbuy==1){
			goldMode=true;
		}
    }

    /**
     * Returns null for a null item. Otherwise it rewrites every shown field of the recycled or new
     * row.
     */
    public View bindCoinView(final CoinInfo info, int position, View convertView, ViewGroup parent) {
        if (info == null) {
            return null;
        }
        View view;
        final CoinPurchaseHolder holder;
        if ((convertView==null)) {
            // Passing parent without attaching lets the inflated root keep the layout parameters
            // from the item layout.
            view = getLayoutInflater().inflate(R.layout.item_coin_list, parent, false);
            holder = new CoinPurchaseHolder();
            holder.coinText = (TextView) view.findViewById(R.id.buy_coin_coin_text);
            holder.buyButton = (TextView) view.findViewById(R.id.buy_coin_btn);
            holder.payIcon = (ImageView) view.findViewById(R.id.buy_coin_phone_pay);
            holder.discountText = (TextView) view.findViewById(R.id.buy_coins_discount);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CoinPurchaseHolder) view.getTag();
        }

        holder.coinText.setText(info.getTitle());
        // The price is cast to int and given a fixed ".00" ending, so 30 shows as ￥30.00 and any
        // fraction is dropped.
        holder.buyButton.setText("￥" + (int) info.getPrice() + ".00");
        // A new listener is set on every bind, so a recycled button always refers to the current
        // info. While no listener has been set, or it is null, clicks do nothing.
        holder.buyButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(listener!=null) {
                    listener.onCoinSelected(info);
                }
            }
        });

		//优惠信息补充
		CoinsDiscount discount = coinConfig.findActiveDiscount(goldMode, (int)info.getPrice());
		// The lookup uses goldMode and the price truncated to int. When no discount applies the
		// text is cleared, so a recycled row does not keep an earlier bonus line.
		if (discount!=null){
			int extraCoins=discount.getExtraCoins();
			holder.discountText.setText(getContext().getString(R.string.shop_gold_add_coin,extraCoins));
		}else {
			holder.discountText.setText("");
		}
		applyBackground(view,position);
		return view;
    }

	public void setListener(CoinSelectListener listener) {
            this.listener = listener;
    }

 

    /**
     * 设置列表子项圆角背景
     *
     * @param view     ItemView
     * @param position item位置
     */
    private void applyBackground(View view, int position) {
        // A lone row gets the single background. With several rows, the first, last and middle
        // rows get the top, bottom and middle backgrounds. A count of 0 leaves the view unchanged.
        if (getCount() == 1 && position == 0) {
            view.setBackgroundResource(R.drawable.common_option_single_bg_normal);
        } else if (getCount() > 1) {
            if (position == 0) {
                view.setBackgroundResource(R.drawable.common_icon_option_top_bg_normal);
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.common_icon_option_bottom_bg_normal);
            } else {
                view.setBackgroundResource(R.drawable.common_icon_option_mid_bg_normal);
            }
        }
    }


    private static class CoinPurchaseHolder {
        TextView coinText;
        ImageView payIcon;
        TextView buyButton;
        TextView discountText;
    }


}
