/*
 * Drives the daily sign-in section of a BaseActivity: it wires the sign-in button, sends the
 * sign-in request and reacts to result messages from MessageProxy. InnerHandler forwards each
 * message through a weak reference to handleMessage. That method refreshes the SignInDaysView from
 * SignInManager.getSignInInfo(), shows the success toast and coin animation, and opens
 * SignCatchRewardDialog, guarded by mIsRewardDialogShowing and SignInManager.sIsSignRewardWaiting.
 * Call initSignInPlugin after constructing, and clear when the owner is done, which unregisters
 * the handler.
 */
package cn.velmeria.signin;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInRequest;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.ui.SignInDaysView;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import java.lang.ref.WeakReference;

import share.DailySignShare;

public class SignInPlugin {
	
	private final String PLUGIN_SIGN_IN_NAME = "signin";
	
	private BaseActivity mActivity;
	
	private SignInDaysView mSignInDaysView;
	
	private boolean mIsRewardDialogShowing = false;
	
	private int[] mMessages = new int[]{
			40090008,
			40090009,
			40090023,
			40090024,
			40090028,
	};
	
	public SignInPlugin(BaseActivity activity, SignInDaysView signInDaysView) {
		mActivity = activity;
		mSignInDaysView = signInDaysView;
		mSignInDaysView.setVisibility(View.VISIBLE);
		
		// mHandler is declared further down, but field initializers run before the constructor
		// body, so it is already set here.
		MessageProxy.register(mMessages, mHandler);
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 40090009:
				updateSignInView();
				break;
			case 40090008:
				// msg.arg1 is formatted into the toast and also passed to showGetCoinAnim.
				if (SignInManager.getSignInInfo().getReplenishSignCount() > 0) {
					mActivity.showToast(mActivity.getString(R.string.task_sign_in_replenish_success_toast, msg.arg1));
				} else {
					mActivity.showToast(mActivity.getString(R.string.task_sign_in_success_toast, msg.arg1));
				}
				//更新签到信息
				mSignInDaysView.showGetCoinAnim(msg.arg1);
				updateSignInView();;
				break;
			case 40090024:
				// Clearing the guard when the reward list arrives lets a later reward message open
				// a new dialog.
				mIsRewardDialogShowing = false;
				break;
			case 40090023:
				// A second reward message while a dialog is pending is ignored. The shared waiting
				// flag set here is cleared by the dialog's dismiss.
				if (!mIsRewardDialogShowing) {
					mIsRewardDialogShowing = true;
					SignInManager.sIsSignRewardWaiting = true;
					new SignCatchRewardDialog(mActivity).show();
				}
				break;
		default:
			break;
		}
	}

	private static class InnerHandler extends Handler {
		WeakReference<SignInPlugin> plugin;
		
		InnerHandler(SignInPlugin plugin) {
			this.plugin = new WeakReference<SignInPlugin>(plugin);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SignInPlugin plugin = this.plugin.get();
			if (plugin != null) {
				plugin.handleMessage(msg);
			}
		}
	}
	
	private Handler mHandler = new InnerHandler(this);
	
	public void initSignInPlugin() {
		// Deferred with post to run after the current UI work; a missing SignInInfo counts as 1,
		// so the button is enabled.
		mSignInDaysView.getSignInBtn().post(new Runnable() {
			
			@Override
			public void run() {
				SignInInfo signInInfo = SignInManager.getSignInInfo();
				int replenishSignCount = 1;
				if (signInInfo != null) {
					replenishSignCount = signInInfo.getReplenishSignCount();
				}
				if (replenishSignCount != 0) {
					mSignInDaysView.getSignInBtn().setEnabled(true);
				}
			}
		});
		mSignInDaysView.getSignInBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled before the request to block double taps; dailySignIn enables it again
				// when it does not send.
				mSignInDaysView.getSignInBtn().setEnabled(false);
				dailySignIn();
			}
		});
		// Renders the cached state first, then querySignIn asks SignInManager for fresh data.
		updateSignInView();
		SignInManager.querySignIn();
	}
	public void clear() {
		mActivity = null;
		MessageProxy.unregister(mMessages, mHandler);
	}
	private void dailySignIn() {
		// The request is sent only when showNetworkUnavailableIfNeed returns false; otherwise the
		// button is enabled again for a retry.
		if (!mActivity.showNetworkUnavailableIfNeed()) {
			SignInRequest.dailySignIn();
		} else {
			mSignInDaysView.getSignInBtn().setEnabled(true);
		}
	}
	
	/**
	 * A count of 0 disables the button with the finished text, and 1 enables it with the plain
	 * sign text. Above 1 it shows the replenish text with the count minus one, so 3 shows 2. A
	 * null SignInInfo counts as 1 and as 0 attended days.
	 */
	private void updateSignInView() {
		mSignInDaysView.setAllSignInDays();
		int replenishSignCount = 1;
		SignInInfo signInInfo = SignInManager.getSignInInfo();
		if (signInInfo != null) {
			replenishSignCount = signInInfo.getReplenishSignCount();
		}
		mSignInDaysView.getSignInRewardInfo().setVisibility(View.VISIBLE);
		if (replenishSignCount == 0) {
			mSignInDaysView.getSignInBtn().setEnabled(false);
			mSignInDaysView.getSignInBtn().setText(R.string.task_sign_in_today_finish);
		} else if (replenishSignCount == 1){
			mSignInDaysView.getSignInBtn().setEnabled(true);
			mSignInDaysView.getSignInBtn().setText(R.string.task_sign);
		} else if (replenishSignCount >= 1){
			mSignInDaysView.getSignInBtn().setEnabled(true);
			mSignInDaysView.getSignInBtn().setText(String.format(mActivity.getString(R.string.task_replenish_sign), signInInfo.getReplenishSignCount()-1));
		}
		String daysSignInfo = AppUtils.getContext().getString(R.string.task_sign_in_continue_day, signInInfo != null ? signInInfo.getAttendDays() : 0);
		mSignInDaysView.getSignInRewardInfo().setText(daysSignInfo);
	}

	private void showDailySignCard()
	{
		// Shows the share card only while mActivity is still set and the image URL is non-empty.
		if(mActivity != null && !TextUtils.isEmpty(SignInManager.getDailyImageUrl())){
			new DailySignShare(mActivity,SignInManager.getDailyImageUrl()).show();
		}
	}

}
