/*
 * Dialog fragment showing one Ornament handed to its constructor: picture, description, price and
 * a buy button whose label, background and enabled state follow rarity, a style badge from
 * OrnamentManager and the ornament's install and purchase flags. onCreateView inflates the layout,
 * then findViews caches the views and builds rounded image options, bindData fills them, and
 * bindListeners wires the clicks, in that order. For rarity 1 the ranks found in bindData feed the
 * day and permanent radio buttons, which copy the chosen rank's price, amount and remaining count
 * into the ornament. The buy click is delegated to OrnamentManager. Gifting uses the manager's
 * selected ornament: the send-gift click opens a one-friend selector with request code 1000, and
 * onActivityResult confirms the cost before calling sendBuy for that friend.
 */
package ornament;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import friend.FriendSelectorUI;
import friend.util.FriendManager;

import ornament.core.OrnamentHelper;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.fly.OrnamentRank;

import privilege.data.image.PrivilegeImageLoader;

import shop.manager.GiftCheckHelper;

@SuppressLint("ValidFragment")
public class MyOtherDialog extends DialogFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private View rootView;
	private Activity activity;
	private TextView reviewAnim;
	private TextView priceView;
	private TextView titleView;

	private RecyclingImageView ornamentPic;
	private RelativeLayout imageContainer;
	private TextView buyButton;
	private LinearLayout sendGiftLayout;
	private RadioGroup radioGroup;
	private RadioButton permanentRadio, dayRadio;
	private LinearLayout moneyLayout;
	private Button closeButton;

	/**
	 * Filled only in bindData's rarity 1 branch: the rank with priority 0 goes to permanentItem,
	 * any other rank to dayItem.
	 */
	private OrnamentRank dayItem, permanentItem;
	private Ornament ornament;
	private ImageOptions imageOptions;

	@SuppressLint("ValidFragment")
	public MyOtherDialog(Context context, Ornament ornament) {
		this.ornament = ornament;
		this.activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No-frame style with the NoTitleDialog theme; onStart then makes the window background
		// transparent.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NoTitleDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title feature is requested on the dialog before the content view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_other_dress_up, null);
		// findViews must run first because bindData writes to the cached views and loadImage uses
		// the image options built there.
		findViews();
		bindData();
		bindListeners();
		return rootView;
	}

	private void bindListeners() {
		reviewAnim.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		sendGiftLayout.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		permanentRadio.setOnCheckedChangeListener(this);
		dayRadio.setOnCheckedChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();

		// After super.onStart the dialog window exists; it gets a transparent background, a 50%
		// dim behind it and centered gravity.
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = 0.5f;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

	private void bindData() {
		loadImage();

		// The default height is 160dp; type 4 uses half the display width less 8dp, e.g. a 1080px
		// screen at density 3 gives (1080 - 24) / 2 = 528px, and type 10000 uses 150dp.
		int height = ViewHelper.dp2px(activity, 160);
		if (ornament.getType() == 4) {
			height = (ViewHelper.getDefaultDisplayWidth(activity) - ViewHelper
					.dp2px(activity, 8)) / 2;
		} else if (ornament.getType() == 10000) {

			height = ViewHelper.dp2px(activity, 150);
		}

		// ================ 图片大小{
		titleView.setText(ornament.getDescription());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		int dp2px = ViewHelper.dp2px(activity, 4);
		layoutParams.setMargins(dp2px, dp2px, dp2px, dp2px);
		imageContainer.setLayoutParams(layoutParams);
		// ================ }

		if (ornament.getType() == 10000) {
			reviewAnim.setVisibility(View.GONE);
		} else {
			reviewAnim.setVisibility(View.VISIBLE);
		}

		// Each rank rewrites the price text, so the last rank in the list decides what is shown
		// first; the radio group becomes visible only when a priority 0 rank exists.
		if (ornament.getRarity() == 1) {
			if (ornament.getRanks().size() > 0) {
				for (int i = 0; i < ornament.getRanks().size(); i++) {
					OrnamentRank rank = ornament.getRanks().get(i);
					if (rank.priority == 0) {
						permanentItem = rank;
						radioGroup.setVisibility(View.VISIBLE);
						// 0表示的是永久的
						priceView.setText(String.valueOf(permanentItem.stage));
						String pay_value = getString(R.string.pay_value);
						priceView.append(pay_value);
						buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);

					} else {
						dayItem = rank;
						priceView.setText(String.valueOf(dayItem.stage));
						// The day rank's priority is formatted into the pay_valeu string as the
						// suffix after its stage value.
						String pay_value = String.format(getString(R.string.pay_valeu),String.valueOf(dayItem.priority));
						priceView.append(pay_value);
						buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);

					}
				}
			}
		}else {
			// Rarities 2, 3 and 4 all hide gifting and show the not-reached label; the badge
			// switch below can still replace the label and background.
			if (ornament.getRarity() == 3) {
				sendGiftLayout.setVisibility(View.GONE);
				buyButton.setText(getString(R.string.not_reached_unlock));
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
			} else if (ornament.getRarity() == 2) {
				sendGiftLayout.setVisibility(View.GONE);
				buyButton.setText(getString(R.string.not_reached_unlock));
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
			} else if (ornament.getRarity() == 4) {
				sendGiftLayout.setVisibility(View.GONE);
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
				buyButton.setText(getString(R.string.not_reached_unlock));
			}

			// The badge comes from the manager's style for this id and type; values other than 7,
			// 8, 9, 10 and 12 leave the button as set above.
			switch (OrnamentManager.getManager().getStyle(ornament.getId(), ornament.getType()).badge) {
			case 7:
				buyButton.setText(R.string.buy_button_unlock);
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy);
				buyButton.setEnabled(false);
				break;
			case 8:
				buyButton.setText(R.string.buy_button_use);
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
				buyButton.setEnabled(true);
				break;
			case 9:
				// A VIP whose ornament tier is at most the configured value (default 200) gets the
				// use label when the day rank's stage isn't 0; everyone else gets the buy label.
				if (MasterManager.getMaster().isVip()) {
					int dressVipFreeGole = ServerConfig.getInteger(ServerConfig.DRESS_VIP_FREE_GOLE,200);
					if (ornament.getTier() <= dressVipFreeGole && dayItem.stage != 0) {
						buyButton.setText(R.string.buy_button_use);
						buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
					} else {
						buyButton.setText(R.string.buy_button_buy);
						buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
					}
				} else {
					buyButton.setText(R.string.buy_button_buy);
					buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
				}
				buyButton.setEnabled(true);
				break;
			case 10:
				// 正在使用
				buyButton.setText(R.string.cancel_the_use);
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
				buyButton.setEnabled(true);
				break;

			case 12:
				buyButton.setText(R.string.ornament_unlock);
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
				buyButton.setEnabled(true);
				break;

			default:
				break;
			}
		}
		// Installed ornaments override every label chosen above: purchased ones offer cancel-use,
		// others offer use.
		if (ornament.isInstalled()) {
			ornament.getOriginalPrice();

			if (ornament.isPurchased()) {
				buyButton.setText(getString(R.string.cancel_the_use));
				buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
			} else {
				buyButton.setText(getString(R.string.use));
				buyButton
						.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
			}
		}
	}

	private void buildImageOptions() {
		ImageOptions.Builder builder = new ImageOptions.Builder();

		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Corner);
		// Corner radius of 4.5dp, used only for the type 10000 picture in loadImage.
		builder.RoundedRadius(ViewHelper.dp2px(activity, 4.5f));
		imageOptions = builder.build();
	}

	private void findViews() {

		reviewAnim = (TextView) rootView.findViewById(R.id.review_anim);
		ornamentPic = (RecyclingImageView) rootView
				.findViewById(R.id.img_ornament_pic);
		imageContainer = (RelativeLayout) rootView.findViewById(R.id.rl_img);
		moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
		buyButton = (TextView) rootView.findViewById(R.id.tv_buy);
		sendGiftLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_send_gift);
		priceView = (TextView) rootView.findViewById(R.id.tv_price);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		closeButton = (Button) rootView.findViewById(R.id.btn_close);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
		dayRadio = (RadioButton) rootView.findViewById(R.id.radio_button_day);
		permanentRadio = (RadioButton) rootView
				.findViewById(R.id.radio_button_permanet);

		buildImageOptions();

	}

	private void loadImage() {
		// Type 10000 pictures are center-cropped and loaded through PrivilegeImageLoader with the
		// rounded options; all other types go through OrnamentHelper.
		if (ornament.getType() == 10000) {
			ornamentPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			PrivilegeImageLoader.load(ornament.getId(), ornamentPic, imageOptions);
		} else {
			OrnamentHelper.displayImage(ornament.getId(), ornamentPic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.review_anim:
			Intent intent = new Intent(getActivity(), MyAVGUi.class);
			// The ornament is handed to MyAVGUi through a static setter before the activity
			// starts.
			MyAVGUi.setOrnament(ornament);
			activity.startActivity(intent);
			break;
		case R.id.tv_buy:
			// The buy action is left to OrnamentManager, which receives only the host activity.
			OrnamentManager.onBuyClick(getActivity());
			break;
		case R.id.ll_send_gift:
			// Gifting acts on the manager's selected ornament rather than this dialog's field;
			// state 0 stops with a toast, and a true result from the gold check also stops.
			Ornament selected = OrnamentManager.getManager().getSelected();
			if (selected.getState() == 0) {
				Toast.makeText(getActivity(), "该操作仅支持金币购买哦~", Toast.LENGTH_SHORT).show();
				return;
			}

			if (GiftCheckHelper.checkGoldInsufficient(getActivity(), selected.getTier())) {
				return;
			}

			FriendSelectorUI.SelectorParams params = new FriendSelectorUI.SelectorParams();
			params.topTitle = "赠送好友";
			params.buttonTitle = getString(R.string.gift_giving_tip);
			// The selector allows exactly one friend and reports back through request code 1000.
			params.count = 1;
			FriendSelectorUI.start(getActivity(), params, 1000);
			break;
		case R.id.btn_close:
			dismiss();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request 1000 is handled, and it needs exactly one user id, a
		// non-null selected ornament and state 1.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			final int[] userIds = data.getIntArrayExtra("friend_selector_userid_list");
			if (userIds == null || userIds.length != 1) {
				return;
			}

			final Ornament selected = OrnamentManager.getManager().getSelected();
			if (selected == null) {
				return;
			}
			int state = selected.getState();

			if (state == 1) {// 可以进行赠送
				String displayName = FriendManager.getDisplayName(userIds[0]);
				SpannableStringBuilder message = new SpannableStringBuilder(
						String.format("确定花费%d金币购买个性装扮赠送给", selected.getTier()));
				// The span runs from the end of the price sentence to the end of the name, so only
				// the friend's name gets the theme color; e.g. a 20-character prefix and a
				// 5-character name color characters 20 to 25.
				int start = message.length();
				message.append(displayName);
				message.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)),
						start, message.length(), 0);
				message.append("吗");

				AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
				builder.setTitle(R.string.common_prompt);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Connectivity is checked when OK is pressed, not when the prompt opens.
						if (!NetworkHelper.isConnected(getActivity())) {
							Toast.makeText(getActivity(), R.string.common_network_unavailable,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The base price is truncated to int before sending, so for example 12.9
						// is sent as 12.
						OrnamentManager.getManager().sendBuy(selected.getType(),
								selected.getId(), selected.getState(), userIds[0],
								(int) selected.getBasePrice());
					}
				});
				builder.setNegativeButton(R.string.common_cancel, null);
				Dialog dialog = builder.create();
				dialog.setCancelable(true);
				// The prompt closes on back or the buttons, but not on a touch outside it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.radio_button_day:

			// Selecting the day option shows that rank's price, then copies its priority into
			// amount, its count into remaining and its stage into total price.
			if (isChecked && dayItem != null) {
				priceView.setText(String.valueOf(dayItem.stage));
				String pay_value = String.format(getString(R.string.pay_valeu),
						String.valueOf(dayItem.priority));
				priceView.append(pay_value);
				ornament.setAmount((long) dayItem.priority);
				ornament.setRemaining(dayItem.count);
				ornament.setTotalPrice(dayItem.stage);

			}
			break;
		case R.id.radio_button_permanet:
			if (isChecked) {
				// The permanent option uses the plain pay_value suffix and copies the same three
				// values from the permanent rank.
				priceView.setText(String.valueOf(permanentItem.stage));
				String pay_value = getString(R.string.pay_value);
				priceView.append(pay_value);
				ornament.setAmount((long) permanentItem.priority);
				ornament.setRemaining(permanentItem.count);
				ornament.setTotalPrice(permanentItem.stage);

			}
			break;
		}

	}

}
