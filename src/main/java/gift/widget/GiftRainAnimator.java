/*
 * Drops ten tappable gift icons from above a container to below the bottom of the screen, each on
 * its own random position and duration. startRain records the message's type and session and
 * creates the icons through addFallingIcon, which fills the parallel iconViews and startYs lists.
 * It then animates each icon and removes it when its own fall ends. A tap goes to onClick, which
 * uses the distribute id stored in the icon's tag and the type and session kept from the latest
 * startRain.
 */
package gift.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import chatroom.daodao.manager.DaodaoManager;

import gift.image.GiftImages;
import gift.manager.GiftCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import message.content.GiftMessage3;

/**
 * 礼物下落动画，点击下落的图标抢礼物或道具
 */
public class GiftRainAnimator implements View.OnClickListener {

    private int giftType;
    private Random random = new Random();
    private List<RecyclingImageView> iconViews = new ArrayList<>();
    private RelativeLayout container;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private List<Float> startYs = new ArrayList<>();
    private long giftId;
    private String sessionId;

    public void startRain(GiftMessage3 msg, RelativeLayout container) {
        this.container = container;
        this.giftId = msg.getDistributeId();
        // Both lists are cleared so that index i in each refers to the same new icon. The
        // animation loop below relies on the first loop having added exactly ten.
        iconViews.clear();
        startYs.clear();
        giftType =msg.getGiftType();
        sessionId = String.valueOf(msg.getSessionId());
        for (int i=0; i<10; i++) {
            addFallingIcon(msg.getGiftId(), msg.getDistributeId());
        }
        for (int i=0; i<10; i++) {
            ObjectAnimator fallingAnimator = ObjectAnimator.ofFloat(iconViews.get(i), "translationY", startYs.get(i), ScreenHelper.getHeight(AppUtils.getContext()) + ViewHelper.dp2px(AppUtils.getContext(), 20));
            // Each fall takes between 5000 and 6999 ms, so the icons land at different times.
            fallingAnimator.setDuration(5000 + random.nextInt(2000));
            final RelativeLayout parent = container;
            final View iconView = iconViews.get(i);
            fallingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The icon loses its click handler and is removed from the container once its
                    // fall ends.
                    iconView.setOnClickListener(null);
                    parent.removeView(iconView);
                }
            });
            fallingAnimator.start();
        }
    }

    private void addFallingIcon(final int iconId, long distributeId) {
        final RecyclingImageView imageView = new RecyclingImageView(AppUtils.getContext());
        itemLayoutParams = new RelativeLayout.LayoutParams(ViewHelper.dp2px(AppUtils.getContext(), 33), ViewHelper.dp2px(AppUtils.getContext(), 33));
        container.addView(imageView, itemLayoutParams);
        // The start height is 90 to 529 px above the container top, since nextInt(440) gives 0 to
        // 439. Before layout the new view's top is 0, so getY below returns this same value, and
        // the fall uses it as its starting translationY.
        imageView.setY(-(random.nextInt(440) + 90));
        // The horizontal position runs from 10 to the screen width minus 50 dp minus 1. For
        // example, a 1080 px screen at 3x density gives nextInt(920) + 10, which is 10 to 929.
        imageView.setX(random.nextInt(ScreenHelper.getWidth(AppUtils.getContext()) - ViewHelper.dp2px(AppUtils.getContext(), 50) - 10) + 10);
        imageView.setTag(R.id.tag_room_distribute_gift, distributeId);
        imageView.setOnClickListener(this);

        iconViews.add(imageView);
        startYs.add(imageView.getY());
        // Loading the icon is posted to run later through the container. When GiftCache has no
        // type for the id, one of the ids 1001 to 1003 is picked at random instead.
        container.post(new Runnable() {
            @Override
            public void run() {
                //判断是礼物还是道具
                if (GiftCache.getGiftType(iconId) != null) {
                    GiftImages.showGiftIcon(iconId, imageView);
                } else {
                    GiftImages.showGiftIcon(1000 + random.nextInt(3) + 1, imageView);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        //动画图片的tag存储的是该礼物或道具的id
        DaodaoManager.setSessionId((Long) v.getTag(R.id.tag_room_distribute_gift));
        //礼物请求
        if (giftType != 4) {
            GiftRequest.getGrabGiftInfo((Long) v.getTag(R.id.tag_room_distribute_gift), 0);
        } else {
            //道具抢夺
            MessageProxy.sendMessage(40120322, sessionId);
            MessageProxy.sendMessage(40120323, sessionId);
        }
    }
}
