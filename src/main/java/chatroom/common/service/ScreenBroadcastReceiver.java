/*
 * Turns screen-on, screen-off and user-present broadcasts into calls on a single optional
 * listener. Any other action, or a broadcast that arrives before a listener is set, is ignored.
 */
package chatroom.common.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
	private ScreenStateListener screenListener;

	/**
	 * Replaces any earlier listener. Passing null silences the callbacks but leaves the receiver
	 * registered.
	 */
	public void setScreenStateListener(ScreenStateListener screenListener) {
		this.screenListener = screenListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
			if (screenListener != null) {
				screenListener.onScreenOn();
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
			if (screenListener != null) {
				screenListener.onScreenOff();
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
			if (screenListener != null) {
				screenListener.onUserPresent();
			}
		}
	}
}
