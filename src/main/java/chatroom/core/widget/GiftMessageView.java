/*
 * Renders one gift line: the sender avatar, the receiver avatar, the gift image, short captions
 * and, for some gift types, a count drawn with a vertical gradient. showGift binds a GiftInfo and
 * reloads the avatars only when it differs from the gift last shown. refreshGiftCount updates the
 * count text and plays a short pop-scale animation. Avatars go through the pet image loader when
 * the id is a pet id and through the ornament avatar loader otherwise, all using the rounded
 * options built once in initViews.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.net.PetApi;

import chatroom.core.model.GiftInfo;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

import gift.image.GiftImages;

import java.util.Objects;

import pet.util.PetInfoCache;
import pet.util.PetResManager;

/**
 * 礼物消息布局
 */

public class GiftMessageView extends LinearLayout implements GiftAnimCallback {

    private RecyclingImageView avatarView;
    private RecyclingImageView receiverAvatarView;
    private RecyclingImageView giftView;
    private TextView giftNumView;
    private TextView tipsAView;
    private TextView tipsBView;
    /**
     * Running count animation, or null once it has ended. It is kept so a new refresh can stop the
     * previous one first.
     */
    private ObjectAnimator numAnimator;

    /**
     * Full-round options with one placeholder for both loading and failure, shared by every avatar
     * load.
     */
    private ImageOptions imageOptions;


    public GiftMessageView(Context context) {
        this(context, null);
    }

    public GiftMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @SuppressWarnings("ResourceType")
    private void initViews(Context context, AttributeSet attrs) {
        // Inflates into this view itself, so the child views found below belong to that layout.
        LayoutInflater.from(context).inflate(R.layout.layout_gift_message_anim, this);
        // Clipping is turned off so children can draw outside their bounds, such as the count
        // while it is scaled up to 1.5x.
        setClipChildren(false);
        setClipToPadding(false);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // Sets layout params of full width and 34 dp height on this row.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewHelper.dp2px(context, 34));
        this.setLayoutParams(params);

        avatarView = findViewById(R.id.avatar);
        receiverAvatarView = findViewById(R.id.receiver_avatar);
        giftView = findViewById(R.id.gift);
        giftNumView = findViewById(R.id.gift_num);
        tipsAView = findViewById(R.id.tips_a);
        tipsBView = findViewById(R.id.tips_b);

        // 设置渐变色
        giftNumView.post(GiftMessageView.this::applyGradient);

        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(true);
        optionsBuilder.RoundedType(ImageOptions.RoundedType.Full);
        int imgRes = R.drawable.default_avatar_failed;
        optionsBuilder.showImageOnLoading(imgRes);
        optionsBuilder.showImageOnFail(imgRes);
        this.imageOptions = optionsBuilder.build();
    }

    private void applyGradient() {
        // Runs via post because the measured height is 0 before measurement, which would give a
        // zero-height gradient. Example: a count 40 px tall shades from the first colour at the
        // top to the second at y=40.
        LinearGradient lg = new LinearGradient(0, 0, 0, giftNumView.getMeasuredHeight(),
                Color.parseColor("#fef756"), Color.parseColor("#ff8612"),
                Shader.TileMode.REPEAT);
        giftNumView.getPaint().setShader(lg);
    }

    @Override
    public boolean showGift(GiftInfo gift) {

        int sendUserId = gift.getSenderId();


        // The avatar view's tag holds the last bound gift. When it equals the new gift, both
        // avatar loads are skipped, so repeat calls for the same gift do not reload images.
        if (!Objects.equals(gift, avatarView.getTag())) {
            if (PetInfoCache.isPetId(sendUserId)) {
                PetResManager.bindPetImageWithOptions(sendUserId, avatarView, imageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(sendUserId, avatarView, imageOptions);
            }
            int receiverUserId = gift.getReceiverId();
            if (PetInfoCache.isPetId(gift.getReceiverId())) {
                PetResManager.bindPetImageWithOptions(receiverUserId, receiverAvatarView, imageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(receiverUserId, receiverAvatarView, imageOptions);
            }

        }
        // Stored after the check so the next call compares against this gift.
        avatarView.setTag(gift);

        // Types 3 and 1 show a single caption and hide the count. All other types show two
        // captions and the count, so a count of 5 renders as "x 5".
        if (gift.getGiftType() == 3 || gift.getGiftType() == 1) {
            tipsAView.setText("赠");
            tipsBView.setText("");
            giftNumView.setVisibility(GONE);
        } else {
            tipsAView.setText("对");
            tipsBView.setText("打赏了");
            giftNumView.setVisibility(VISIBLE);
            giftNumView.setText("x " + gift.getGiftCount());
        }

        // Type 3 loads its image from a pet URL built from the pet id; all other types show the
        // product icon.
        if (gift.getGiftType() == 3) {
            String imageUrl = PetApi.buildPetUrlType2(gift.getPetId(), 0);
            PetResManager.loadNonRoundedImage(imageUrl, giftView);
        } else {
            GiftImages.showProductIcon(gift.getProductId(), giftView);
        }

        giftView.setTag(gift);
        return true;
    }

    @Override
    public boolean refreshGiftCount(GiftInfo gift) {
        giftNumView.setText("x " + gift.getGiftCount());
        animateScale(giftNumView);
        return true;
    }


    private void animateScale(final View view) {
        // Listeners are removed first so ending the old animation does not run its end callback.
        // end() jumps the view to its final scale of 1 before the new animation starts.
        if (numAnimator != null) {
            numAnimator.removeAllListeners();
            numAnimator.end();
            numAnimator.cancel();
        }
        // Both axes shrink from 1.5 to 1 over 200 ms. The overshoot interpolator carries the scale
        // slightly past 1 before it settles.
        PropertyValuesHolder blinkX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1f);
        numAnimator = ObjectAnimator.ofPropertyValuesHolder(view, blinkX, scaleY);
        numAnimator.setDuration(200);
        numAnimator.setInterpolator(new OvershootInterpolator());
        numAnimator.start();

        // Attached after start, but the animation runs over 200 ms, so the end callback still
        // fires and resets numAnimator to null.
        numAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.clearAnimation();
                numAnimator = null;

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }
}
