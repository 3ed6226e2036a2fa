/*
 * Plays a full-screen gift banner for gifts queued in RoomMessageQueue. showNextGift peeks at the
 * queue head and, unless a banner is already running, calls playGiftAnim, which binds the gift and
 * starts the slide-in. When the slide-in starts, it removes that head from the queue and sets
 * playingAnim. When it ends, it posts RestartSlideOutTask with a 5000 ms delay, and that task
 * starts the slide-out. When the slide-out ends, the view is hidden, playingAnim is cleared and
 * showNextGift runs again, so gifts play one at a time until the queue is empty.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.transitionseverywhere.a.a_2;
import com.torvedor.music.R;

import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomMessageQueue;
import chatroom.core.model.AllRoomGift;
import common.avatar.OrnamentAvatarLoader;
import friend.FriendHomeUI;
import gift.image.GiftImages;
import gift.manager.GiftCache;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

public class AllRoomReceiveGiftView extends RelativeLayout {

    private RecyclingImageView giverAvatar;
    private RecyclingImageView receiverAvatar;
    private TextView giverName;
    private TextView receiverName;
    private RecyclingImageView giftImage;
    private RelativeLayout giverLayout;
    private RelativeLayout receiverLayout;
    private TextView giftName;
    private RelativeLayout contentLayout;

    private ObjectAnimator slideInAnimator; // 从屏幕右侧外滑入，最后停在屏幕正中
    private ObjectAnimator slideOutAnimator; // 从屏幕正中向左侧滑出
    private a_2<RelativeLayout> translationXProperty; // 用于动画时设置RelativeLayout的左右位移
    /**
     * Display width in pixels, read once at construction; together with cardWidth it fixes the
     * start and end positions of both animators.
     */
    private int screenWidth;
    /**
     * Card width, 310 dp converted to pixels; for example 930 px at a density of 3.
     */
    private int cardWidth;
    /**
     * True from slide-in start to slide-out end; showNextGift refuses to start another banner
     * while it is set, and setPlayingAnim lets callers change it directly.
     */
    private boolean playingAnim = false;
    /**
     * Created on the first slide-in end and reused afterwards, so cancelAnims can remove that same
     * instance from the handler.
     */
    private RestartSlideOutTask restartTask;

    public AllRoomReceiveGiftView(Context context) {
        this(context, null);
    }

    public AllRoomReceiveGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllRoomReceiveGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_room_receive_gift_danmaku, this);

        // 赠送对象头像
        giverAvatar = ViewHelper.findView(this, R.id.gift_giver_avatar);
        receiverAvatar = ViewHelper.findView(this, R.id.gift_receiver_avatar);

        giverName = ViewHelper.findView(this, R.id.gift_giver_name);
        receiverName = ViewHelper.findView(this, R.id.gift_receiver_name);

        giftImage = ViewHelper.findView(this, R.id.gift_view);

        giverLayout = ViewHelper.findView(this, R.id.giver_layout);
        receiverLayout = ViewHelper.findView(this, R.id.receiver_layout);

        contentLayout = ViewHelper.findView(this, R.id.content_layout);

        // 礼物的名称
        giftName = ViewHelper.findView(this, R.id.gift_name);

        screenWidth = ViewHelper.getDefaultDisplayWidth(getContext());
        cardWidth = ViewHelper.dp2px(getContext(), 310);
    }

    /**
     * 绑定礼物数据
     *
     * @param myGift 绑定的礼物数据
     */
    public void bindGift(final AllRoomGift myGift) {
        // A null gift leaves the previous gift's texts, images and click listeners in place.
        if (myGift != null) {
            //礼物名称
            giftName.setText(GiftCache.getGiftName(myGift.getGiftId()));

            // 赠送对象姓名
            giverName.setText(myGift.getGiverName());
            receiverName.setText(myGift.getReceiverName());

            // 赠送对象头像
            if (PetInfoCache.isPetId(myGift.getGiverId())) {
                PetResManager.bindPetImage(myGift.getGiverId(), giverAvatar);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(myGift.getGiverId(), giverAvatar, RoomHelper.getAvatarOptions());
            }
            if (PetInfoCache.isPetId(myGift.getReceiverId())) {
                PetResManager.bindPetImage(myGift.getReceiverId(), receiverAvatar);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(myGift.getReceiverId(), receiverAvatar, RoomHelper.getAvatarOptions());
            }

            //礼物图片
            GiftImages.showProductIcon(myGift.getGiftId(), giftImage);

            //赠送对象点击事件
            giverLayout.setOnClickListener(view ->
                    onGiverClick(myGift, view));

            //接收对象点击事件
            receiverLayout.setOnClickListener(view ->
                    onReceiverClick(myGift, view));
        }
    }

    /**
     * 赠送对象点击事件
     *
     * @param myGift 礼物信息
     * @param view   View
     */
    private void onGiverClick(final AllRoomGift myGift, View view) {

        // Pets have no user home page, so clicks on a pet giver are ignored; the receiver handler
        // below does the same.
        if (PetInfoCache.isPetId(myGift.getGiverId())){
            return;
        }

        FriendHomeUI.start(getContext(), myGift.getGiverId(),0, 4); // 跳转到用户主页
    }

    /**
     * 接收对象点击事件
     *
     * @param myGift 礼物信息
     * @param view   View
     */
    private void onReceiverClick(final AllRoomGift myGift, View view) {

        if (PetInfoCache.isPetId(myGift.getReceiverId())){
            return;
        }

        FriendHomeUI.start(getContext(), myGift.getReceiverId(),0, 4); // 跳转到用户主页
    }

    /**
     * 播放满屏公屏消息动画
     */
    public void playGiftAnim(AllRoomGift giftInfo) {
        // The gift is rebound on every call, while the property and animators below are built only
        // once and then reused until cancelAnims clears them.
        bindGift(giftInfo);
        if (translationXProperty == null) {
            // Both animators drive contentLayout through this object, whose a method applies each
            // animated value as translationX.
            translationXProperty = new a_2<RelativeLayout>() {
                @Override
                public void a(RelativeLayout object, float value) {
                    object.setTranslationX(value);
                }
            };
        }

        if (slideInAnimator == null) {
            // Moves in integer pixels from screenWidth + cardWidth to the centred position
            // screenWidth / 2 - cardWidth / 2; with 1080 and 930 that is 2010 to 75 over 2000 ms.
            slideInAnimator = ObjectAnimator.ofFloat(contentLayout, translationXProperty,
                    screenWidth + cardWidth, screenWidth / 2 - cardWidth / 2);
            slideInAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    playingAnim = true;
                    setVisibility(VISIBLE);
                    // The gift is dequeued at start because showNextGift only peeks; the playing
                    // gift must leave the head so that the next peek returns the following one.
                    RoomMessageQueue.dequeue(); // 队头元素出队
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (restartTask == null) {
                        restartTask = new RestartSlideOutTask();
                    }
                    // Holds the centred banner for 5000 ms before RestartSlideOutTask starts the
                    // slide-out.
                    Dispatcher.delayRunOnUiThread(restartTask, 5000);
                }
            });
            slideInAnimator.setDuration(2000);
            slideInAnimator.setRepeatCount(0);
            slideInAnimator.setInterpolator(new LinearInterpolator());
        }

        if (slideOutAnimator == null) {
            // Starts where the slide-in stops and ends at -cardWidth, fully past the left edge;
            // with the example numbers that is 75 to -930 over 1500 ms.
            slideOutAnimator = ObjectAnimator.ofFloat(contentLayout, translationXProperty,
                    screenWidth / 2 - cardWidth / 2, 0 - cardWidth);
            slideOutAnimator.setDuration(1500);
            slideOutAnimator.setRepeatCount(0);
            slideOutAnimator.setInterpolator(new LinearInterpolator());
            slideOutAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // playingAnim must be cleared before showNextGift, because showNextGift
                    // returns at once while the flag is set.
                    playingAnim = false;
                    setVisibility(GONE);
                    showNextGift();
                    // This empty message is sent once per finished banner, after showNextGift has
                    // already run.
                    MessageProxy.sendEmptyMessage(40120312);
                }
            });
        }

        // start replays the slide-in from its initial value even when the animator object is
        // reused.
        slideInAnimator.start();
    }

    /**
     * The fields are set to null so that the next playGiftAnim rebuilds the property, both
     * animators and their listeners.
     */
    public void cancelAnims() {
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
            slideInAnimator = null;
        }
        if (slideOutAnimator != null) {
            slideOutAnimator.cancel();
            slideOutAnimator = null;
        }
        if (translationXProperty != null) {
            translationXProperty = null;
        }
        if (restartTask != null) {
            // Removes a pending delayed slide-out from the view's handler and drops the task
            // instance.
            getHandler().removeCallbacks(restartTask);
            restartTask = null;
        }
    }

    /**
     * Does nothing while a banner plays or the queue is empty; otherwise it plays the head gift,
     * which the slide-in start then dequeues.
     */
    public void showNextGift() {
        if (playingAnim) {
            return;
        }
        AllRoomGift gift = RoomMessageQueue.peek();
        if (gift == null) {
            return;
        }
        playGiftAnim(gift);
    }

    public void setPlayingAnim(boolean playingAnim) {
        this.playingAnim = playingAnim;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnims();
    }

    private class RestartSlideOutTask implements Runnable {
        @Override
        public void run() {
            // The null check covers a task that runs after cancelAnims has cleared the slide-out
            // animator.
            if (slideOutAnimator != null) {
                slideOutAnimator.start();
            }
        }
    }

}
