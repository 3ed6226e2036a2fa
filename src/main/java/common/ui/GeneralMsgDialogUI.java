/*
 * Dialog-style activity that shows a title, a message and up to three buttons described by
 * ButtonDescriptor objects, and can drive an app update check. start stores the caller's context
 * in a static field and passes the texts and descriptors as extras, which onInitView and
 * onInitData bind to the views. A button with action type 2 either replays stored version codes as
 * message 40080002 or starts VersionManager.startCheck, depending on the channel id. Results come
 * back through the registered message ids in handleMessage, or through VersionResultHandler, which
 * posts 40080004 so handleMessage can open the update dialog on the saved caller context.
 */
package common.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PackageHelper;

import com.torvedor.music.R;

import java.lang.ref.SoftReference;

import common.cache.VersionManager;
import common.channel.ChannelInfo;
import common.model.ButtonDescriptor;
import common.model.VersionInfo;
import common.settings.AppSettings;

public class GeneralMsgDialogUI extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private TextView messageView;
	
	private Button leftButton;
	private Button centerButton;
	private Button rightButton;
	
	private ButtonDescriptor leftDescriptor;
	private ButtonDescriptor centerDescriptor;
	private ButtonDescriptor rightDescriptor;

	/**
	 * Caller context kept from start so the update dialog can be shown on it after this activity
	 * has finished; it is cleared once read in the 40080004 case and in onDestroy.
	 */
	private static Context appContext;
	
	/**
	 * Message ids handled in handleMessage; they are registered in onCreate, and 40080001 and
	 * 40080002 are unregistered again once either of them arrives.
	 */
	private int[] messageIds = {//
			40080003,//
			40080001,//
			40080002,//
			40080004//
	};

	/**
	 * Any descriptor may be null; onInitData then removes the matching button from the layout.
	 */
	public static void start(Context context, String title, String message,//
			ButtonDescriptor leftDescriptor, ButtonDescriptor centerDescriptor,//
			ButtonDescriptor rightDescriptor) {
		appContext=context;
		Intent intent = new Intent(context, GeneralMsgDialogUI.class);

		Bundle b = new Bundle();

		b.putString("title", title);
		b.putString("message", message);

		b.putSerializable("left_button_descriptor", leftDescriptor);
		b.putSerializable("center_button_descriptor", centerDescriptor);
		b.putSerializable("right_button_descriptor", rightDescriptor);

		intent.putExtras(b);

		context.startActivity(intent);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 40080001 drops both the 40080001 and 40080002 registrations, so a late result no
		// longer reaches this finishing dialog.
		case 40080001:
			unregisterMessages(40080002);
			unregisterMessages(40080001);
			showToast(R.string.update_fail_check);
			finish();
			break;

		// version info result
		case 40080002:
			// A result cancels the pending 40080001, both its registration and any copy already
			// queued on the handler, so the failure toast cannot follow a success.
			unregisterMessages(40080001);
			getHandler().removeMessages(40080001);
			VersionInfo v = (VersionInfo) msg.obj;
			AppLogger.d("GeneralMsgDialogUI", v.toString());
			VersionManager.setLatestVersion(v.getLatestVersion());
			VersionManager.setMinVersion(v.getMinVersion());
			
			handleVersionResult();
			break;

		case 40080003:
			showToast(R.string.update_fail_check);
			finish();
			break;

		// an update is available: show the update dialog
		case 40080004:
			// finish only schedules destruction, so appContext is still set when read just below;
			// clearing it means a stored caller serves a single update dialog.
			finish();
			Context caller = appContext;
			appContext = null;
			// No dialog is shown when no caller was stored or the caller activity is already
			// finishing.
			if (caller == null || (caller instanceof Activity && ((Activity) caller).isFinishing())) {
				break;
			}
			VersionManager.showUpdateDialog(caller);
			break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_general_msg_dialog);
		// Registration happens before any button can start a check, so replies sent through
		// MessageProxy reach handleMessage.
		registerMessages(messageIds);
	}

	@Override
	protected void onDestroy() {
		appContext = null;
		super.onDestroy();
	}

	@Override
	protected void onInitView() {
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		
		leftButton = (Button) findViewById(R.id.left_button);
		centerButton = (Button) findViewById(R.id.center_button);
		rightButton = (Button) findViewById(R.id.right_button);
		
		configureTouchOutside(false);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void configureTouchOutside(boolean finish) {
		// setFinishOnTouchOutside is only called above API level 11, where a touch outside the
		// dialog then no longer closes it.
		if (Build.VERSION.SDK_INT > 11) {
			setFinishOnTouchOutside(false);
		}
	}

	@Override
	protected void onInitData() {
		titleView.setText(getIntent().getStringExtra("title"));
		messageView.setText(getIntent().getStringExtra("message"));
		
		leftDescriptor = (ButtonDescriptor) getIntent()
				.getSerializableExtra("left_button_descriptor");
		centerDescriptor = (ButtonDescriptor) getIntent()
				.getSerializableExtra("center_button_descriptor");
		rightDescriptor = (ButtonDescriptor) getIntent()
				.getSerializableExtra("right_button_descriptor");

		// A null or invisible descriptor hides the button; otherwise its text, clickability and
		// this listener come from the descriptor, so onClick only sees buttons whose descriptor is
		// non-null.
		if (leftDescriptor == null || !leftDescriptor.isVisible()) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setText(leftDescriptor.getText());
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setClickable(leftDescriptor.isClickable());
			leftButton.setOnClickListener(this);
		}
		if (centerDescriptor == null || !centerDescriptor.isVisible()) {
			centerButton.setVisibility(View.GONE);
		} else {
			centerButton.setText(centerDescriptor.getText());
			centerButton.setVisibility(View.VISIBLE);
			centerButton.setClickable(centerDescriptor.isClickable());
			centerButton.setOnClickListener(this);
		}
		if (rightDescriptor == null || !rightDescriptor.isVisible()) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setText(rightDescriptor.getText());
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setClickable(rightDescriptor.isClickable());
			rightButton.setOnClickListener(this);
		}
	}

	// action type 2 starts the update flow, any other closes the dialog
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_button:
			if (leftDescriptor.getActionType() != 2) {
				finish();
			} else {
				handleButtonAction();
			}
			break;

		case R.id.center_button:
			if (centerDescriptor.getActionType() != 2) {
				finish();
			} else {
				handleButtonAction();
			}
			break;

		case R.id.right_button:
			if (rightDescriptor.getActionType() != 2) {
				finish();
			} else {
				handleButtonAction();
			}
			break;
		}
	}

	private void handleButtonAction() {
		// Channel 89001 runs the full VersionManager check; every other channel goes through
		// requestUpdate.
		if (ChannelInfo.getChannelId()!=89001) {
			requestUpdate();
		}else {
			checkVersion();
		}
	}

	private void requestUpdate() {
		// When either stored code is 0, version info is requested from VersionManager; otherwise
		// the stored codes are wrapped in a VersionInfo and posted as 40080002, which
		// handleMessage handles like a fetched result.
		if (AppSettings.getNewVersionCode()==0||AppSettings.getLimitVersion()==0) {
			VersionManager.requestVersionInfo();
		}else {
			VersionInfo info=new VersionInfo();
			info.setLatestVersion(AppSettings.getNewVersionCode());
			info.setMinVersion(AppSettings.getLimitVersion());
			Message msg=new Message();
			msg.what=40080002;
			msg.obj=info;
			MessageProxy.sendMessage(msg.what, msg.obj);
		}
	}

	private void checkVersion() {
		VersionManager.startCheck(this, new VersionResultHandler(this));
	}
	
	private static class VersionResultHandler implements
			VersionManager.UpdateCallback {

		/**
		 * Soft reference so the pending check does not keep the activity reachable; get() may
		 * return null, and then the toast and finish are skipped.
		 */
		private SoftReference<GeneralMsgDialogUI> softUi;

		public VersionResultHandler(GeneralMsgDialogUI ui) {
			softUi = new SoftReference<GeneralMsgDialogUI>(ui);
		}

		@Override
		public void onVersionResult(final VersionInfo versionInfo) {
			// Handling is posted to the UI thread because it shows toasts and finishes the
			// activity.
			Dispatcher.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleVersionInfo(versionInfo);
				}
			});
		}

		private void handleVersionInfo(VersionInfo versionInfo) {
			GeneralMsgDialogUI ui = softUi.get();
			if (versionInfo != null) {
				AppLogger.d("GeneralMsgDialogUI", versionInfo.toString());
				// An apk size of 0 or an empty, non-null md5 counts as a failed check; a null md5
				// passes this test.
				if (versionInfo.getApkSize() == 0
						|| (versionInfo.getMd5() != null
								&& versionInfo.getMd5().length() == 0)) {
					if (ui != null) {
						ui.showToast(R.string.update_fail_check);
						ui.finish();
					}
					return;
				}
				// Outside channel 89001 any accepted result posts 40080004; in 89001 only when the
				// installed version code is below the offered one, otherwise nothing is sent and
				// the dialog stays open.
				if (ChannelInfo.getChannelId() != 89001) {
					MessageProxy.sendEmptyMessage(40080004);
				} else if (PackageHelper.getVersionCode(AppUtils.getContext()) < versionInfo
						.getVersionCode()
						&& versionInfo.getApkSize() != 0) {
					MessageProxy.sendEmptyMessage(40080004);
				}
			} else {
				if (ui != null) {
					ui.showToast(R.string.update_fail_check);
					ui.finish();
				}
			}
		}
	}
		
	private void handleVersionResult() {
		// Example: current 10, min 11, latest 12 takes the second branch; current 11 with the same
		// bounds takes the third; both start the same check, while current 12 or more shows the
		// no-update toast and closes.
		if (VersionManager.getCurrentVersion() >= VersionManager
				.getLatestVersion()) {
			showToast(R.string.update_btn_result_tips_none);
			finish();
			return;
		}
		if (VersionManager.getCurrentVersion() < VersionManager.getMinVersion()) {
			VersionManager.startCheck(this, new VersionResultHandler(this));
			return;
		}
		if (VersionManager.getCurrentVersion() < VersionManager
				.getLatestVersion()) {
			AppLogger.d("GeneralMsgDialogUI", "当前版本：:"
					+ VersionManager.getCurrentVersion() + "-----"
					+ "最新版本：：" + VersionManager.getLatestVersion());
			VersionManager.startCheck(this, new VersionResultHandler(this));
		}
	}
}
