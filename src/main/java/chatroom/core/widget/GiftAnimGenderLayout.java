/*
 * Shows one gift-sending banner: sender avatar and name, receiver avatar and name, the gift icon
 * and a charm line, over backgrounds chosen by gender. Construction inflates the layout and caches
 * the child views, and a caller then passes a GiftMessage2 to setViewResource, which fills every
 * part in one pass. Avatars and the gift icon go through shared loaders. A missing name is filled
 * in later by an asynchronous user-card lookup that posts back to the UI thread. The screen size
 * is read once, when the view is built.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import gift.image.GiftImages;
import message.content.GiftMessage2;

public class GiftAnimGenderLayout extends RelativeLayout {

    private OnAnimatorEndListener onAnimatorEndListener;

    private int screenWidth;
    private int screenHeight;
    private RelativeLayout genderBg;
    private RelativeLayout boxBg;
    private RecyclingImageView giftNameIcon;
    private RecyclingImageView sendIcon;
    private TextView sendNameView;
    private RecyclingImageView receiveIcon;
    private TextView receiveNameView;
    private TextView charmView;
    /**
     * Rounded avatar options shared by both avatar loads; the failure drawable is also shown while
     * loading.
     */
    private ImageOptions avatarOptions;

    public void setOnAnimatorEnd(OnAnimatorEndListener onAnimatorEndListener) {
        this.onAnimatorEndListener = onAnimatorEndListener;
    }

    public interface OnAnimatorEndListener {

    }

    public GiftAnimGenderLayout(Context context) {
        super(context);
        initViews();
    }

    public GiftAnimGenderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GiftAnimGenderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shared by all three constructors. The casts assume the inflated layout holds these ids with
     * these view types; otherwise a ClassCastException or a later NullPointerException results.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.ui_gift_anim_gender_layer, this);

        genderBg = (RelativeLayout) findViewById(R.id.gift_bg);
        boxBg = (RelativeLayout) findViewById(R.id.gift_box_bg);
        sendNameView = (TextView) findViewById(R.id.gift_send_sendName);
        receiveNameView = (TextView) findViewById(R.id.gift_receive_receiveName);
        giftNameIcon = (RecyclingImageView) findViewById(R.id.gift_name);
        sendIcon = (RecyclingImageView) findViewById(R.id.gift_send_sendIcon);
        receiveIcon = (RecyclingImageView) findViewById(R.id.gift_receive_receiveIcon);
        charmView = (TextView) findViewById(R.id.gift_send_charm);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        // Reads the default display's size once at construction; the fields are not updated
        // afterwards.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Any value other than 2, including 0 or an unknown code, falls back to the man backgrounds.
     */
    public void setImageResourceByGender(int gender) {
        // 2 表示女性
        if (gender == 2) {
            setWomanBackground();
        } else {
            setManBackground();
        }
    }

    private void setManBackground() {
        genderBg.setBackgroundResource(R.drawable.gift_man_bg);
        boxBg.setBackgroundResource(R.drawable.gift_man_box_bg);
    }

    private void setWomanBackground() {
        genderBg.setBackgroundResource(R.drawable.gift_woman_bg);
        boxBg.setBackgroundResource(R.drawable.gift_woman_heart_bg);
    }


    /**
     * Names carried in the message are used as they are. When a name is null or empty, that
     * TextView keeps its current text until the card lookup calls back.
     */
    public void setViewResource(GiftMessage2 giftMessage2) {
        setImageResourceByGender(giftMessage2.getGender());
        GiftImages.showProductIcon(giftMessage2.getProductId(), giftNameIcon);
        OrnamentAvatarLoader.loadAvatarWithOptions(giftMessage2.getSenderId(), sendIcon, avatarOptions);
        OrnamentAvatarLoader.loadAvatarWithOptions(giftMessage2.getReceiverId(), receiveIcon, avatarOptions);
        if (giftMessage2.getSenderName() != null && !"".equals(giftMessage2.getSenderName())) {
            sendNameView.setText(giftMessage2.getSenderName());
        } else {
            setNameByUserId(giftMessage2.getSenderId(), sendNameView);
        }
        if (giftMessage2.getReceiverName() != null && !"".equals(giftMessage2.getReceiverName())) {
            receiveNameView.setText(giftMessage2.getReceiverName());
        } else {
            setNameByUserId(giftMessage2.getReceiverId(), receiveNameView);
        }
        // Example: a charm of 10 shows as 魅力+10.
        charmView.setText("魅力+" + giftMessage2.getCharm());
    }

    /**
     * Loads the card without blocking; the two false flags are passed to UserCardLoader as they
     * are. A timeout sets nothing.
     */
    private void setNameByUserId(int userId, TextView textView) {
        UserCardLoader.loadUserCard(userId, new Callback<UserCard>() {
            @Override
            public void onTimeout(int i) {

            }

            @Override
            public void onCallback(int i, int j, final UserCard userCard) {
                // The callback may arrive off the UI thread, so the TextView is touched only
                // inside the posted Runnable.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the name only when the returned card belongs to the id that was
                        // asked for.
                        if (userId == userCard.getUserId()) {
                            textView.setText(userCard.getUserName());
                        }
                    }
                });
            }
        }, false, false);
    }

}
