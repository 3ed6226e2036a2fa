/*
 * Small card for a shared link inside a chat bubble, styled for the left or right side by a layout
 * attribute. Construction reads the style, inflates the matching layout and background, and looks
 * up the same child ids either way. bindMessage fills the card from the message's ShareLinkData
 * and makes the whole card open the link in the in-app browser with the current user's session
 * values. It returns false when there is nothing to show.
 */
package message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.pengpeng.R;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;

import message.content.ChatMessage;
import message.content.ShareLinkData;

/**
 * 带跳转的分享链接小卡片View
 */
public class MessageShareLinkView extends RelativeLayout {
    private RecyclingImageView thumbnailView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView contentView;
    private View recordIcon;
    private View videoIcon;
    /**
     * 0 means the left style and is the default when no attribute set is given. 1 means the right
     * style.
     */
    private int style = 0;

    public MessageShareLinkView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public MessageShareLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MessageShareLinkView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MessageShareLinkView);
            style = ta.getInt(0, 0);
            ta.recycle();
        }
        // Only 0 and 1 inflate a layout. Other values leave every child-view field null.
        if (style == 0) { // 左
            inflateLeftLayout();
        } else if (style == 1) { // 右
            inflateRightLayout();
        }
    }

    private void inflateLeftLayout() {
        LayoutInflater.from(getContext()).inflate(com.torvedor.music.R.layout.message_item_share_left, this);
        setBackgroundResource(com.torvedor.music.R.drawable.share_link_bubble_left);
        // Padding clipping is turned off so children can draw into the background's padding area.
        setClipToPadding(false);

        thumbnailView = (RecyclingImageView) findViewById(com.torvedor.music.R.id.share_image);
        recordIcon = findViewById(com.torvedor.music.R.id.is_record);
        videoIcon = findViewById(com.torvedor.music.R.id.is_video);
        titleView = (TextView) findViewById(com.torvedor.music.R.id.share_link_title);
        subTitleView = (TextView) findViewById(com.torvedor.music.R.id.share_link_sub_title);
        contentView = (TextView) findViewById(com.torvedor.music.R.id.share_link_content);
    }

    private void inflateRightLayout() {
        // Same as inflateLeftLayout but with the right layout and background. The child ids are
        // the same, so one binding path serves both styles.
        LayoutInflater.from(getContext()).inflate(com.torvedor.music.R.layout.message_item_share_right, this);
        setBackgroundResource(com.torvedor.music.R.drawable.share_link_bubble_right);
        setClipToPadding(false);

        thumbnailView = (RecyclingImageView) findViewById(com.torvedor.music.R.id.share_image);
        recordIcon = findViewById(com.torvedor.music.R.id.is_record);
        videoIcon = findViewById(com.torvedor.music.R.id.is_video);
        titleView = (TextView) findViewById(com.torvedor.music.R.id.share_link_title);
        subTitleView = (TextView) findViewById(com.torvedor.music.R.id.share_link_sub_title);
        contentView = (TextView) findViewById(com.torvedor.music.R.id.share_link_content);
    }

    public boolean bindMessage(ChatMessage message) {
        return bindShareLink(message);
    }

    private boolean bindShareLink(ChatMessage message) {
        // A null message, or one without ShareLinkData, returns false and leaves the views as they
        // were.
        if (message == null) {
            return false;
        }
        final ShareLinkData shareLink = message.getData(ShareLinkData.class);
        if (shareLink != null) {
            // The thumbnail is always the round app icon. The record badge, video badge and
            // subtitle are hidden, and the summary is capped at two lines.
            thumbnailView.setImageResource(com.torvedor.music.R.drawable.app_icon_round);
            recordIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            titleView.setText(shareLink.getTitle());
            subTitleView.setVisibility(View.GONE);
            contentView.setMaxLines(2);
            contentView.setText(shareLink.getSummary());

            // The click listener covers the whole card and is replaced on each successful bind. It
            // captures this bind's shareLink.
            setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The version, user id, session id and user parameter are read when the card
                    // is clicked, not when it is bound.
                    BrowserUI.start(getContext(),
                            shareLink.getUrl(),
                            false,
                            true,
                            VersionManager.getInstalledVersion(),
                            MasterManager.getMasterId(),
                            MasterManager.getSessionId(),
                            UserCardLoader.getUserParam(MasterManager.getMasterId()));
                }
            });
            // Tells the caller that the card was filled from the message.
            return true;
        }
        return false;
    }
}
