/*
 * Vertical container for gift banners that accepts only children implementing GiftAnimCallback and
 * lets them appear and leave one after another. Its own GiftAnimCallback methods return fixed
 * values: showGift always returns true, and refreshGiftCount always returns false.
 */
package chatroom.core.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import chatroom.core.model.GiftInfo;

/**
 * 功能描述: 房间礼物横幅动画容器控件
 */
public class GiftMessageBulletinAnimGroupLayout extends LinearLayout implements GiftAnimCallback {

    public GiftMessageBulletinAnimGroupLayout(Context context) {
        this(context, null);
    }

    public GiftMessageBulletinAnimGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMessageBulletinAnimGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Children may draw outside this view and its padding, so animated banners are not cut off
        // at the edges.
        setClipChildren(false);
        setClipToPadding(false);

        LayoutTransition transition = new LayoutTransition();
        transition.setStagger(LayoutTransition.APPEARING, 50);         // 延迟一段每个一个一个出现 时间实现上下动态效果
        transition.setStagger(LayoutTransition.DISAPPEARING, 50);      // 延迟一段每个一个一个消失 时间实现上下动画效果

        // With the appear and disappear animators null, only LayoutTransition's change animators
        // still run. The remaining siblings slide into place while a banner pops in or out.
        transition.setAnimator(LayoutTransition.APPEARING, null);      // 设置view出现时的效果为空 禁用系统的动画
        transition.setAnimator(LayoutTransition.DISAPPEARING, null);   // 设置view消失时的效果为空 禁用系统动画
        setLayoutTransition(transition);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof GiftAnimCallback) {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean showGift(GiftInfo addGift) {
        return true;
    }

    @Override
    public boolean refreshGiftCount(GiftInfo reportGift) {
        return false;
    }
}
