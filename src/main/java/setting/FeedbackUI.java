/*
 * Lets the user type up to 140 characters of feedback and send it with ReportApi.sendFeedback, or
 * jump to a device, audio-mode or network-diagnostics screen instead. Prefilled text can arrive in
 * the "extra_default_content" intent extra. onPreInitView stores it and onInitData writes it into
 * the editor, so the extra must be read before data init runs. A text watcher keeps the character
 * counter and the header submit button in step with the editor. The header buttons, the back key
 * and the editor's Done action all end in onClick, which decides between leaving, confirming the
 * exit and submitting trimmed text.
 */
package setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.ReportApi;

import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.audio.mode.AudioModeManager;
import common.audio.mode.AudioModeSelectorUI;
import common.debug.NetworkDiagnosticsUI;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class FeedbackUI extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private String defaultContent;

	private EditText contentEdit;
	private TextView countText;
	private TextView blackscreenProblemText;
	private TextView audioProblemText;
	private TextView networkProblemText;
	private final int maxLength = 140;

	public static void start(Context context) {
		Intent intent = new Intent(context, FeedbackUI.class);
		context.startActivity(intent);
	}

	/**
	 * The extra is optional; a null or empty value leaves the editor blank in onInitData.
	 */
	public static void start(Context context, String defaultContent) {
		Intent intent = new Intent(context, FeedbackUI.class);
		intent.putExtra("extra_default_content", defaultContent);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_setting_feedback);
	}

	@Override
	protected void onPreInitView() {
		defaultContent = getIntent().getStringExtra("extra_default_content");
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
		getHeader().getTitleView().setText(R.string.setting_feedback);
		getHeader().getRightTextBtn().setText(R.string.common_submit);
		// Starts disabled; ContentWatcher enables it once the text holds a non-whitespace
		// character.
		getHeader().getRightTextBtn().setEnabled(false);
		getHeader().getRightTextBtn().setOnClickListener(this);

		blackscreenProblemText = (TextView) findViewById(R.id.tv_blackscreen_problem);
		audioProblemText = (TextView) findViewById(R.id.tv_audio_problem);
		networkProblemText = (TextView) findViewById(R.id.tv_network_problem);

		findViewById(R.id.common_header_left_icon_btn).setOnClickListener(this);
		findViewById(R.id.common_header_right_text_btn).setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.setGravity(Gravity.TOP);
		contentEdit.setPadding(ViewHelper.dp2px(this, 10.0F), ViewHelper.dp2px(this, 10.0F), ViewHelper.dp2px(this, 10.0F), ViewHelper.dp2px(this, 10.0F));
		contentEdit.setOnEditorActionListener(this);
		contentEdit.addTextChangedListener(new ContentWatcher());
		contentEdit.setFocusable(true);
		countText = (TextView) findViewById(R.id.tv_num);

		ActivityHelper.showSoftInput(this, contentEdit);

		findViewById(R.id.tv_blackscreen_problem).setOnClickListener(this);
		findViewById(R.id.tv_audio_problem).setOnClickListener(this);
		findViewById(R.id.tv_network_problem).setOnClickListener(this);

		// setFlags replaces the paint's whole flag set, so anti-aliasing is listed again next to
		// the underline.
		blackscreenProblemText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		audioProblemText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		networkProblemText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onInitData() {
		// The filter stops typing at 140 characters, so the counter never goes past 140/140 while
		// typing.
		contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		countText.setText("0/140");

		if (!TextUtils.isEmpty(defaultContent)) {
			contentEdit.setText(defaultContent);
			// Puts the cursor after the prefilled text so typing continues at its end.
			contentEdit.setSelection(defaultContent.length());
		}
	}

	@Override
	public void onClick(View view) {
		String content = contentEdit.getText().toString();

		switch (view.getId()) {
			case R.id.common_header_left_icon_btn:
				// Whitespace-only text counts as empty: "   " closes at once, while any visible
				// character asks for confirmation first.
				if (content.trim().length() > 0) {
					showExitDialog();
				} else {
					finish();
				}
				break;
			case R.id.common_header_right_text_btn:
				// The trimmed check is repeated here because onEditorAction calls this branch
				// directly, whatever the button's enabled state.
				if (content.trim().length() > 0) {
					submitFeedback(content.trim());
				}
				break;
			// Each problem link opens its own screen and finishes this one, discarding typed text
			// without the exit dialog.
			case R.id.tv_blackscreen_problem:
				startActivity(new Intent(this, DevicesSettingUI.class));
				finish();
				break;
			case R.id.tv_audio_problem:
				startActivity(new Intent(this, AudioModeSelectorUI.class));
				finish();
				break;
			case R.id.tv_network_problem:
				NetworkDiagnosticsUI.start(this);
				finish();
				break;
			default:
				break;
		}
	}

	private void submitFeedback(String feedback) {
		ActivityHelper.hideSoftInput(this);

		// Sends only when showNetworkUnavailableIfNeed returns false; otherwise no waiting dialog
		// appears and the text stays in the editor.
		if (!showNetworkUnavailableIfNeed()) {
			showWaitingDialog(R.string.common_submitting);
			ReportApi.sendFeedback(feedback, new CompletionListener<Boolean>() {
				@Override
				public void onCompleted(ApiResult<Boolean> apiResult) {
					dismissWaitingDialog();

					// Success needs both a successful call and a true payload; on failure the
					// screen stays open with the text so the user can retry.
					if (apiResult.isSuccess() && apiResult.getData()) {
						showToast(R.string.setting_feedback_commit_success_tips);
						finish();
					} else {
						showToast(R.string.setting_feedback_commit_fail_tips);
					}
				}
			});
		}
	}

	private class ContentWatcher extends SimpleTextWatcher {

		@Override
		public void afterTextChanged(Editable editable) {
			// Enabling uses trimmed text but the counter uses the raw length: "  a " shows 4/140
			// with submit enabled.
			getHeader().getRightTextBtn().setEnabled(editable.toString().trim().length() > 0);
			countText.setText(editable.toString().length() + "/140");
		}
	}

	public void showExitDialog() {
		AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
		builder.setTitle(R.string.common_prompt);
		builder.setMessage(R.string.setting_feedback_dialog_message);
		builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.create().show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach the activity, so a key-down tap on empty
		// space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				ActivityHelper.hideSoftInput(this);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// Routes the back key through the header back branch so unsent text triggers the exit
			// confirmation; returning true skips the default finish.
			onClick(findViewById(R.id.common_header_left_icon_btn));
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts only on the key-down event; actions that arrive without a KeyEvent are consumed but
		// ignored.
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)) {
				if (v.getId() == R.id.et_content) {
					// This check is untrimmed, so "   " still reaches onClick, where the trimmed
					// check stops the submit.
					if (contentEdit.getText().toString().length() > 0) {
						onClick(findViewById(R.id.common_header_right_text_btn));
					}
				}
			}
		}

		// Always true, so the editor's default handling of every action is suppressed.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume of this screen, not only the first.
		AudioModeManager.getInstance().init(this);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		return false;
	}
}
