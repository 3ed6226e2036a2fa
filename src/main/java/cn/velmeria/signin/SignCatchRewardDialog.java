/*
 * Shows a full-screen, non-cancelable reward dialog where the user taps a shaking box to open it.
 * The tap starts a frame animation, sends a coupon request and runs a short timer, while the
 * reward list arrives separately as a message from MessageProxy through a weakly held handler. Two
 * flags, mIsBoxOpened set when the timer finishes and mIsShowGift set when the list arrives, let
 * whichever event comes second reveal the reward grid, so their order does not matter. Dismissing
 * clears SignInManager.sIsSignRewardWaiting.
 */
package cn.velmeria.signin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.signin.adapter.CatchRewardAdapter;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInRequest;
import cn.velmeria.signin.model.SignInRewardInfo;

import com.torvedor.music.R;

import common.widget.BaseDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class SignCatchRewardDialog extends BaseDialog implements View.OnClickListener {

	private View mRewardBoxContainer;
	private ImageView mRewardBoxImage;
	private View mRewardContainer;
	private GridView mRewardGridView;
	private View mArrow;
	private View mCongratulationText;
	
	private static final int REWARD_GRID_NUM_COLUMN = 4;
	
	/**
	 * Message ids this dialog listens for; the same array and handler are registered in onCreate
	 * and unregistered in onDetachedFromWindow.
	 */
	private int[] mMessages = {
			40090024,
	};
	
	/**
	 * Set once the reward list is in the grid; read by the timer's onFinish.
	 */
	private boolean mIsShowGift = false;
	/**
	 * Becomes true on the first tap of the box; until then the close button does nothing.
	 */
	private boolean mIsGiftGet = false;
	/**
	 * Set when the opening timer finishes; read by handleMessage.
	 */
	private boolean mIsBoxOpened = false;
	/**
	 * InnerHandler reaches the dialog through a WeakReference, so a message delivered after the
	 * dialog has been collected is ignored.
	 */
	private Handler mHandler = new InnerHandler(this);
	
	public SignCatchRewardDialog(Context context) {
		super(context, R.style.NoDimDialogStyle);
	}
	
	/**
	 * msg.obj is cast unchecked, so the sender must put a List<SignInRewardInfo> there. The
	 * container is shown here only if the box is already open; otherwise onFinish shows it later.
	 */
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 40090024:
			showGiftList((List<SignInRewardInfo>) msg.obj);
			mIsShowGift = true;
			if (mIsBoxOpened) {
				mRewardContainer.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sign_catch);
		// The changed attributes only take effect once passed back through setAttributes.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		
		// The back key cannot close the dialog until the box is tapped, which calls
		// setCancelable(true).
		setCancelable(false);
		
		mRewardBoxContainer = findViewById(R.id.reward_box);
		mRewardBoxImage = (ImageView) findViewById(R.id.reward_box_image);
		mArrow = findViewById(R.id.reward_box_arrow);
		mCongratulationText = findViewById(R.id.reward_box_text);
		mRewardContainer = findViewById(R.id.reward_item);
		mRewardGridView = (GridView) findViewById(R.id.reward_list);
		
		mRewardBoxImage.setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sign_in_reward_shake);
		mRewardBoxImage.startAnimation(animation);
		
		// Registered after the views are looked up, because handleMessage uses mRewardGridView and
		// mRewardContainer.
		MessageProxy.register(mMessages, mHandler);
	}
	
	/**
	 * Columns equal the list size capped at 4, and the width is that many 44dp cells plus 4dp gaps
	 * between them. For example, 3 rewards give 3 columns and 3*44 + 2*4 = 140dp, and 6 rewards
	 * give 4 columns and 4*44 + 3*4 = 188dp, with the rest wrapping to a second row.
	 */
	private void showGiftList(List<SignInRewardInfo> signInRewardInfos) {
		CatchRewardAdapter adapter = new CatchRewardAdapter(getContext(), signInRewardInfos);
		mRewardGridView.setAdapter(adapter);
		
		int rowNum = REWARD_GRID_NUM_COLUMN;
		if (signInRewardInfos.size() < REWARD_GRID_NUM_COLUMN) {
			rowNum = signInRewardInfos.size();
		}
		
		// The cast requires the grid's parent in ui_sign_catch to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRewardGridView.getLayoutParams();
		layoutParams.width = (ViewHelper.dp2px(getContext(), 44) * rowNum) + (ViewHelper.dp2px(getContext(), 4) * (rowNum - 1));
		mRewardGridView.setLayoutParams(layoutParams);
		mRewardGridView.setNumColumns(rowNum);
		
		adapter.notifyDataSetChanged();
	};
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MessageProxy.unregister(mMessages, mHandler);
	}
	
	@Override
	public void show() {
		// Nothing is shown over a finishing activity, and any exception from super.show() is
		// printed and swallowed instead of reaching the caller.
		if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
			return;
		}
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_box_image:
			// Disabling the box below stops further taps from starting another timer or sending
			// another coupon request.
			mIsGiftGet = true;
			setCancelable(true);
			mArrow.setVisibility(View.INVISIBLE);
			mCongratulationText.setVisibility(View.INVISIBLE);
			mRewardBoxImage.setImageResource(R.drawable.sign_in_reward_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) mRewardBoxImage.getDrawable();
			animationDrawable.start();
			mRewardBoxImage.setEnabled(false);
            SignInRequest.cashGiftCoupon();
			
			// Runs for 1600 ms with 500 ms ticks; a tick with under 500 ms left sets the final box
			// image before onFinish hides the box. An exception while updating views is printed
			// and the timer cancelled.
			new CountDownTimer(4 * 400, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished < 500) {
						try {
							mRewardBoxImage.setImageResource(R.drawable.sign_in_reward_box4);
						} catch (Exception e) {
							e.printStackTrace();
							cancel();
						}
					}
				}
				
				@Override
				public void onFinish() {
					try {
						mRewardBoxImage.setEnabled(false);
						mRewardBoxContainer.setVisibility(View.GONE);
						mIsBoxOpened = true;
						// If the list arrives after the timer ends, handleMessage shows the reward
						// container.
						if (mIsShowGift) {
							mRewardContainer.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						cancel();
					}
				};
			}.start();
			break;
		case R.id.close:
			// Close works only after the box has been tapped.
			if (mIsGiftGet) {
				dismiss();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the shared flag that SignInPlugin sets before showing this dialog.
		SignInManager.sIsSignRewardWaiting = false;
	}
	
	/**
	 * Forwards messages to the dialog only while the weak reference still resolves.
	 */
	private static class InnerHandler extends Handler {
		
		WeakReference<SignCatchRewardDialog> dialog;
		
		InnerHandler(SignCatchRewardDialog dialog) {
			this.dialog = new WeakReference<SignCatchRewardDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SignCatchRewardDialog instance = dialog.get();
			if (instance != null) {
				instance.handleMessage(msg);
			}
		}
	}
}
