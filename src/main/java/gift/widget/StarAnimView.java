/*
 * Plays a gift's send icon scaling while three stars fade in one after another, in either a
 * one-star or a many-star layout chosen on each call. Each layout is inflated once on first use
 * and carries a StarViewHolder in its tag, which resetView and startStarAnim read. play resets the
 * chosen view, re-adds it and starts the animations. The GiftAnimationListener is notified 2000 ms
 * after the third star's fade ends. stop resets both layouts and cancels a pending notification.
 */
package gift.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import com.torvedor.music.R;

import gift.image.GiftImages;

/**
 * 带星星背景的动画显示视图
 */
public class StarAnimView extends RelativeLayout {
    /**
     * Both views are inflated lazily by play, and either may still be null, which resetView
     * handles by returning early.
     */
    private View oneStarView;
    private View manyStarView;
    private Handler handler;
    private Runnable hideRunnable;
    private GiftAnimationListener animationListener;

    /**
     * Views looked up once when a layout is inflated, so later plays skip findViewById.
     */
    private static class StarViewHolder {
        RecyclingImageView flower;
        ImageView star1;
        ImageView star2;
        ImageView star3;
    }

    public StarAnimView(Context context) {
        super(context);
    }

    public StarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGiftAnimationListener(GiftAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * manyStars picks the layout. Each layout is created on its first request and reused
     * afterwards.
     */
    public void play(int giftId, boolean manyStars) {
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
        if (manyStars) {
            if (manyStarView == null) {
                manyStarView = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_many_star, null);
                // The holder must be on the tag before resetView runs, because resetView reads the
                // holder from the tag.
                bindStarViews(manyStarView);
            }
            resetView(manyStarView);
            startStarAnim(manyStarView, giftId);
        } else {
            if (oneStarView == null) {
                oneStarView = LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_one_star, null);
                bindStarViews(oneStarView);
            }
            resetView(oneStarView);
            startStarAnim(oneStarView, giftId);
        }
    }

    /**
     * Resetting a layout that was never created returns early. That lets stop be called before any
     * play, or after only one layout has been used.
     */
    public void stop() {
        resetView(oneStarView);
        resetView(manyStarView);
    }

    private void bindStarViews(View v) {
        StarViewHolder holder = new StarViewHolder();
        holder.flower = (RecyclingImageView) v.findViewById(R.id.gift_anim_flower);
        holder.star1 = (ImageView) v.findViewById(R.id.gift_anim_star_1);
        holder.star2 = (ImageView) v.findViewById(R.id.gift_anim_star_2);
        holder.star3 = (ImageView) v.findViewById(R.id.gift_anim_star_3);
        v.setTag(holder);
    }

    private void resetView(View v) {
        if (v == null) {
            return;
        }
        removeAllViews();   //清空动画视图中的动画组件并停止运行动画
        StarViewHolder holder = (StarViewHolder) v.getTag();
        holder.star1.clearAnimation();
        holder.star2.clearAnimation();
        holder.star3.clearAnimation();
        holder.flower.clearAnimation();
        //恢复到默认图片
        holder.flower.setImageResource(R.drawable.gift_send_anim_default_icon);
        // Cancels any pending end notification, so an interrupted run does not report its end
        // during the next one.
        handler.removeCallbacks(hideRunnable);
    }

    private void startStarAnim(View v, int giftId) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.addView(v, params);

        Animation flowerScale = AnimationUtils.loadAnimation(getContext(), R.anim.gift_flower_scale_anim);
        Animation star1Alpha = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
        Animation star2Alpha = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
        final Animation star3Alpha = AnimationUtils.loadAnimation(getContext(), R.anim.gift_star_alpha_anim);
        // All three stars load the same animation, and star3 gets the largest offset, so its end
        // marks the last star. The listener is notified 2000 ms after that end.
        star3Alpha.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(hideRunnable, 2000);
            }
        });
        StarViewHolder holder = (StarViewHolder) v.getTag();
        // The stars start 500, 1000 and 1500 ms after play, so they appear one by one, while the
        // flower scale starts at once.
        star1Alpha.setStartOffset(500);
        star2Alpha.setStartOffset(1000);
        star3Alpha.setStartOffset(1500);
        //将动画资源图片设置到ImageView
        GiftImages.showSendAnimIcon(giftId, holder.flower);
        holder.flower.startAnimation(flowerScale);
        holder.star1.startAnimation(star1Alpha);
        holder.star2.startAnimation(star2Alpha);
        holder.star3.startAnimation(star3Alpha);
    }
}
