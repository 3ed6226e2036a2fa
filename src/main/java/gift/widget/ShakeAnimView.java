/*
 * Plays a gift's send icon scaling and then shaking, and reports when it ends. play lazily creates
 * the handler, the end callback and a single reused view. It then resets that view, re-adds it and
 * starts a set made of the scale and shake animations. The GiftAnimationListener is notified 2000
 * ms after the set ends. stop and each new play clear the running animation, restore the default
 * image and cancel a pending notification.
 */
package gift.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import com.torvedor.music.R;

import gift.image.GiftImages;

/**
 * 有晃动效果的礼物显示
 */
public class ShakeAnimView extends RelativeLayout {

    private View animView;
    private Handler handler;
    private Runnable hideRunnable;
    private GiftAnimationListener animationListener;

    public ShakeAnimView(Context context) {
        super(context);
    }

    public ShakeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGiftAnimationListener(GiftAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * The handler and hideRunnable exist before animView is created, and resetView relies on them
     * once the view exists.
     */
    public void play(int giftId){
        if (handler == null) {
            handler = new Handler();
        }
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (animationListener != null) {
                        animationListener.onGiftAnimationEnd();
                    }
                }
            };
        }
        if (animView == null) {
            animView = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_shake, null);
        }
        resetView(animView);
        startShakeAnim(animView, giftId);
    }

    public void stop() {
        resetView(animView);
    }

    private void resetView(View v) {
        if (v == null) {
            return;
        }
        // Removing the view first means each play re-adds exactly one copy of animView.
        removeAllViews();
        ImageView flower = (ImageView) v.findViewById(R.id.gift_anim_flower);
        flower.clearAnimation();
        //恢复到默认图片
        flower.setImageResource(R.drawable.gift_send_anim_default_icon);
        // Cancels a notification left from an earlier run, so it cannot fire during the new one.
        handler.removeCallbacks(hideRunnable);
    }

    private void startShakeAnim(View v, int giftId) {
        RecyclingImageView flowerAnim = (RecyclingImageView) v.findViewById(R.id.gift_anim_flower);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(v, params);

        Animation flowerScale = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_scale_anim);
        Animation flowerShake = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_shake_anim);
        // The shake starts 500 ms after the set begins, so the first 500 ms show only the scale.
        flowerShake.setStartOffset(500);

        // Passing false lets each child animation keep its own interpolator instead of sharing the
        // set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(flowerScale);
        set.addAnimation(flowerShake);
        set.setAnimationListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                // The set ends when its latest child ends, counting the shake's 500 ms offset. The
                // listener is told of it 2000 ms later.
                handler.postDelayed(hideRunnable, 2000);
            }
        });
        GiftImages.showSendAnimIcon(giftId, flowerAnim);
        flowerAnim.startAnimation(set);
    }
}
