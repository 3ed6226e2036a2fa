/*
 * Shows the master user's monthly package status and starts its purchase. onInitData loads the
 * avatar and requests the package list; the first package is stored and updateView is posted to
 * the activity handler. A package with remaining seconds shows days left and a grey button with no
 * listener, otherwise the price and a yellow button whose click builds a CoinInfo order. Payment
 * goes through a selector screen (request 127) when either of two ServerConfig flags is open,
 * otherwise straight to the Alipay channel, and onActivityResult routes selector choices and the
 * Alipay result code 1001. Any of the three registered messages reloads the data and sends message
 * 40300016.
 */
package ornament;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.CommonWebApi;
import api.net.OrnamentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.StateButton;

import com.torvedor.music.R;

import chatroom.core.manager.RoomHelper;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.List;

import ornament.model.MonthlyPackage;

import shop.PaymentSelectorUI;
import shop.model.CoinInfo;
import shop.payment.AlipayPayment;
import shop.payment.PaymentFactory;
import shop.payment.PaymentMethod;

public class OrnamentMonthlyPackageUI extends BaseActivity {

	private RecyclingImageView avatar;
	private RelativeLayout tipsLayout;
	private TextView tipsView;
	private TextView moneyView;
	private StateButton buyButton;
	private MonthlyPackage monthlyPackage;
	/**
	 * Registered in onCreate; handleMessage treats all three codes the same way.
	 */
	private int[] messageIds = {40090021, 40090029, 40090030};
	private PaymentMethod paymentChannel;
	private CoinInfo paymentOrder;

	@SuppressLint("WrongConstant")
	public static void start(Context context) {
		// The click tag is logged before the activity starts.
		CommonWebApi.logTagClick(407011, null);
		Intent intent = new Intent(context, OrnamentMonthlyPackageUI.class);
		context.startActivity(intent);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40090021:
		case 40090029:
		case 40090030:
			// Re-running onInitData reloads the avatar and requests the package again, then an
			// empty 40300016 message is sent.
			onInitData();
			MessageProxy.sendEmptyMessage(40300016);
			break;
		}
		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger
			.d("OrnamentMonthlyPackageUI  onActivityResult requestCode="
						+ requestCode + ",resultCode=" + resultCode);
		if (data != null) {
			AppLogger.d("data.str =" + data.toString());
		}
		if (requestCode == 1001) {
			((AlipayPayment) paymentChannel).handleAlipayResult(
					OrnamentMonthlyPackageUI.this, resultCode);
		} else if (requestCode == 127) {
			// A selector result of 1 picks Alipay and 3 picks Weixin; both pay with the order
			// built in onBuyClick, and any other result does nothing.
			if (resultCode == 1) {
				paymentChannel = PaymentFactory.getAlipayPayment();
				paymentChannel.pay(this, paymentOrder);
			} else if (resultCode == 3) {
				paymentChannel = PaymentFactory.getWeixinPayment();
				paymentChannel.pay(this, paymentOrder);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_ornamet_monthly_package);
		registerMessages(messageIds);
	}

	@Override
	protected void onInitView() {
		super.onInitView();
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(R.string.monthly_package);
		avatar = (RecyclingImageView) $(R.id.monthly_package_avatar);
		tipsLayout = (RelativeLayout) $(R.id.monthly_package_tips_layout);
		tipsView = (TextView) $(R.id.monthly_package_tips);
		moneyView = (TextView) $(R.id.monthly_package_money);
		buyButton = (StateButton) $(R.id.buy_monthly_package);
		((TextView)$(R.id.monthly_package_user_name)).setText(MasterManager.getMasterName());
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), avatar, RoomHelper.getAvatarOptions());
		// The result comes back through onPackageLoaded via a method reference.
		OrnamentApi.getMonthlyPackage(this::onPackageLoaded);
	}

	private void onPackageLoaded(ApiResult result) {
		if (result.isSuccess()) {
			// Only the first package is used; a failed or empty result leaves the previously
			// stored package unchanged.
			List<MonthlyPackage> list = (List<MonthlyPackage>) result.getData();
			if (list.size() > 0) {
				monthlyPackage = list.get(0);
				// Posting to the activity handler moves the view update out of the API callback.
				getHandler().post(this::refreshView);
			}
		}
	}

	private void refreshView() {
        updateView();
	}

	@SuppressLint("WrongConstant")
	public void updateView() {
		if (monthlyPackage != null) {
			if (monthlyPackage.getRemainingSeconds() > 0) {
				// Remaining seconds are rounded up to whole days, e.g. 90000 seconds gives 2 days
				// and 86400 gives 1.
				int day = (int) Math.ceil((double) monthlyPackage.getRemainingSeconds() / (24 * 60 * 60));
				moneyView.setText(String.format(getString(R.string.monthly_package_time),day));
				tipsLayout.setBackgroundResource(R.drawable.icon_monthly_package_abel);
                tipsView.setText(getString(R.string.monthly_package_useing));
				buyButton.setNormalBackgroundColor(Color.parseColor("#cccccc"));
				buyButton.setPressedBackgroundColor(Color.parseColor("#cccccc"));
				buyButton.setText(getString(R.string.monthly_package_buy_b));
				// Removing the listener means taps on an active package do nothing.
				buyButton.setOnClickListener(null);
			} else {
				buyButton.setNormalBackgroundColor(Color.parseColor("#f3b309"));
				buyButton.setPressedBackgroundColor(Color.parseColor("#f3b309"));
				buyButton.setText(getString(R.string.monthly_package_buy_a));
				tipsLayout.setBackgroundResource(R.drawable.icon_monthly_package_enabel);
				tipsView.setText(getString(R.string.monthly_package_no_use));
				moneyView.setText(String.format(getString(R.string.monthly_package_price),monthlyPackage.getPrice()));
				buyButton.setOnClickListener(this::onBuyClick);
			}
		}
	}

	/**
	 * Stops when the network is unavailable or no package is loaded; any exception while building
	 * or launching the order is caught and only printed.
	 */
	private void onBuyClick(View v) {
		try {
			if(showNetworkUnavailableIfNeed()) return;
			if (monthlyPackage == null) return;
			CommonWebApi.logTagClick(40701, null);
			paymentOrder = new CoinInfo();
			paymentOrder.setProductId(monthlyPackage.getId());
			// The package price string is parsed to a double, so a non-numeric price throws
			// NumberFormatException into the catch below.
			paymentOrder.setPrice(Double.parseDouble(monthlyPackage.getPrice()));
			paymentOrder.setNum(1);
			paymentOrder.setTitle("陪我听畅享包");
			paymentOrder.setType(1);
			
			// Both flags default to false, so with neither configured the order goes straight to
			// Alipay.
			if (ServerConfig.isOpen(ServerConfig.WEIXIN_PAY_OPEN, false) || ServerConfig.isOpen(ServerConfig.PAYECO_OPEN, false)) {
				PaymentSelectorUI.launch(this, paymentOrder, 127);
			}else{
				paymentChannel = PaymentFactory.getAlipayPayment();
				paymentChannel.pay(this, paymentOrder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onHeaderLeftButtonClick(View v) {
		super.onHeaderLeftButtonClick(v);
		// The activity is finished after the base header handling runs.
		finish();
	}
}
