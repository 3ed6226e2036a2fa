/*
 * Keeps a reminder switch in SignInRemindView in step with AppSettings.isSignInRemind(). Toggling
 * the switch sends setAttendRemind with the new value, and message 40000029 makes updateView read
 * the setting again. initSignInRemind wires the listener, shows the stored value and requests the
 * current setting from the server; clear unregisters the handler.
 */
package cn.velmeria.signin;

import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.signin.manager.SignInRequest;
import cn.velmeria.signin.ui.SignInRemindView;

import common.settings.AppSettings;
import common.ui.BaseActivity;

public class SignInRemind {
	
	private final String PLUGIN_SIGN_IN_NAME = "signin";
	
	private BaseActivity mActivity;
	
	private SignInRemindView mSignInRemindView;
	
	private int[] mMessages = new int[]{
			40000029,
	};
	
	public SignInRemind(BaseActivity activity, SignInRemindView signInReminView) {
		mActivity = activity;
		mSignInRemindView = signInReminView;
		registerMessages();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40000029:
				updateView();
				break;

			default:
				break;
			}
		};
	};
	
	public void initSignInRemind() {
		mSignInRemindView.getSwitchChekBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Sends only when the new state differs from the stored setting, so updateView's
				// own setChecked triggers no request. For example, with the setting false,
				// checking gives true == !false and sends 1.
				if (isChecked == !AppSettings.isSignInRemind()) {
					SignInRequest.setAttendRemind(!AppSettings.isSignInRemind() ? 1 : 0);
				}
			}
		});
		updateView();
		SignInRequest.getAttendRemind();
	}	
	public void clear() {
		unregisterMessages();
	}
	
	private void updateView() {
		mSignInRemindView.getSwitchChekBox().setChecked(AppSettings.isSignInRemind());
	}
	
	/**
	 * Registers each id separately with the same handler, and unregisterMessages removes them the
	 * same way.
	 */
	private void registerMessages() {
		for (int msgId : mMessages) {
			MessageProxy.register(msgId, mHandler);
		}
	}
	
	private void unregisterMessages() {
		for (int msgId : mMessages) {
			MessageProxy.unregister(msgId, mHandler);
		}
	}

}
