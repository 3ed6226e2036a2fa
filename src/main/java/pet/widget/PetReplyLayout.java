/*
 * A FrameLayout that prepares the resources for showing room interactions with a pet: background
 * drawables and colors for gift and hit replies, an icon size, margins, an animation duration, a
 * travel distance and an ease-in-out interpolator. initView loads the drawables and converts
 * bottomMargin, iconSize and moveDistance from dp to pixels in place.
 */
package pet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

/**
 * 用于显示房间内与宠物的交互
 */
public class PetReplyLayout extends FrameLayout {


    private Drawable giftDrawable;
    private Drawable hitDrawable;

    private int giftColor = 0xFF9C554F;
    private int hitColor = 0xFFCCCCCC;

    private int margin = 10;
    private int iconSize = 18;
    private int bottomMargin = 9;

    private int animDuration = 4000;

    private int moveDistance = 50;

    private AccelerateDecelerateInterpolator interpolator;

    public PetReplyLayout(Context context) {
        this(context, null);
    }

    public PetReplyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PetReplyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Lets children draw past the layout's bounds and its padding.
        setClipChildren(false);
        setClipToPadding(false);
        giftDrawable = getResources().getDrawable(R.drawable.bg_pet_replay_receive_gift);
        hitDrawable = getResources().getDrawable(R.drawable.bg_pet_replay_receive_hit);
        // Each converted field is read as dp and overwritten with pixels; margin is not converted
        // and keeps its raw value.
        bottomMargin = ViewHelper.dp2px(context, bottomMargin);
        iconSize = ViewHelper.dp2px(context, iconSize);
        moveDistance = ViewHelper.dp2px(context, moveDistance);
        interpolator = new AccelerateDecelerateInterpolator();
    }

}
