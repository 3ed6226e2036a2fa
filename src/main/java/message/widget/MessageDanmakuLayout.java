/*
 * Bubble for a chat-room danmaku message. It adds a round avatar to the shared MessageBubbleLayout
 * and picks the background and text colours by message direction. Every constructor builds the
 * avatar image options and calls setFrom(3) after the superclass constructor. bindMessage defers
 * the avatar load to the next global layout pass, marks the message as displayed, and then hands
 * binding to the superclass.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

import message.content.ChatMessage;

/**
 * bubble for item of chat room danmaku message
 */
public class MessageDanmakuLayout extends MessageBubbleLayout {

    /**
     * Built once per view and reused for every bound message.
     */
    private ImageOptions imageOptions;
    private RecyclingImageView avatarView;

    public MessageDanmakuLayout(Context context) {
        super(context);
        initAvatarOptions();
    }

    public MessageDanmakuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAvatarOptions();
    }

    public MessageDanmakuLayout(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        initAvatarOptions();
    }

    private void initAvatarOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Produces a full circle with no fade, using the failed-avatar drawable both while loading
        // and on failure.
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        imageOptions = builder.build();

        setFrom(3);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_danmaku, this);
        avatarView = (RecyclingImageView) findViewById(R.id.danmaku_avatar);
    }

    @Override
    protected void setupViews() {
        // Direction 1 gets the receive background and the level-1 text colour. Any other
        // direction, and a null message, gets the send background and a dark grey text colour. The
        // alt colour is the same in both branches.
        if (message != null && message.getDirection() == 1) {
            setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_recv);
            text.setTextColor(getResources().getColor(R.color.v5_font_level_1_color));
            setAltColor(getResources().getColor(R.color.v5_font_level_1_color));
        } else {
            setBackgroundResource(R.drawable.item_chat_room_danmaku_bg_send);
            text.setTextColor(Color.parseColor("#4d4d4d"));
            setAltColor(getResources().getColor(R.color.v5_font_level_1_color));
        }
    }

    @Override
    public void resetViews() {
        super.resetViews();
        avatarView.getHierarchy().b();
    }
    @Override
    public boolean bindMessage(final ChatMessage message) {
        // The listener removes itself on its first callback. The avatar is therefore loaded once
        // per bind, after the view has been laid out.
        avatarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The avatar is looked up by the sender's user id, using the round options built
                // in the constructor.
                OrnamentAvatarLoader.loadAvatarWithOptions(message.getUserId(), avatarView, imageOptions);
            }
        });
        // The message is marked as displayed before the superclass binds it.
        message.setDisplayed(true);
        return super.bindMessage(message);
    }
}
