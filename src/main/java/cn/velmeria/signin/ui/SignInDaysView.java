/*
 * A sign-in panel that inflates its layout, wires the help and WeChat sign-in buttons, and sets
 * the coin expiry tip once at construction. The host calls setAllSignInDays once sign-in data is
 * loaded. That call copies the streak from SignInManager into fields, rewrites the
 * days-before-gift label and hands the streak and make-up count to the embedded
 * SignInProgressView. The stored streak is read again when building the help page URL. The host
 * reaches the reward text and sign button through getters, and calls showGetCoinAnim to float a
 * "+N" label over the panel.
 */
package cn.velmeria.signin.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.signin.manager.SignInManager;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;
import common.ui.SignWechatUI;

public class SignInDaysView extends RelativeLayout {

    private TextView mNextGiftDayNumber; //连续签到多少天后得礼物
    private TextView mSignInRewardInfo; //签到奖励信息
    private SignInProgressView mSignInProgressView; //签到进度条
    private TextView mSignBtn;
    private TextView mRewardCoin;
    private TextView mGoldBeanValid; //金豆多久到期提示

    /**
     * Cached by setAllSignInDays and 0 until then, so the help URL carries sign_days=0 if the help
     * page is opened before that call.
     */
    private int mAllSignInDays; //已经连续签到的天数

    private int mCanSignDayNum; //可以补签的天数
    
    public SignInDaysView(Context context) {
        this(context, null);
    }

    public SignInDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initViews, because every findViewById there searches the
        // layout added here.
        inflate(context, R.layout.view_task_sign_in,this);
        initViews();
    }

    /**
     * 更新总的签到天数，并保存在类里面的变量中
     */
    public void setAllSignInDays() {

        mAllSignInDays = SignInManager.getSignInDays();
        mCanSignDayNum = SignInManager.getSignInInfo().getReplenishSignCount();

        // The label is rewritten before the progress bar is updated, and each reads SignInManager
        // on its own.
        updateAllDays();

        mSignInProgressView.setSignInDays(mAllSignInDays,SignInManager.getSignInInfo().getReplenishSignCount());
    }

    /**
     * 更新签到天数
     */
    private void updateAllDays(){

        int beforeGiftDays = SignInManager.calcBeforeGiftDays();

        // Zero days remaining shows the congratulation string instead of a count.
        if (beforeGiftDays == 0) {
            mNextGiftDayNumber.setText(R.string.task_sign_gift_congratulations);
        } else {
            String dayNum = String.valueOf(beforeGiftDays);
            String content = AppUtils.getContext().getString(R.string.task_sign_get_gift_before_day, dayNum);

            // Only the first occurrence of the number text inside the formatted string is styled;
            // for 3 days, the characters "3" are enlarged 1.35 times and tinted.
            int index = content.indexOf(dayNum);
            int endIndex = index + dayNum.length();

            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new RelativeSizeSpan(1.35f), index, endIndex, 33);
            spannableString.setSpan(new ForegroundColorSpan(0xffffd832), index, endIndex, 33);
            mNextGiftDayNumber.setText(spannableString);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mNextGiftDayNumber = (TextView)findViewById(R.id.sign_in_count);
        mSignInRewardInfo = (TextView) findViewById(R.id.sign_in_reward_info);
        mSignInProgressView = (SignInProgressView) findViewById(R.id.sign_in_progress);
        mSignBtn = (TextView) findViewById(R.id.sign_in_btn);
        mRewardCoin = (TextView) findViewById(R.id.sign_in_coin);
        mGoldBeanValid = (TextView) findViewById(R.id.task_gold_bean_valid);

        // The gift icon lives inside the progress view's layout, so it is looked up through that
        // view; tapping it or the help button opens the same rules page.
        mSignInProgressView.findViewById(R.id.gift_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignInHelp();
            }
        });
        findViewById(R.id.help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignInHelp();
            }
        });

        findViewById(R.id.wechat_sign_in_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWechatSignInHelp();
            }
        });
        // updateGoldValidTip is called only here, so a later change to the server config shows
        // only after the view is rebuilt.
        updateGoldValidTip();
    }

    /**
     * 展示微信签到界面
     */
    private void showWechatSignInHelp(){

        SignWechatUI.startSignWechat(getContext());
    }

    /**
     * 显示签到规则
     */
    private void showSignInHelp() {
        //点击进入签到规则界面
        String helpUrl = ServerEnvironment.getClientBaseUrl() + "/help/GoldsEarnExplain?sign_days=" + mAllSignInDays;
        // The two boolean flags are passed as given, along with the installed version, the master
        // id and that master's cached user card.
        BrowserUI.openUrl(getContext(), helpUrl, false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserCardInfo(MasterManager.getMasterId()));
    }

    private void updateGoldValidTip(){
        // When the server config has no expiry value, the string "6" is inserted into the tip.
        String aTip = AppUtils.getContext().getString(R.string.task_get_gold_vaild_tip, ServerConfig.getString(ServerConfig.COINS_EXPIRE_MONTH, "6"));
        mGoldBeanValid.setText(aTip);
    }


    public TextView getSignInRewardInfo() {
        return mSignInRewardInfo;
    }

    public TextView getSignInBtn() {
        return mSignBtn;
    }

    /**
     * 显示签到增加的金币动画
     * @param rewardCoin 获得的金币数
     */
    public void showGetCoinAnim(final int rewardCoin) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_up_task_coin);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Text and visibility are set when the animation starts, and the label hides again
                // when it ends, so it is visible only while the pop-up runs.
                mRewardCoin.setText("+" + String.valueOf(rewardCoin));
                mRewardCoin.setVisibility(VISIBLE);
                // A message with this fixed id is sent each time the animation starts.
                MessageProxy.sendEmptyMessage(40140040);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRewardCoin.setVisibility(INVISIBLE);
            }
        });

        mRewardCoin.startAnimation(animation);
    }
}
