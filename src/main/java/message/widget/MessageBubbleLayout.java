/*
 * Abstract chat bubble that renders one ChatMessage as text, a call record, a long-text file, a
 * picture, a sticker, a voice clip or a gif emoji. Subclasses must build child views with the
 * expected ids in initViews before init looks them up; setupViews runs at init and again on every
 * bind. bindMessage hides all content views, then tries each bind method, and each one shows its
 * view only when the message carries matching content. Bubble and mention loads finish
 * asynchronously, and their callbacks compare the bound message first, so a reused view ignores
 * stale results. The layout intercepts every touch and forwards it to the text view itself.
 */
package message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.net.AttachmentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;

import chatroom.daodao.image.DaodaoImageLoader;

import common.cache.OperationGuard;
import common.debug.model.DebugInfo;
import common.debug.helper.DebugHelper;
import common.settings.UserSettings;
import common.widget.DurationTextView;
import common.widget.emoji.type.EmojiItem;

import com.tencent.bugly.crashreport.CrashReport;
import com.torvedor.music.R;

import group.image.MessageImageLoader;

import message.chat.BubbleDrawableLoader;
import message.chat.MessageUtils;
import message.chat.ProximityPlayer;
import message.content.ActMessage;
import message.content.AtMessage;
import message.content.BubbleMessageInfo;
import message.content.CallInfo;
import message.content.ChatMessage;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.TextData;
import common.widget.emoji.loader.EmojiImageLoader;

import ornament.MyOrnamentUI;

import pl.droidsonroids.gif.GifImageView;

import preview.ImagePreviewHelper;

import privilege.data.item.PrivilegeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class MessageBubbleLayout extends RelativeLayout {

    /**
     * Shared by all image loads: the failure drawable serves as both loading and failure
     * placeholder, and animations autoplay.
     */
    private final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
    protected TextView text;
    protected ImageBubbleView imageContainer;
    protected RecyclingImageView image;
    protected DurationTextView voiceDuration;
    protected GifImageView gifImage;
    protected ChatMessage message;
    /**
     * Read from attribute index 0, default 0. Value 3 forces bubble direction 2 and skips the text
     * max width, and value 1 switches pictures to DaodaoImageLoader.
     */
    protected int from;
    /**
     * Accent color taken from the loaded bubble's subtitle color and used to tint @-mention names.
     */
    protected int altColor;
    /**
     * Reused output buffer for ImagePreviewHelper.computeSize, then handed to imageContainer.
     */
    private Point previewSize;

    public MessageBubbleLayout(Context context) {
        super(context);
        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.isRounded(false);
        previewSize = new Point();
        init(context, null);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.isRounded(false);
        previewSize = new Point();
        init(context, attrs);
    }

    public MessageBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.isRounded(false);
        previewSize = new Point();
        init(context, attrs);
    }

    /**
     * Order matters: initViews must add the children before the findViewById calls, and setupViews
     * runs only after every field is assigned.
     */
    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.MessageLayout);
            from = a.getInt(0, 0);
            a.recycle();
        }

        setClipToPadding(false);
        setClipChildren(false);
        initViews();
        text = (TextView) findViewById(R.id.message_layout_text);
        imageContainer = (ImageBubbleView) findViewById(R.id.message_layout_image_container);
        image = (RecyclingImageView) findViewById(R.id.message_layout_image);
        voiceDuration = (DurationTextView) findViewById(R.id.message_layout_voice);
        gifImage = (GifImageView) findViewById(R.id.message_layout_gif);//gif表情的layout
        setupViews();

        // The text gets a link movement method so spans stay clickable, but it never receives
        // touches directly, only through the forwarding in onTouchEvent.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLongClickable(false);
    }

    protected abstract void initViews();

    protected abstract void setupViews();

    /**
     * Children never see touch events, so the layout's own click and long-press handling always
     * applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //拦截子view的所有触摸事件，由本布局自己处理
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        // A press lasting over 300 ms counts as a long press. For example, down at 1000 ms and up
        // at 1400 ms gives 400 > 300, so the text gets a cancel copy instead of the release.
        // Otherwise the event goes to the text, except for type 2 messages.
        if (event.getAction() == MotionEvent.ACTION_UP && (event.getEventTime() - event.getDownTime() > 300)) {
            // 长按文字消息，手抬起时，取消文字的点击事件，否则文字的超链接的点击事件被触发
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            text.onTouchEvent(cancelEvent);
            cancelEvent.recycle();

        } else if (message != null && message.getType() != 2) {
            text.onTouchEvent(event);
        }
        return ret;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * Also clears the click listener, so only a bind method that matches the new message installs
     * one.
     */
    public void resetViews() {
        this.setOnClickListener(null);
        text.setVisibility(GONE);
        imageContainer.setVisibility(GONE);
        voiceDuration.setVisibility(GONE);
        gifImage.setVisibility(GONE);//gif表情的layout不可见
        if (from != 3) {//from不为3时，设置text的最大宽度
            int maxWidth = getResources().getDimensionPixelSize(R.dimen.text_message_item_max_width);
            text.setMaxWidth(maxWidth);
        }

    }

    public int getAltColor() {
        return altColor;
    }

    protected void setAltColor(int color) {
        altColor = color;
    }

    /**
     * Binding the same instance while something is already visible returns at once, so no views
     * are reset and no images or bubbles are reloaded. Otherwise all views are reset and every
     * bind runs in order. A later bind's click listener replaces an earlier one, and the sticker
     * bind runs only when no picture was found.
     */
    public boolean bindMessage(ChatMessage message) {
        if (this.message == message && hasVisibleContent()) {
            return hasVisibleContent();
        }
        resetViews();
        this.message = message;
        setupViews();

        boolean hasText = bindTextMessage();
        boolean hasCall = bindCallMessage();
        boolean hasFile = bindFileMessage();
        boolean hasImageContent = bindImageMessage() || bindStickerMessage();
        boolean hasVoice = bindVoiceMessage();
        boolean hasEmoji = bindEmojiMessage();//如果为gif表情的UI布局，hasEmoji为true

        // Uses actual view visibility rather than the flags, so the call-only case also passes
        // here, though it matches no bubble branch below.
        if (hasVisibleContent()) {

            // 调试泡泡，使用调试弹框选择的泡泡
            DebugInfo debugInfo = DebugHelper.resolve(message.getSessionId());
            BubbleMessageInfo bubbleMessageInfo;
            if (debugInfo != null) {
                bubbleMessageInfo = new BubbleMessageInfo(debugInfo.getBubble().getBubbleId());
            } else {
                bubbleMessageInfo = message.getContent(BubbleMessageInfo.class);
            }
            // Bubble id 1 gets no custom bubble. Text, file and voice get the nine-patch bubble,
            // while images only have their container background cleared, since false is passed as
            // isImageSender.
            if (null != bubbleMessageInfo && bubbleMessageInfo.getBubbleId() != 1) {
                if (hasText || hasFile || hasVoice) {
                    setTextBubble(bubbleMessageInfo);
                } else if (hasImageContent) {
                    setImageBubble(bubbleMessageInfo, false);
                }
            }

        }

        // True when any content type matched, which tells the caller whether this bubble shows
        // anything.
        return hasText || hasFile || hasImageContent || hasVoice || hasEmoji || hasCall;
    }

    protected boolean hasVisibleContent() {
        return text.getVisibility() == VISIBLE || imageContainer.getVisibility() == VISIBLE
                || voiceDuration.getVisibility() == VISIBLE || gifImage.getVisibility() == VISIBLE;
    }

    /**
     * The bubble-change entry appears only for direction 0 messages with visible content, and
     * never for type 24 call records.
     */
    public List<String> getContextMenuItem() {
        List<String> list = new ArrayList<>();
        if (message != null && message.getDirection() == 0
                && hasVisibleContent() && message.getType() != 24) {
            list.add(getContext().getString(R.string.bubble_change_used));
        }
        return list;
    }

    /**
     * Returns true only for the bubble-change entry, which opens the ornament screen; any other
     * title is left to the caller.
     */
    public boolean handleMenuClick(String item) {
        if (getContext().getString(R.string.bubble_change_used).equals(item)) {
            MyOrnamentUI.start(getContext());
            return true;
        }
        return false;
    }

    /**
     * The loader calls back later. Only a callback whose message is still bound recolors the text
     * and voice views, stores the alt color, re-runs the text, call and file binds and sets the
     * background.
     */
    private void setTextBubble(BubbleMessageInfo bubbleMessageInfo) {
        int direction = message.getDirection();
        if (from == 3) {
            direction = 2;
        }

        // load bubble
        final ChatMessage boundMessage = message;
        BubbleDrawableLoader.loadNinePatchBubble(bubbleMessageInfo.getBubbleId(), direction, new Callback() {
            @Override
            public void onCallback(int requestCode, int resultCode, Object data) {
                if (message != boundMessage) {
                    return;
                }
                @SuppressWarnings("unchecked")
                Combo2<PrivilegeItem, Drawable> combo2 = (Combo2<PrivilegeItem, Drawable>) data;
                PrivilegeItem item = combo2.getV1();
                Drawable drawable = combo2.getV2();
                try {
                    // Color strings are stored without the leading '#', so "ff3366" becomes
                    // "#ff3366". A malformed value throws, and the catch below skips the
                    // recoloring and background for this bubble.
                    int textColor = Color.parseColor("#" + item.getColor().trim());
                    int altColor = Color.parseColor("#" + item.getSubtitle().trim());
                    text.setTextColor(textColor);
                    voiceDuration.setTextColor(textColor);
                    for (Drawable voiceDrawable : voiceDuration.getCompoundDrawables()) {
                        if (voiceDrawable != null) {
                            // A multiply of 0 plus an add of textColor makes every voice icon a
                            // solid textColor.
                            voiceDrawable.setColorFilter(new LightingColorFilter(0, textColor));
                        }
                    }
                    setAltColor(altColor);
                    // The binds are re-run after setAltColor so @-mention spans are rebuilt in the
                    // new accent color.
                    bindTextMessage();
                    bindCallMessage();
                    bindFileMessage();
                    MessageBubbleLayout.this.setBackground(drawable);

                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }

            @Override
            public void onTimeout(int requestCode) {

            }
        });
    }

    /**
     * With isImageSender false, the only value passed here, the container background is simply
     * cleared and no load starts.
     */
    private void setImageBubble(BubbleMessageInfo bubbleMessageInfo, boolean isImageSender) {
        if (!isImageSender) {
            imageContainer.setBackground(null);
            return;
        }
        int direction = message.getDirection();
        if (from == 3) {
            direction = 2;
        }
        final ChatMessage boundMessage = message;
        BubbleDrawableLoader.loadColorBubble(bubbleMessageInfo.getBubbleId(), direction, new Callback() {
            @Override
            public void onCallback(int requestCode, int resultCode, Object data) {
                if (message != boundMessage) {
                    return;
                }
                @SuppressWarnings("unchecked")
                Combo2<PrivilegeItem, Drawable> combo2 = (Combo2<PrivilegeItem, Drawable>) data;
                Drawable drawable = combo2.getV2();
                imageContainer.setBackground(drawable);
            }

            @Override
            public void onTimeout(int requestCode) {

            }
        });
    }

    /**
     * Type 29 messages are stickers and skip this path. The compound drawables are cleared in case
     * this reused view last showed a call icon.
     */
    protected boolean bindTextMessage() {
        if (message != null && message.getType() != 29) {

            TextData textData = message.getContent(TextData.class);

            if (textData != null) {

                text.setVisibility(VISIBLE);
                text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                text.setText(ParseIOSEmoji.getContainFaceString(getContext(), textData.getText(), ParseIOSEmoji.EmojiType.BIG));

                bindAtMentions();
                MessageUtils.applyMessageTextStyle(text);
                return true;
            }
        }
        return false;
    }

    /**
     * Call records are type 24. Incoming calls (direction 1) get a red icon and red text for
     * status 1 and gray ones otherwise; outgoing calls (direction 0) get a white icon. Any other
     * direction returns false.
     */
    protected boolean bindCallMessage() {
        if (message == null) {
            return false;
        }
        CallInfo callInfo = message.getContent(CallInfo.class);
        if (callInfo != null && message.getType() == 24) {

            text.setVisibility(VISIBLE);
            text.setText(callInfo.getText());
            if (message.getDirection() == 1) {

                if (callInfo.getStatus() == 1) {

                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_call_red, 0, 0, 0);
                    text.setTextColor(getResources().getColor(R.color.trade_text_red));
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_call_gray, 0, 0, 0);
                    text.setTextColor(getResources().getColor(R.color.v5_font_level_1_color));
                }
                text.setCompoundDrawablePadding(ViewHelper.dp2px(getContext(), 10f));
                return true;

            } else if (message.getDirection() == 0) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_call_white, 0, 0, 0);
                text.setCompoundDrawablePadding(ViewHelper.dp2px(getContext(), 10f));
                return true;
            }
        }
        return false;
    }

    /**
     * A click listener that toggles the expanded state is installed only while the message itself
     * is not expanded; the toggle lives on the content, not on the message.
     */
    protected boolean bindFileMessage() {
        if (message == null) {
            return false;
        }
        ImageContent imageContent = message.getContent(ImageContent.class);

        if (imageContent != null) {

            text.setVisibility(VISIBLE);
            text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            renderFileMessage(imageContent);

            if (!message.isExpanded()) {
                this.setOnClickListener(v -> onFileClick(imageContent, v));
            }
            return true;
        }
        return false;
    }

    private void onFileClick(ImageContent imageContent, View v) {
        imageContent.setExpanded(!imageContent.isExpanded());
        renderFileMessage(imageContent);
    }

    /**
     * When expanded, the full text comes from the cached content text or else from the file, which
     * is read once and cached. A missing file shows a toast, collapses again, starts a download
     * and returns without touching the text. When collapsed, the preview gets a "view more" line;
     * if the message is expanded instead, a 25-character preview is cut to its first 20 characters
     * plus "...".
     */
    private void renderFileMessage(ImageContent imageContent) {
        String contentText;

        if (imageContent.isExpanded()) {
            if (!TextUtils.isEmpty(imageContent.getContentText())) {
                contentText = imageContent.getContentText();
            } else if (!StorageUtil.isExists(imageContent.getFilePath())) {
                AppUtils.showToast(R.string.group_attachment_not_exist);
                imageContent.setExpanded(false);
                // The download runs on the HTTP thread so the UI thread does no network work.
                Dispatcher.runOnHttpThread(new Runnable() {
                    @Override
                    public void run() {
                        AttachmentApi.downloadAttachment(message.getMessageId(), imageContent);
                    }
                });
                return;

            } else {
                imageContent.setContentText(StorageUtil.readText(imageContent.getFilePath()));
                contentText = imageContent.getContentText();
            }
        } else {
            if (!message.isExpanded()) {
                contentText = imageContent.getPreviewText() + "...\n" + getContext().getString(R.string.group_chat_long_text_view_more);
            } else {
                contentText = imageContent.getPreviewText();
                if (!"".equals(contentText) && contentText.length() > 20) {
                    contentText = contentText.toString().substring(0, 20) + "...";
                }
            }
        }

        text.setText(ParseIOSEmoji.getContainFaceString(getContext(), contentText, ParseIOSEmoji.EmojiType.BIG));
        bindAtMentions();
        MessageUtils.applyMessageTextStyle(text);
    }

    /**
     * At的用户名设置为强调色字体
     */
    protected void bindAtMentions() {
        if (message == null) {
            return;
        }

        AtMessage atMessage = message.getContent(AtMessage.class);
        if (atMessage != null) {
            List<AtMessage.AtTarget> targets = atMessage.getTargets();
            CharSequence prefix = MessageUtils.buildNameList(getContext(), targets, getAltColor(), new Callback() {
                @Override
                public void onCallback(int requestCode, int resultCode, Object data) {
                    handleUserCallback(requestCode, resultCode, (UserCard) data);
                }

                private void handleUserCallback(int requestCode, int resultCode, UserCard userCard) {
                    if (resultCode == 0) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindTextMessage();
                                bindFileMessage();
                            }
                        });
                    }
                }

                @Override
                public void onTimeout(int requestCode) {

                }
            });
            CharSequence oldPrefix = text.getText();
            // Putting the master first matters: replacing "@Bob " (5 chars) with "@我 " (3 chars)
            // shifts later text, so every other target must be searched after the replacement for
            // its range to match the final string.
            Collections.sort(targets, (o1, o2) -> compareAtMention(o1, o2));
            String str = text.getText().toString();
            Map<Integer, Integer> ranges = new HashMap<>();
            for (AtMessage.AtTarget hit : targets) {
                String nickname = "@" + hit.userName + " ";
                int startAt = str.indexOf(nickname);
                if (startAt == -1) {
                    continue;
                }
                int endAt = startAt + nickname.length();
                if (hit.userId == MasterManager.getMasterId()) {
                    str = str.replace(nickname, "@我 ");
                    endAt = startAt + "@我 ".length();
                }
                // Ranges are keyed by start index, and a target whose name is not found adds no
                // range.
                ranges.put(startAt, endAt);
            }

            SpannableString spannableString = new SpannableString(str);
            for (Map.Entry<Integer, Integer> entry : ranges.entrySet()) {
                spannableString.setSpan(new ForegroundColorSpan(getAltColor()), entry.getKey(),
                        entry.getValue(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 重新设置At的字体颜色
            if (oldPrefix instanceof Editable) {
                ((Editable) oldPrefix).insert(0, prefix);
            } else {
                text.setText(spannableString);
            }
        }
    }

    /**
     * Returns 0 for two non-master users, and Collections.sort is stable, so their original order
     * is kept.
     */
    private static int compareAtMention(AtMessage.AtTarget o1, AtMessage.AtTarget o2) {
        if (o1.userId == MasterManager.getMasterId()) {
            return -1;
        }
        if (o2.userId == MasterManager.getMasterId()) {
            return 1;
        }
        return 0;
    }

    /**
     * A picture drops the bubble background and padding and is sized into a 150dp by 150dp box
     * from the ratio 100f / mode; mode 200, for example, passes 0.5. Source type 8 uses the
     * cache-or-remote or fallback loaders, and from == 1 switches to DaodaoImageLoader.
     */
    protected boolean bindImageMessage() {
        if (message == null) {
            return false;
        }
        PictureAttachmentData picture = message.getContent(PictureAttachmentData.class);
        if (picture != null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            imageContainer.setVisibility(VISIBLE);
            ImagePreviewHelper.computeSize(100f / picture.getMode(), ViewHelper.dp2px(getContext(), 150), ViewHelper.dp2px(getContext(), 150), previewSize);
            imageContainer.setSize(previewSize);
            image.setTag(message);
            MessageBubbleLayout.this.setOnClickListener(v -> onImageClick(v));
            if (from != 1) {
                if (picture.getSourceType() == 8) {
                    MessageImageLoader.showCachedOrRemote(picture, image, imageOptionsBuilder.build());
                } else {
                    MessageImageLoader.showImageMessage(picture, image, imageOptionsBuilder.build());
                }

            } else {
                if (picture.getSourceType() == 8) {
                    DaodaoImageLoader.loadImageWithFallback(picture, image, imageOptionsBuilder.build());

                } else {
                    DaodaoImageLoader.loadImage(picture, image, imageOptionsBuilder.build());
                }
            }
            return true;
        }
        return false;
    }

    private void onImageClick(View v) {
        // The soft keyboard is hidden before the delayed message is posted with the image view.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity());
        //点击动画延迟发送
        MessageProxy.sendMessageDelay(40070016, 0, image, 100L);
    }

    //表情作为消息
    protected boolean bindStickerMessage() {
        if (message == null) {
            return false;
        }
        if (message.getType() != 29) {
            return false;
        }

        ActMessage actMessage = message.getContent(ActMessage.class);
        if (actMessage != null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            imageContainer.setVisibility(VISIBLE);
            ImagePreviewHelper.computeSize(100f / actMessage.getImageRatio(), ViewHelper.dp2px(getContext(), 150), ViewHelper.dp2px(getContext(), 150), previewSize);
            imageContainer.setSize(previewSize);
            image.setTag(message);
            MessageImageLoader.showImageUrl(actMessage, image, imageOptionsBuilder.build());
            return true;
        }
        return false;
    }

    /**
     * The voice icon is the left compound drawable (index 0) for direction 1 and the right one
     * (index 2) otherwise, and it must be an AnimationDrawable. The animation and timer are synced
     * with ProximityPlayer for this message id, so a reused row shows the current playback state.
     */
    protected boolean bindVoiceMessage() {
        if (message == null) {
            return false;
        }
        FocusInfo focusInfo = message.getContent(FocusInfo.class);
        if (focusInfo != null) {
            voiceDuration.setVisibility(VISIBLE);
            MessageUtils.setBubbleWidth(voiceDuration, focusInfo.getDuration());
            voiceDuration.setMaxDuration(focusInfo.getDuration());
            voiceDuration.stopTimer();

            int index = message.getDirection() == 1 ? 0 : 2;
            AnimationDrawable drawable = (AnimationDrawable) voiceDuration.getCompoundDrawables()[index];
            if (ProximityPlayer.getInstance().isItemPlaying(message.getMessageId())) {

                if (!drawable.isRunning()) {
                    drawable.start();
                }
                voiceDuration.setCurrentDuration(ProximityPlayer.getInstance().getPlaybackPosition(message.getMessageId()));
                voiceDuration.startTimer();

            } else if (drawable.isRunning()) {
                // The icon is stopped and returned to frame 0 so an idle clip shows its resting
                // icon.
                drawable.stop();
                drawable.selectDrawable(0);
            }

            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVoiceClick(focusInfo);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing during a system call. If this clip is playing, the player is reset, or released
     * when it is at its last item. If another queue is not at its last item, the player is only
     * released. Otherwise a one-item queue is built, the speaker follows voice play mode 0 and
     * playback resumes.
     */
    private void onVoiceClick(FocusInfo focusInfo) {
        if (OperationGuard.checkSystemCalling()) {
            return;
        }
        if (ProximityPlayer.getInstance().isItemPlaying(message.getMessageId())) {

            if (!ProximityPlayer.getInstance().isLastItem()) {
                ProximityPlayer.getInstance().reset();
            } else {
                ProximityPlayer.getInstance().release();
            }

        } else if (!ProximityPlayer.getInstance().isLastItem()) {
            ProximityPlayer.getInstance().release();

        } else {
            Queue<ProximityPlayer.PlayItem> playItems = new LinkedList<>();
            playItems.add(new ProximityPlayer.PlayItem(message.getMessageId(), focusInfo));
            ProximityPlayer.getInstance().setPlayQueue(playItems, 2, false);
            ProximityPlayer.getInstance().setSpeakerOn(UserSettings.getVoicePlayMode() == 0);
            ProximityPlayer.getInstance().resume();
        }
    }

    //gif表情message布局处理
    protected boolean bindEmojiMessage() {
        if (message == null) {
            return false;
        }
        EmojiMessage emojiMessage = message.getContent(EmojiMessage.class);
        if (emojiMessage != null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            int emojiId = emojiMessage.getEmojiId();
            int packId = emojiMessage.getPackId();

            gifImage.setVisibility(VISIBLE);//gif表情的layout处理
            EmojiImageLoader.displayEmoji(new EmojiItem(packId, emojiId), gifImage);
            return true;
        }

        return false;
    }
}
