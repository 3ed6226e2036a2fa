/*
 * Like button for the live room that switches between two layouts, depending on whether the room
 * settings from RoomUiManager are enabled. The flower layout shows a user avatar, a product icon
 * and a remaining-count text; the plain layout shows the like-gift area. A countdown fed through
 * setLikeInterval and then setProgress fills an ArcProgress and flips the selected state when it
 * reaches zero; selection either shows the flower icon or starts a rocking rotation. The view also
 * runs floating praise icons, a one-shot fade pulse, and a bobbing tip line that a token-checked
 * delayed task hides after 8 seconds. Animators are created lazily and reused.
 */
package chatroom.daodao.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.ThumbUpFlowerInfo;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.widget.circleprogress.ArcProgress;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.widget.PraiseView;

import gift.image.GiftImages;

import java.lang.ref.WeakReference;

/**
 * 到到直播间点赞view
 */

public class DaodaoLikeView extends RelativeLayout {

    /**
     * Countdown ring. Its max is set by setLikeInterval, and it is reset to 0 when the view
     * becomes selected.
     */
    private ArcProgress progress;
    private RecyclingImageView goodView;
    /**
     * 道到好友头像
     */
    private RecyclingImageView flowerAvatar;

    private RecyclingImageView flowerView;
    /**
     * 道到好友图片蒙层
     */
    private ImageView flowerCover;
    private View bgView;

    private TextView likeText;

    private TextView tipsText;

    private final int fixedInterval = 1000;
    /**
     * 可点赞的间隔
     */
    private int likeInterval;

    private ObjectAnimator rotateAnimator;
    /**
     * Last value passed to setSelected; refreshUi shows flowerView only while it is true.
     */
    private boolean selectedFlag;

    /**
     * 透明view
     */
    private ImageView alphaView;

    private ObjectAnimator fadeAnimator;
    private PropertyValuesHolder alphaHolder, scaleXHolder, scaleYHolder;

    private PraiseView praiseView;

    private TextView oncePraiseText;

    private RecyclingImageView oncePraiseImage;
    /**
     * 点赞礼物区
     */
    private RelativeLayout goodViewLayout;

    private RelativeLayout textLayout;

    /**
     * Bumped on each tip display. A DelayHideTask acts only if this still equals the value it
     * captured.
     */
    private int hideToken;

    public DaodaoLikeView(Context context) {
        this(context, null);
    }

    public DaodaoLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the parent attaches the layout and returns this view, so the
        // later findViewById on this sees the same children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_daodao_like, this);
        progress = (ArcProgress) rootView.findViewById(R.id.daodao_like_progress);

        goodView = (RecyclingImageView) rootView.findViewById(R.id.daodao_like_good_view);
        goodViewLayout = (RelativeLayout) rootView.findViewById(R.id.daodao_like_good_view_layout);
        alphaView = (ImageView) rootView.findViewById(R.id.alpha_view);

        likeText = (TextView) rootView.findViewById(R.id.daodao_like_textview);
        flowerAvatar = (RecyclingImageView) rootView.findViewById(R.id.daodao_thumb_up_flower_avatar);
        tipsText = (TextView) rootView.findViewById(R.id.daodao_like_tips_textview);
        flowerCover = (ImageView) rootView.findViewById(R.id.daodao_thumb_up_flower_cover);
        bgView = rootView.findViewById(R.id.daodao_like_bg);
        oncePraiseText = (TextView) rootView.findViewById(R.id.daodao_like_once_praise);
        oncePraiseImage = (RecyclingImageView) rootView.findViewById(R.id.daodao_like_once_praise_image);
        textLayout = (RelativeLayout) rootView.findViewById(R.id.like_text_layout);

        praiseView = (PraiseView) findViewById(R.id.like_view_fly_anim);

        // The flower parts start hidden; refreshUi below shows them again when the settings are
        // enabled.
        flowerAvatar.setVisibility(GONE);
        flowerCover.setVisibility(GONE);
        textLayout.setVisibility(GONE);

        flowerView = (RecyclingImageView) rootView.findViewById(R.id.daodao_like_flower_view);

        // Must run after every child is looked up, since it touches most of them.
        refreshUi();
        addPraiseColors();

        // Lets children, such as the alpha view scaled to 1.5 times, draw outside this layout's
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Registers four coloured icons with praiseView for the floating praise effect.
     */
    private void addPraiseColors() {
        praiseView.addResource(R.drawable.icon_room_like_blue);
        praiseView.addResource(R.drawable.icon_room_like_pink);
        praiseView.addResource(R.drawable.icon_room_like_red);
        praiseView.addResource(R.drawable.icon_room_like_yellow);
    }

    /**
     * 同时点多少个赞
     */
    public void addPraises(int count) {
        // Zero or negative counts do nothing. Otherwise showPraise is called once per count, so a
        // count of 3 makes three calls.
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            praiseView.showPraise();
        }
    }

    public void refreshUi() {
        if (RoomUiManager.getRoomSettings().isEnabled()) {
            int tips = RoomUiManager.getRoomSettings().getSurplusCount();

            StringBuilder prefix = new StringBuilder("");
            // Builds the once-praise label from a fixed prefix followed by the flower count, e.g.
            // a count of 5 appends "5".
            prefix.append("1赞").append(String.valueOf(RoomUiManager.getRoomSettings().getFlowerCount()));

            String tipText;
            // Counts of 1000 or more are shown as "999+": 1500 gives "999+", while 42 gives "42".
            if (tips >= 1000) {
                tipText = String.format(getContext().getResources().getString(R.string.chat_room_thumb_up_flower_surplus_tips), String.valueOf(999) + "+");
            } else {
                tipText = String.format(getContext().getResources().getString(R.string.chat_room_thumb_up_flower_surplus_tips), String.valueOf(tips));
            }
            oncePraiseText.setText(prefix);
            likeText.setText(tipText);
            GiftImages.showProductIcon(RoomUiManager.getRoomSettings().getProductId(), oncePraiseImage);
            OrnamentAvatarLoader.loadAvatarWithOptions(RoomUiManager.getRoomSettings().getUserId(), flowerAvatar, RoomHelper.getAvatarOptions());

            // The flower icon shows only after the countdown has set the view selected.
            if (RoomUiManager.getRoomSettings() != null && RoomUiManager.getRoomSettings().isEnabled() && selectedFlag) {
                flowerView.setVisibility(VISIBLE);
                GiftImages.showProductIcon(RoomUiManager.getRoomSettings().getProductId(), flowerView);
            } else {
                flowerView.setVisibility(GONE);
            }


            flowerAvatar.setVisibility(VISIBLE);
            flowerCover.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the like area's space in the layout while the
            // flower parts are shown.
            goodViewLayout.setVisibility(INVISIBLE);
            textLayout.setVisibility(VISIBLE);
            // Shows the tip line only while RoomUiManager reports flowers open.
            showUserTips(RoomUiManager.isFlowersOpen());

        } else {
            textLayout.setVisibility(GONE);
            flowerAvatar.setVisibility(GONE);
            flowerView.setVisibility(GONE);
            goodViewLayout.setVisibility(VISIBLE);
            tipsText.setVisibility(GONE);
            flowerCover.setVisibility(GONE);
            // Also clears the flowers-open flag, so a later switch back to enabled shows no tip
            // until the flag is set again.
            resetLikeState();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        goodView.setSelected(selected);
        goodViewLayout.setSelected(selected);
        flowerAvatar.setSelected(selected);
        flowerView.setVisibility(GONE);
        if (!selected) {
            progress.setVisibility(VISIBLE);
            flowerCover.setActivated(false);
            stopRotateAnimation();
            selectedFlag = false;
        } else {
            progress.setVisibility(VISIBLE);
            // Once the countdown has finished, the ring starts again from 0.
            progress.setProgress(0);
            flowerCover.setActivated(true);
            selectedFlag = true;
            if (RoomUiManager.getRoomSettings() != null && RoomUiManager.getRoomSettings().isEnabled()) {
                flowerView.setVisibility(VISIBLE);
                GiftImages.showProductIcon(RoomUiManager.getRoomSettings().getProductId(), flowerView);
            } else {
                // In plain mode, a selected view rocks the like icon instead.
                startRotateAnimation();
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        goodViewLayout.setOnClickListener(l);
        flowerView.setOnClickListener(l);
        flowerAvatar.setOnClickListener(l);
        textLayout.setOnClickListener(l);
    }

    /**
     * Does nothing when isInterval is false or the settings are null.
     */
    private void showUserTips(boolean isInterval) {
        if (isInterval) {
            ThumbUpFlowerInfo flowerInfo = RoomUiManager.getRoomSettings();

            if (flowerInfo == null) {
                return;
            }

            String name = flowerInfo.getUserName();

            // Names over 6 characters are cut to 6 plus "...", e.g. "ABCDEFGH" becomes
            // "ABCDEF...".
            if (name.length() > 6) {
                name = name.substring(0, 6) + "...";
            }

            String tipsText = String.format(getContext().getString(R.string.chat_room_thumb_up_flower_user_tips), name);

            SpannableString textTips = new SpannableString(tipsText);
            // Colours the first name.length() characters, which covers the name only when the
            // format string starts with it.
            textTips.setSpan(new ForegroundColorSpan(0xFFFC6577), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Posted through Dispatcher to the UI thread, since it changes views.
            Dispatcher.runOnUiThread(() -> showTipsText(textTips));
        }
    }

    private void showTipsText(SpannableString tipsText) {
        textLayout.setVisibility(VISIBLE);
        this.tipsText.setText(tipsText);
        this.tipsText.setVisibility(VISIBLE);
        startTipsAnimation();
        // The token is bumped before scheduling, so the new task captures the new value and any
        // earlier pending task becomes stale. For example, tips shown at 0 s and at 5 s are hidden
        // once, at 13 s.
        hideToken++;
        Dispatcher.delayRunOnUiThread(new DelayHideTask(this), 8000);
    }

    /**
     * Holds the view weakly so a pending 8-second task does not keep a detached view alive. It
     * does nothing if the view is gone or the token has moved on.
     */
    static class DelayHideTask implements Runnable {

        private WeakReference<DaodaoLikeView> viewRef;
        private final int token;

        public DelayHideTask(DaodaoLikeView likeView) {
            viewRef = new WeakReference<>(likeView);
            token = likeView.hideToken;
        }

        @Override
        public void run() {
            DaodaoLikeView likeView = viewRef.get();
            if (likeView != null && likeView.hideToken == token) {
                likeView.tipsText.setVisibility(GONE);
                // Also stops the bobbing text and clears the flowers-open flag.
                likeView.resetLikeState();
            }
        }
    }

    public void playLikeEffect() {
        playFadeAnimation();
    }

    /**
     * Call this before setProgress so that likeInterval and the ring's max agree.
     */
    public void setLikeInterval(int serviceInterval) {
        likeInterval = serviceInterval;
        progress.setMax(serviceInterval);
    }

    public void setProgress(int progress) {
        // Turns remaining time into a filled amount. With an interval of 10, 10 remaining gives 1
        // and 3 gives 8; at 0 it gives 11, but setSelected(true) then resets the ring to 0.
        this.progress.setProgress(likeInterval - progress + 1);
        AppLogger.i("DaoDaoLikeView  Progress ；" + progress);
        // Called on every tick, so each non-zero tick runs the unselected path again, which stops
        // the rotation.
        setSelected(progress <= 0);
    }

    private ObjectAnimator textAnimator;

    private void startTipsAnimation() {
        if (textAnimator == null) {

            // Moves the tip text's translationY back and forth between textLayout's Y minus 5 and
            // minus 15, one second each way, forever. Both positions are read once, when the
            // animator is built.
            textAnimator = ObjectAnimator.ofFloat(tipsText, new com.transitionseverywhere.a.a_2<TextView>() {
                        @Override
                        public void a(TextView object, float value) {
                            object.setTranslationY(value);
                        }
                    }, textLayout.getY() - 5,
                    textLayout.getY() - 15);

            textAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Start and end both put the text at textLayout's Y minus 5, so a cancelled or
                    // finished run leaves it at the base position.
                    tipsText.setY(textLayout.getY() - 5);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tipsText.setY(textLayout.getY() - 5);
                }
            });

            textAnimator.setInterpolator(new LinearInterpolator());
            textAnimator.setDuration(1000);
            textAnimator.setRepeatCount(ValueAnimator.INFINITE);
            textAnimator.setRepeatMode(ValueAnimator.REVERSE);
            textAnimator.start();
        } else {
            textAnimator.start();
        }
    }

    private void startRotateAnimation() {
        if (rotateAnimator == null) {
            // Rocks the like icon between -30 and 30 degrees, 1.5 s each way, reversing forever
            // until stopRotateAnimation.
            rotateAnimator = ObjectAnimator.ofFloat(goodView, new com.transitionseverywhere.a.a_2<RecyclingImageView>() {
                @Override
                public void a(RecyclingImageView object, float value) {
                    object.setRotation(value);
                }
            }, -30, 30);
            rotateAnimator.setDuration(1500);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        rotateAnimator.start();
    }

    private void stopRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Clears the leftover angle so the icon is not left tilted after the cancel.
            goodView.setRotation(0);
        }
    }

    /**
     * Runs once: the alpha view fades from opaque to clear and grows to 1.5 times its size over
     * 500 ms, and is visible only while the pulse runs.
     */
    public void playFadeAnimation() {
        if (fadeAnimator == null) {
            alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
            scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f);
            scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f);
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(alphaView, alphaHolder, scaleXHolder, scaleYHolder);
            fadeAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    alphaView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hides the alpha view again after each run.
                    stopFadeAnimation();
                }
            });
            fadeAnimator.setDuration(500);
            fadeAnimator.setRepeatCount(0);
            fadeAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        fadeAnimator.start();
    }

    private void stopFadeAnimation() {
        if (fadeAnimator != null) {
            alphaView.setVisibility(INVISIBLE);
            fadeAnimator.cancel();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The two looping animators are cancelled and dropped so they stop when the view leaves
        // the window. They are rebuilt on next use, which reads the layout positions again.
        if (textAnimator != null) {
            textAnimator.cancel();
            textAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    public void resetLikeState() {
        // Clearing this flag stops refreshUi from showing the tip line again.
        RoomUiManager.setFlowersOpen(false);
        if (textAnimator != null) {
            textAnimator.cancel();
            // After stopping the bob, parks the tip text at the avatar's Y minus 5.
            tipsText.setY(flowerAvatar.getY() - 5);
        }
    }

    /**
     * Only delegates to resetLikeState; praiseView itself is not touched.
     */
    public void resetPraises() {
        resetLikeState();
    }
}
