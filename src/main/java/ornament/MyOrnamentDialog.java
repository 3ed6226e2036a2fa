/*
 * Dialog that previews one ornament, shows its price options and offers buy, use or gift actions.
 * onCreateView inflates the layout, then runs findViews, bindListeners and bindData in that order,
 * because the last two use the views the first one binds. bindData picks the avatar and animation
 * by ornament type, fills in prices for rarity 1 and hides purchase controls for rarities 2 to 4.
 * It then lets the style badge and then the installed state overwrite the button in turn. The
 * radio buttons copy the chosen rank's values onto the ornament, and clicks close the dialog, open
 * a friend picker for gifting or hand buying to OrnamentManager.
 */
package ornament;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.graphics.ImageOptions;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.widget.OrnamentAvatarView;

import friend.FriendSelectorUI;

import ornament.core.OrnamentHelper;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.fly.OrnamentRank;
import ornament.widget.OrnamentFlyView;

import shop.manager.GiftCheckHelper;

/**
 * Suppresses the lint rule that fragments use only a no-argument constructor, since the ornament
 * arrives through the constructor below.
 */
@SuppressLint("ValidFragment")
public class MyOrnamentDialog extends DialogFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    /**
     * Set by the constructor and cleared in onDestroyView; it is read by bindData and by the radio
     * handler.
     */
    public Ornament ornament;
    private TextView priceView,titleView, buyButton;
    private Button closeButton;
    private RelativeLayout backgroundLayout,ornamentLayout;
    private OrnamentAvatarView avatarView;
    private LinearLayout moneyLayout, giftLayout;
    private OrnamentFlyView flyView;
    private RadioButton permanentRadio,dayRadio;
    private RadioGroup radioGroup;
    private View rootView;
    /**
     * The permanent and timed price options, taken from the ornament's ranks in bindData; either
     * one stays null when no such rank exists.
     */
    private OrnamentRank permanentItem,dayItem;
    private ImageOptions imageOptions;
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar must be removed before the dialog's content is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_ornament, null);
        findViews();
        bindListeners();
        bindData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            // A transparent window background leaves only the layout's own drawing visible, and
            // dimAmount 0.5 darkens what lies behind the dialog by half.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.dimAmount = 0.5f;// 背景透明度
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void dismiss() {
        // Animations in the fly view are stopped before the dialog goes away.
        if (flyView != null){
            flyView.stopAll();
        }
        super.dismiss();
    }

    private void bindListeners(){
        buyButton.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        permanentRadio.setOnCheckedChangeListener(this);
        dayRadio.setOnCheckedChangeListener(this);
        // Taps on the ornament layout close the dialog through onClick.
        ornamentLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
    }

    @SuppressLint("ValidFragment")
    public MyOrnamentDialog(Ornament ornament){
        this.ornament = ornament;
    }

    private void bindData(){
        // userId must be set before any loadAvatar call below, because loadAvatar passes it to the
        // avatar loader.
        userId = MasterManager.getMasterId();
        if (ornament != null){
            titleView.setText("" + ornament.getDescription());
            // Type 1 previews the ornament on the avatar itself. Types 2 and 3 show the first type
            // 1 ornament instead, and type 3 also plays its fly animation. Type 10000 loads
            // nothing.
            switch (ornament.getType()){//加载头像
                case 1:
                    loadAvatar(ornament.getId());
                    break;
                case 2:
                    loadAvatar(OrnamentManager.getFirstOrnamentId(1));
                    break;
                case 3:
                    loadAvatar(OrnamentManager.getFirstOrnamentId(1));
                    OrnamentHelper.showFly(ornament.getId(),flyView);
                    flyView.setVisibility(View.VISIBLE);
                    break;
                case 10000:
                    break;
            }

            if (ornament.getRarity() == 1) {
                if (ornament.getRanks().size() > 0){
                    // Each rank overwrites the price text, so the last rank in the list is the one
                    // shown: for a permanent rank followed by a 7-day rank, the 7-day price
                    // remains. The radio group appears only if a permanent rank (priority 0)
                    // exists, and dayItem ends up as the last rank with a non-zero priority.
                    for (int i = 0;i<ornament.getRanks().size();i++){
                        OrnamentRank item = ornament.getRanks().get(i);
                        if (item.priority == 0){//永久
                            permanentItem = item;
                            radioGroup.setVisibility(View.VISIBLE);
                            priceView.setText(String.valueOf(item.stage));
                            String format = getString(R.string.pay_value);
                            priceView.append(format);
                            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                        } else {
                            dayItem = item;
                            priceView.setText(String.valueOf(item.stage));
                            // pay_valeu is a format string that takes the rank's priority as its
                            // argument.
                            String format = String.format(getString(R.string.pay_valeu),String.valueOf(item.priority));
                            priceView.append(format);
                            buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                        }
                    }
                }
            }else if (ornament.getRarity() == 3){
                // Rarities 2, 3 and 4 hide the gift, price and option controls and show the unlock
                // text on the button.
                giftLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                buyButton.setText(getString(R.string.not_reached_unlock));
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
            } else if (ornament.getRarity() == 2) {
                giftLayout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                buyButton.setText(getString(R.string.not_reached_unlock));
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
            } else if (ornament.getRarity() == 4) {
                giftLayout.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                buyButton.setText(getString(R.string.not_reached_unlock));
            }
            // The badge switch runs after the rarity block and overrides its button text and
            // background; badges not listed here leave them as they were.
            switch (OrnamentManager.getManager().getStyle(ornament.getId(), ornament.getType()).badge){
                case 7:
                    buyButton.setText(R.string.buy_button_unlock);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy);
                    buyButton.setEnabled(false);
                    break;
                case 12:
                    buyButton.setText(R.string.ornament_unlock);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                    buyButton.setEnabled(true);
                    break;
                case 8:
                    buyButton.setText(R.string.buy_button_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                    buyButton.setEnabled(true);
                    break;
                case 10:
                    buyButton.setText(R.string.cancel_the_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                    buyButton.setEnabled(true);
                    break;
                case 9:
                    // VIP users get use instead of buy when the ornament's tier is within the
                    // server's free limit (299 if unset) and a timed rank with a non-zero stage
                    // exists.
                    if(MasterManager.getMaster().isVip() && ornament.getTier() <= ServerConfig.getInteger(ServerConfig.DRESS_VIP_FREE_GOLE,299)
                            && dayItem != null && dayItem.stage != 0){
                        buyButton.setText(R.string.buy_button_use);
                        buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                    } else{
                        buyButton.setText(R.string.buy_button_buy);
                        buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                    }
                    buyButton.setEnabled(true);
                    break;
            }

            // Installed state is applied last, so it takes precedence over both blocks above:
            // purchased shows cancel-use, otherwise the button shows use.
            if (ornament.isInstalled()) {
                ornament.getOriginalPrice();
                if (ornament.isPurchased()) {
                    buyButton.setText(getString(R.string.cancel_the_use));
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_o);
                } else {
                    buyButton.setText(getString(R.string.use));
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                }
            }
        }
    }

    private void findViews(){
        ornamentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_ornament);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_background);
        avatarView = (OrnamentAvatarView) rootView.findViewById(R.id.icon_avatar);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_money);
        closeButton = (Button) rootView.findViewById(R.id.btn_close);
        buyButton = (TextView) rootView.findViewById(R.id.tv_buy);
        giftLayout = (LinearLayout) rootView.findViewById(R.id.ll_send_gift);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg);
        dayRadio = (RadioButton) rootView.findViewById(R.id.radio_button_day);
        permanentRadio = (RadioButton) rootView.findViewById(R.id.radio_button_permanet);
        // Avatar images load fully rounded, with the same placeholder shown while loading and on
        // failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptions = builder.build();
        flyView = (OrnamentFlyView) rootView.findViewById(R.id.ornament_fly_view);
    }

    private void loadAvatar(int ornamentId){
        OrnamentAvatarLoader.loadOrnamentAvatar(userId,ornamentId,avatarView,imageOptions);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the dialog does not keep the ornament or the user id after its view is
        // gone.
        ornament = null;
        userId = 0;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.layout_ornament:
                dismiss();
                break;
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.ll_send_gift://赠送礼物
                // Gifting works on the manager's currently selected ornament, not on the ornament
                // passed to this dialog.
                Ornament ornament = OrnamentManager.getManager().getSelected();
                // State 0 ornaments cannot be gifted; the user gets a toast and the flow stops.
                if (ornament.getState() == 0){
                    Toast.makeText(getActivity(), "该操作仅支持金币购买哦~",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stops here when the gold check reports too little gold for the ornament's tier.
                if (GiftCheckHelper.checkGoldInsufficient(getActivity(),ornament.getTier())) {
                    return;
                }
                FriendSelectorUI.SelectorParams params = new FriendSelectorUI.SelectorParams();
                params.topTitle = "赠送好友";
                params.buttonTitle = getString(R.string.gift_giving_tip);
                params.count = 1;
                // Opens the friend picker for one friend with request code 1000.
                FriendSelectorUI.start(getActivity(), params, 1000);
                break;
            case R.id.tv_buy:
                // Buying is handed entirely to OrnamentManager.
                OrnamentManager.onBuyClick(getActivity());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.radio_button_day:
                // Selecting the timed option shows its price with its priority filled into the
                // format. It also copies the rank's priority, count and stage onto the ornament as
                // amount, remaining and total price.
                if (isChecked && dayItem != null){
                    priceView.setText(String.valueOf(dayItem.stage));
                    String format = String.format(getString(R.string.pay_valeu),String.valueOf(dayItem.priority));
                    priceView.append(format);
                    ornament.setAmount(dayItem.priority);
                    ornament.setRemaining(dayItem.count);
                    ornament.setTotalPrice(dayItem.stage);
                    buyButton.setText(R.string.buy_button_use);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_yellow);
                }
                break;
            case R.id.radio_button_permanet:
                // Same as the timed case but with the permanent rank, the plain price suffix and
                // the buy button.
                if (isChecked){
                    priceView.setText(String.valueOf(permanentItem.stage));
                    String format = getString(R.string.pay_value);
                    priceView.append(format);
                    ornament.setAmount(permanentItem.priority);
                    ornament.setRemaining(permanentItem.count);
                    ornament.setTotalPrice(permanentItem.stage);
                    buyButton.setText(R.string.buy_button_buy);
                    buyButton.setBackgroundResource(R.drawable.ornament_btn_buy_red);
                }
                break;
        }
    }
}
