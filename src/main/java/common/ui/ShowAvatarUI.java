/*
 * Shows an avatar enlarged over a fading mask, animating out of and back into the spot of the
 * tapped thumbnail. start records that spot as an AvatarLocation in fractions of screen size and
 * passes it in the Intent with the id and avatar type. onInitView plays a 300 ms scale-up and a
 * mask fade-in; onInitData shows a spinner, starts the loader picked by the type, and schedules
 * message 32766 after 15 seconds to hide the spinner if the load-end callback has not already done
 * so. A tap calls finish, which plays the reverse animation and closes the activity only when the
 * mask fade ends.
 */
package common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import java.io.Serializable;

import chatroom.core.image.AvatarImageLoader;
import common.avatar.OrnamentAvatarLoader;
import group.avatar.GroupAvatarLoader;

public class ShowAvatarUI extends BaseActivity implements View.OnClickListener {

	private RecyclingImageView avatarView;
	private ProgressBar loadingBar;
	private View avatarContainer;
	private View backgroundMask;

	private int userId;
	/**
	 * Both scale animations read this, so the activity must be launched through start, which sets
	 * the "keyLocation" extra.
	 */
	private AvatarLocation sourceLocation;
	
	private ImageOptions avatarOptions;
	/**
	 * From the "type" extra, default 1; the loaders cover 1, 2 and 3, and any other value loads
	 * nothing.
	 */
	private int avatarType;
	
	/**
	 * 32766 is sent by this activity's own handler as the spinner's fallback timeout.
	 */
	private int[] messageIds = new int[]{
			32766
	};

	public static void start(Activity activity, int userId, ImageView imageView, int avatarType) {
		AvatarLocation location = AvatarLocation.fromView(activity, imageView);
		Intent intent = new Intent(activity, ShowAvatarUI.class);
		intent.putExtra("keyUserId", userId);
		intent.putExtra("type", avatarType);
		intent.putExtra("keyLocation", location);
		activity.startActivity(intent);
	}

	@Override
	protected boolean handleMessage(Message message) {
		switch (message.what) {
			case 32766:
				// Only the spinner is hidden; whatever the image view holds stays on screen.
				loadingBar.setVisibility(View.GONE);
				break;
			default:
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		usePlatformTheme();
		setContentView(R.layout.ui_show_avatar);

		registerMessages(messageIds);
	}

	@Override
	protected void onPreInitView() {
		userId = getIntent().getIntExtra("keyUserId", 0);
		avatarType = getIntent().getIntExtra("type", 1);
		sourceLocation = (AvatarLocation) getIntent().getSerializableExtra("keyLocation");
		
		ImageOptions.Builder avatarOptionsBuilder = new ImageOptions.Builder();
        avatarOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed)
                .loadingImageScaleType(ImageView.ScaleType.CENTER_INSIDE).showImageOnFail(R.drawable.default_avatar_failed)
                .failImageScaleType(ImageView.ScaleType.FIT_CENTER).onLoadEnd(new ImageOptions.OnLoadEnd() {
                    @Override
                    public void onLoadEnd(int tag, int resTag, int requestId) {
                    	// The load-end callback touches a view, so it goes through runOnUiThread,
                    	// which runs at once on the main thread and is posted otherwise.
                    	runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingBar.setVisibility(View.GONE);
							}
						});
                    }
                });
        avatarOptions = avatarOptionsBuilder.build();
	}

	@Override
	protected void onInitView() {
		avatarView = (RecyclingImageView) findViewById(R.id.show_avatar_avatar);
		loadingBar = (ProgressBar) findViewById(R.id.show_avatar_progressBar);
		avatarContainer = findViewById(R.id.avatar_container);
		backgroundMask = findViewById(R.id.background_mask);

		// The container grows from the thumbnail's scale to full size, pivoting at the thumbnail's
		// left and top fractions. A 108 px thumbnail on a 1080 px screen starts at scale 0.1.
		ScaleAnimation topAnimation = new ScaleAnimation(sourceLocation.scaleX, 1, sourceLocation.scaleY, 1,
				Animation.RELATIVE_TO_SELF, sourceLocation.left, Animation.RELATIVE_TO_SELF, sourceLocation.top);
		topAnimation.setDuration(300);
		avatarContainer.startAnimation(topAnimation);

		AlphaAnimation bottomAnimation = new AlphaAnimation(0.0f, 1.0f);
		bottomAnimation.setDuration(300);
		backgroundMask.startAnimation(bottomAnimation);
		
		avatarContainer.setOnClickListener(this);
	}

	@Override
	protected void onInitData() {
		loadingBar.setVisibility(View.VISIBLE);
		
		if(avatarType == 1) {
			OrnamentAvatarLoader.loadAvatarWithPrefetch(userId, avatarView, avatarOptions);
		} else if (avatarType == 2){
            AvatarImageLoader.displayAvatarWithProcessor(userId, avatarView, avatarOptions);
        } else if(avatarType == 3){
			GroupAvatarLoader.loadAvatarWithThumb(userId,avatarView,avatarOptions);
        }
		
		// 15 * 1000 ms is 15 seconds; the load-end callback can hide the spinner sooner.
		getHandler().sendEmptyMessageDelayed(32766, 15 * 1000);
	}


	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// The spinner is hidden so it does not show during the exit animation.
		if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
			loadingBar.setVisibility(View.GONE);
		}
		// This reverses the opening scale: from full size back to the thumbnail's scale around the
		// same pivot.
		ScaleAnimation topAnimation = new ScaleAnimation(1, sourceLocation.scaleX, 1, sourceLocation.scaleY,
				Animation.RELATIVE_TO_SELF, sourceLocation.left, Animation.RELATIVE_TO_SELF, sourceLocation.top);
		topAnimation.setDuration(300);

		// The avatar stays opaque for the first 225 ms, then fades to 0.3 over the last 75 ms,
		// ending with the 300 ms scale.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
		alphaAnimation.setDuration(75);
		alphaAnimation.setStartOffset(225);

		// true makes both animations share one interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(topAnimation);
		animationSet.addAnimation(alphaAnimation);
		avatarContainer.startAnimation(animationSet);

		AlphaAnimation bottomAnimation = new AlphaAnimation(1.0f, 0.0f);
		bottomAnimation.setDuration(300);
		// fillAfter keeps the mask transparent after the fade, until the views are hidden in
		// onAnimationEnd.
		bottomAnimation.setFillAfter(true);
		bottomAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				avatarView.setVisibility(View.GONE);
				backgroundMask.setVisibility(View.GONE);
				// finish after the current animation callback returns
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						// super.finish is called directly because this class's finish would start
						// the exit animation again.
						ShowAvatarUI.super.finish();
					}
				});
			}
		});
		backgroundMask.startAnimation(bottomAnimation);
	}

	/**
	 * Stores the thumbnail's scale and position as screen fractions, so it can travel in an Intent
	 * as a Serializable.
	 */
	public static class AvatarLocation implements Serializable {

		public float scaleX;
		public float scaleY;
		public float left;
		public float top;

		public AvatarLocation(float width, float left, float top) {
			// Both scales come from the width alone: a 216 px content width on a 1080 px screen
			// gives 0.2 for x and y.
			scaleY = scaleX = width / ScreenHelper.getWidth(AppUtils.getContext());
			// left is divided by the screen width and top by the screen height; an x of 540 on
			// 1080 gives 0.5.
			this.left = left / ScreenHelper.getWidth(AppUtils.getContext());
			this.top = top / ScreenHelper.getHeight(AppUtils.getContext());
		}

		public static AvatarLocation fromView(Activity activity, ImageView imageView) {
			int[] screenPos = new int[2];
			imageView.getLocationOnScreen(screenPos);
			// Uses the image's content box: width minus horizontal padding, x plus left padding,
			// and y plus top padding minus the status bar height, so top is measured from below
			// the status bar.
			return new AvatarLocation(imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight(),
					screenPos[0] + imageView.getPaddingLeft(),
					screenPos[1] - ViewHelper.getStatusBarHeight(activity) + imageView.getPaddingTop());
		}
	}

}
