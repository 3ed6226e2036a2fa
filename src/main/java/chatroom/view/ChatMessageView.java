/*
 * Renders one chat row and handles its taps, long-presses and menus. bind stores the message and
 * runs every content binder in a fixed order. Each binder checks for its own content, fills the
 * child views, wires handlers through applyMessageStyle and picks one of four show…Layout methods
 * that switch child visibility. Long-text attachments toggle between a preview and the full text,
 * which is read from storage or downloaded when the file is missing. Long-presses open a copy,
 * clear-all and report menu whose opening and closing are reported to an OnDialogStateListener.
 */
package chatroom.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.net.AttachmentApi;

import chatroom.core.manager.RoomHelper;
import chatroom.daodao.image.DaodaoImageLoader;
import chatroom.daodao.manager.DaodaoManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;
import common.widget.emoji.type.EmojiItem;

import friend.util.FriendManager;

import group.image.MessageImageLoader;

import java.util.ArrayList;
import java.util.List;

import message.chat.MessageUtils;
import message.content.ActMessage;
import message.content.ChatMessage;
import message.content.EmojiMessage;
import message.content.GiftMessage3;
import message.content.ImageContent;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;
import message.content.TextData;
import message.content.TipsData;
import common.widget.emoji.loader.EmojiImageLoader;

import pl.droidsonroids.gif.GifImageView;

public class ChatMessageView extends RelativeLayout{

    /**
     * Shared by every image load of this view: it is configured once in the constructor and turned
     * into options by build() at each load.
     */
    private final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
    private OnDialogStateListener dialogStateListener;
    /**
     * Most recently bound message. The touch handlers read its type, and it stays null until the
     * first non-null bind.
     */
    private MessageInfo message;

    private RelativeLayout userLayout;

    private TextView nameText;

    private RelativeLayout contentLayout;

    private RelativeLayout systemLayout;

    private TextView textContent;

    private RecyclingImageView pictureImage;
    private TextView systemText;

    private GifImageView gifImage;

    private TextView groupStateText;

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same drawable shows while loading and on failure; corners are rounded with radius
        // 10, and animated images play on their own.
        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.RoundedRadius(10.0F);
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);
        // Runs after the options are set and before any bind, because every bind method needs the
        // child views found here.
        initViews();
    }

    private void initViews() {

        // Inflating with this view as root adds the layout's children to it, so the findViewById
        // calls below search that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_accompany_room_message_item, this);

        userLayout = (RelativeLayout) findViewById(R.id.item_accompany_msg_user);

        nameText = (TextView) findViewById(R.id.item_accompany_msg_user_name);

        contentLayout = (RelativeLayout) findViewById(R.id.item_accompany_msg_content_layout);

        textContent = (TextView) findViewById(R.id.item_accompany_msg_text_content);

        pictureImage = (RecyclingImageView) findViewById(R.id.item_accompany_msg_picture);

        systemLayout = (RelativeLayout) findViewById(R.id.item_accompany_msg_system);

        gifImage = (GifImageView) findViewById(R.id.item_accompany_msg_gif);

        groupStateText = (TextView) findViewById(R.id.item_accompany_room_group_chat_right_state);

        systemText = (TextView) findViewById(R.id.item_accompany_msg_system_txt);

    }

    /**
     * Text rows show the user layout with only textContent inside it. The separate name label
     * stays hidden because the name is part of the text.
     */
    private void showTextLayout() {
        systemLayout.setVisibility(GONE);
        pictureImage.setVisibility(GONE);
        gifImage.setVisibility(GONE);

        userLayout.setVisibility(VISIBLE);
        nameText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        textContent.setVisibility(VISIBLE);
    }

    /**
     * System rows hide the whole user layout and show only the system tip.
     */
    private void showSystemLayout() {
        systemLayout.setVisibility(VISIBLE);
        pictureImage.setVisibility(GONE);
        userLayout.setVisibility(GONE);
        gifImage.setVisibility(GONE);

        nameText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        textContent.setVisibility(GONE);
    }

    /**
     * Picture and GIF rows show the name label and the content layout; this method and
     * showGifLayout differ only in which image view is visible.
     */
    private void showPictureLayout() {
        systemLayout.setVisibility(GONE);
        pictureImage.setVisibility(VISIBLE);
        userLayout.setVisibility(VISIBLE);
        gifImage.setVisibility(GONE);

        nameText.setVisibility(VISIBLE);
        contentLayout.setVisibility(VISIBLE);
        textContent.setVisibility(GONE);
    }

    private void showGifLayout() {
        systemLayout.setVisibility(GONE);
        pictureImage.setVisibility(GONE);
        userLayout.setVisibility(VISIBLE);
        gifImage.setVisibility(VISIBLE);

        nameText.setVisibility(VISIBLE);
        contentLayout.setVisibility(VISIBLE);
        textContent.setVisibility(GONE);
    }

    public void bind(MessageInfo message) {

        // A null message returns early and leaves the view showing whatever it was last bound to.
        if (message == null) {
            return;
        }

        this.message = message;

        // Every binder runs; each one only acts on the content it handles
        bindTextMessage(message);
        bindLongTextMessage(message);
        bindPictureMessage(message);
        bindStickerMessage(message);
        bindGifMessage(message);
        // The binders run in this order, so if more than one finds its content, the layout shown
        // is the one chosen by the last of them.
        bindSystemMessage(message);
        // Runs for every message, so a recycled row always has its state control reset.
        bindGroupState(message);
    }

    /**
     * Used by picture, sticker, GIF and long-text rows; a full-width colon is appended to the
     * name.
     */
    private void setNameText(ChatMessage message) {

        String nameString = FriendManager.getNameOrDefault(message.getUserId(),message.getNickName()) + "：";

        nameText.setText(nameString);
    }

    /**
     * Builds one string of the form name, colon, text. Emoji in the text become big faces, the
     * text is colored #FFFFFF and the name #fad857. Without TextData it returns false and changes
     * nothing.
     */
    private boolean bindTextMessage(MessageInfo message) {

        String name = FriendManager.getNameOrDefault(message.getUserId(),message.getNickName());
        String msgContent;

        name += "：";

        TextData textData = message.getContent(TextData.class);
        if (textData != null) {
            msgContent = textData.getText();

            SpannableStringBuilder emotionEmojiString = ParseIOSEmoji.getContainFaceString(getContext(), msgContent, ParseIOSEmoji.EmojiType.BIG);
            emotionEmojiString = ParseIOSEmoji.getColorStringEx(emotionEmojiString, emotionEmojiString.toString(), Color.parseColor("#FFFFFF"));

            SpannableStringBuilder allString = new SpannableStringBuilder(name);
            allString.append(emotionEmojiString);
            allString = ParseIOSEmoji.getColorStringEx(allString, name, Color.parseColor("#fad857"));

            showTextLayout();
            // applyMessageStyle adds its spans to allString in place, so the setText below shows
            // the spanned text.
            applyMessageStyle(message, allString, name);
            textContent.setText(allString);
            return true;
        }
        return false;
    }

    /**
     * Handles ImageContent, which carries long text as a preview plus a full text kept in a file.
     */
    private boolean bindLongTextMessage(MessageInfo message) {
        ImageContent imageData = message.getContent(ImageContent.class);
        if (imageData != null) {
            bindAttachmentText(imageData, message);
            return true;
        }
        return false;
    }

    /**
     * Expanded shows the full text; collapsed shows the preview, an ellipsis and a view-more
     * suffix colored #fc6577. Tapping the text flips between the two through toggleAttachment. The
     * message must be a ChatMessage, since setNameText casts it.
     */
    private void bindAttachmentText(ImageContent attachmentWrapper, MessageInfo message) {

        String name = FriendManager.getNameOrDefault(message.getUserId(),message.getNickName());
        name += "：";
        String msgContent;
        if (attachmentWrapper.isExpanded()) {
            // Full text comes from memory or, failing that, from the local attachment file
            if (!TextUtils.isEmpty(attachmentWrapper.getFullText())) {
                msgContent = attachmentWrapper.getFullText();
            } else {
                // If the file is missing, the flag goes back to collapsed and a download starts on
                // the HTTP thread. The row is then bound again with the collapsed preview.
                if (!StorageUtil.isExists(attachmentWrapper.getFilePath())) {
                    AppUtils.showToast(R.string.group_attachment_not_exist);
                    attachmentWrapper.setExpanded(false);
                    // Nothing here waits for the download, so the full text only shows after a
                    // later bind once the file exists.
                    Dispatcher.runOnHttpThread(() -> fetchAttachment(message, attachmentWrapper));
                    // The recursion stops after one level, because expanded is now false and the
                    // call takes the collapsed branch.
                    bindAttachmentText(attachmentWrapper, message);
                    return;
                }
                // The text read from the file is kept in the wrapper, so the next expanded bind
                // skips the storage read.
                attachmentWrapper.setFullText(StorageUtil.readText(attachmentWrapper.getFilePath()));
                msgContent = attachmentWrapper.getFullText();
            }
            SpannableStringBuilder emotionEmojiString = ParseIOSEmoji.getContainFaceString(getContext(), msgContent, ParseIOSEmoji.EmojiType.BIG);
            emotionEmojiString = ParseIOSEmoji.getColorStringEx(emotionEmojiString, emotionEmojiString.toString(), Color.parseColor("#FFFFFF"));

            SpannableStringBuilder allString = new SpannableStringBuilder(name);
            allString.append(emotionEmojiString);
            allString = ParseIOSEmoji.getColorStringEx(allString, name, Color.parseColor("#fad857"));

        textContent.setText(allString);
        applyMessageStyle(message, allString, name);
        setNameText((ChatMessage) message);
    } else {
        msgContent = attachmentWrapper.getPreviewText();
        String suffixString = getContext().getString(R.string.group_chat_long_text_view_more);
        // The suffix is part of the string given to the emoji parser, so it is first colored white
        // and then recolored by the second call below.
        SpannableStringBuilder emotionEmojiString = ParseIOSEmoji.getContainFaceString(getContext(), msgContent + "..." + suffixString, ParseIOSEmoji.EmojiType.BIG);
        emotionEmojiString = ParseIOSEmoji.getColorStringEx(emotionEmojiString, emotionEmojiString.toString(), Color.parseColor("#FFFFFF"));
        emotionEmojiString = ParseIOSEmoji.getColorStringEx(emotionEmojiString, suffixString, Color.parseColor("#fc6577"));

        SpannableStringBuilder allString = new SpannableStringBuilder(name);
        allString.append(emotionEmojiString);
        allString = ParseIOSEmoji.getColorStringEx(allString, name, Color.parseColor("#fad857"));
        textContent.setText(allString);
        applyMessageStyle(message, allString, name);
        setNameText((ChatMessage) message);
    }
    // Both branches end here, so the text layout and the shared text style apply to the preview
    // and the full text alike.
    showTextLayout();
        MessageUtils.applyMessageTextStyle(textContent);
}

    /**
     * Runs on the HTTP thread; any exception from the download goes to the Dispatcher instead of
     * being caught here.
     */
    private static Boolean fetchAttachment(MessageInfo message, ImageContent attachmentWrapper) throws Exception {
        return AttachmentApi.downloadAttachment(message.getMessageId(), attachmentWrapper);
    }

    protected boolean bindPictureMessage(MessageInfo message) {
        if (message == null) {
            return false;
        }
        PictureAttachmentData pictureData = message.getContent(PictureAttachmentData.class);
        if (pictureData != null) {
            // The tag holds the message for code that later reads it from the image view.
            pictureImage.setTag(message);
            pictureImage.setOnClickListener(this::onPictureClicked);
            // Source type 8 goes through the loader with a fallback; every other type goes through
            // the plain loader.
            if (pictureData.getSourceType() == 8) {
                DaodaoImageLoader.loadImageWithFallback(pictureData, pictureImage, imageOptionsBuilder.build());
            } else {
                DaodaoImageLoader.loadImage(pictureData, pictureImage, imageOptionsBuilder.build());
            }
            setNameText((ChatMessage) message);
            // With null content, applyMessageStyle only sets the long-click handlers and leaves
            // textContent alone.
            applyMessageStyle(message, null, "");
            showPictureLayout();
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard first, then posts message 40070016 with pictureImage after 100 ms.
     */
    private void onPictureClicked(View view) {
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity());
        MessageProxy.sendMessageDelay(40070016, 0, pictureImage, 100L);
    }

    protected boolean bindStickerMessage(MessageInfo message) {
        // Only message type 29 is handled here; its ActMessage image reuses pictureImage and the
        // picture layout.
        if (message == null || message.getMessageType() != 29) {
            return false;
        }
        ActMessage bean = message.getContent(ActMessage.class);
        if (bean != null) {
            pictureImage.setTag(message);
            MessageImageLoader.showImageUrl(bean, pictureImage, imageOptionsBuilder.build());
            setNameText((ChatMessage) message);
            applyMessageStyle(message, null,"");
            showPictureLayout();
            return true;
        }
        return false;
    }

    private boolean bindSystemMessage(MessageInfo message) {

        TipsData bean = message.getContent(TipsData.class);
        if (bean != null) {

            // An empty or null remark counts as no link. Any other remark takes the link branch
            // and makes the tip open it when tapped.
            if (TextUtils.isEmpty(bean.getRemark())) {
                systemText.setText(bean.getTitle());
                // Clearing the listener stops a recycled row from opening the link of an earlier
                // tip.
                systemLayout.setOnClickListener(null);
            } else {
                // The colored string is built from title, content and level, while the branch
                // above shows only the title.
                SpannableStringBuilder stringBuilder = ParseIOSEmoji.getColorString(bean.getTitle(), bean.getContent(), bean.getLevel());
                systemText.setText(stringBuilder);
                systemLayout.setOnClickListener(v -> openLink(bean, v));
            }
            showSystemLayout();
            return true;
        }
        return false;

    }

    private void openLink(TipsData messageBean, View v) {
        // The remark is passed as the address, together with the installed version,
        // MasterManager's master id and the browser parameters for that id.
        BrowserUI.startBrowser(getContext(), messageBean.getRemark(), false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getBrowserParam(MasterManager.getMasterId()));
    }

    private void bindGroupState(MessageInfo message) {
        // Only send state 3 shows the state control; its text is set empty, and a tap on it
        // retries the send.
        if (message.getSendState() == 3) {
            groupStateText.setVisibility(VISIBLE);
            groupStateText.setText("");
            groupStateText.setOnClickListener(v -> onGroupStateClicked(message, v));
        } else {
            groupStateText.setVisibility(GONE);
        }
    }

    private void onGroupStateClicked(MessageInfo message, View view) {
        retryMessage(message);
    }

    /**
     * 消息重发
     *
     * @param message 消息
     */
    private void retryMessage(MessageInfo message) {
        // Connectivity is checked before online status, each with its own toast, and either failed
        // check returns without sending.
        if (!NetworkHelper.isConnected(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        if (!MasterManager.isUserOnline()) {
            AppUtils.showToast(R.string.common_network_error);
            return;
        }
        DaodaoManager.sendRetryMessage(message);
    }

    protected boolean bindGifMessage(MessageInfo message) {
        if (message == null) {
            return false;
        }
        EmojiMessage emojiMessage = message.getContent(EmojiMessage.class);
        if (emojiMessage != null) {
            // Clears the row's own background and padding before the GIF is shown.
            setBackground(null);
            setPadding(0, 0, 0, 0);
            int itemType = emojiMessage.getItemType();
            int itemId = emojiMessage.getItemId();
            gifImage.setVisibility(VISIBLE);
            // The emoji to show is looked up from its item id and type.
            EmojiImageLoader.displayEmoji(new EmojiItem(itemId, itemType), gifImage);
            showGifLayout();
            setNameText((ChatMessage) message);
            applyMessageStyle(message, null, "");
            return true;
        }
        return false;
    }

    private void applyMessageStyle(MessageInfo message, SpannableStringBuilder messageContent, String name) {
        // Messages from user 10000 get no click handling
        if (message.getUserId() == 10000) {
            nameText.setOnLongClickListener(null);
            setOnLongClickListener(null);
            return;
        }
        // For every other user, a long press on the name or anywhere on the row opens the same
        // operation menu.
        nameText.setOnLongClickListener(v -> onNameLongClicked(message, v));
        if (messageContent != null) {
            ImageContent imageContent = message.getContent(ImageContent.class);
            if (imageContent != null) {
                // The clickable span covers the whole text, so a tap anywhere in a long-text row
                // toggles between the preview and the full text.
                messageContent.setSpan(new ClickableMessageSpan(v -> toggleAttachment(imageContent, message, v)), 0, messageContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The name range is colored again by UnderlineColorSpan, which also turns the
            // underline off.
            messageContent.setSpan(new UnderlineColorSpan(Color.parseColor("#fad857")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textContent.setText(messageContent);
            // LinkMovementMethod routes taps in textContent to the ClickableSpan; without it the
            // toggle would never fire.
            textContent.setMovementMethod(LinkMovementMethod.getInstance());

        }
        setOnLongClickListener(v -> onViewLongClicked(message, v));
    }

    private boolean onNameLongClicked(MessageInfo message, View view) {
        showOperationMenu(message);
        return true;
    }

    /**
     * Flips the flag, then rebinds only the attachment text rather than the whole row.
     */
    private void toggleAttachment(ImageContent attachmentWrapper, MessageInfo message, View view) {
        boolean original = attachmentWrapper.isExpanded();
        attachmentWrapper.setExpanded(!original);
        bindAttachmentText(attachmentWrapper, message);
    }

    private boolean onViewLongClicked(MessageInfo message, View view) {
        showOperationMenu(message);
        return true;
    }

    /**
     * In milliseconds. A press from 1000 to 1250 lasts 250 and is forwarded as a tap; one released
     * at 1400 lasts 400 and is not.
     */
    private static final int graceDuration = 300;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Messages of type 0 and 3 take all touch events away from the children
        if (message != null && (message.getMessageType() == 0 || message.getMessageType() == 3)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only button-up action might be processed
        boolean result = super.onTouchEvent(event);
        // For any other type, or when no message is bound, the superclass result is returned
        // unchanged.
        if (message == null || !(message.getMessageType() == 0 || message.getMessageType() == 3)) {
            return result;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return result;
        }

        // Forward short taps to the child views
        long duration = event.getEventTime() - event.getDownTime();
        if (duration < graceDuration) {
            // The same up event goes to each child, so their click handlers can fire even though
            // this view took the press.
            textContent.onTouchEvent(event);
            nameText.onTouchEvent(event);
            pictureImage.onTouchEvent(event);
            systemText.onTouchEvent(event);
        }
        return result;
    }

    /**
     * The viewer's own messages get copy and clear-all; other users' messages also get report.
     * Choices are matched by their strings in onMenuItemClicked, so the order here can change
     * without breaking that method.
     */
    private void showOperationMenu(MessageInfo message) {
        List<String> menuItems = new ArrayList<>();
        if (message.getUserId() == MasterManager.getMasterId()) {

            menuItems.add(getContext().getString(R.string.common_copy));
            menuItems.add(getContext().getString(R.string.chat_room_daodao_clear_all));
        } else {
            menuItems.add(getContext().getString(R.string.common_copy));
            menuItems.add(getContext().getString(R.string.chat_room_daodao_clear_all));
            menuItems.add(getContext().getString(R.string.common_accuse));

        }
        if (menuItems.isEmpty()) {
            return;
        }
        String[] items = new String[menuItems.size()];
        menuItems.toArray(items);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(FriendManager.getNameOrDefault(message.getUserId(),message.getNickName()));
        builder.setItems(items, (dialog, which) -> onMenuItemClicked(items, message, dialog, which));

        // Opening and closing are both reported through dialogStateListener, so it gets true when
        // the menu shows and false when it closes for any reason.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setOnDismissListener(this::onDialogDismissed);
        dialog.setOnShowListener(this::onDialogShown);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void onMenuItemClicked(String[] items, MessageInfo message, DialogInterface dialog, int which) {
        // Items are compared with the localized strings: report is checked first, then clear-all,
        // then copy.
        if (items[which].equals(getContext().getString(R.string.common_accuse))) {
            reportMessage(message);
        }else if (items[which].equals(getContext().getString(R.string.chat_room_daodao_clear_all))){
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_daodao_clear_tips);
            // The confirm dialog can't be closed by back or an outside touch, so the user must
            // choose OK or Cancel, and only OK clears.
            builder.setPositiveButton(R.string.common_ok, ChatMessageView::clearAllMessages);
            builder.setNegativeButton(R.string.common_cancel, null);

            AlertDialog confirmDialog = builder.create();
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else if (items[which].equals(getContext().getString(R.string.common_copy))) {
            MessageUtils.copyMessage(getContext(), message);
        }
    }

    /**
     * Clears DaodaoManager's queues; the adapter's list is not touched here.
     */
    private static void clearAllMessages(DialogInterface dialog, int which) {
        DaodaoManager.clearQueues();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        if (dialogStateListener != null) {
            dialogStateListener.onDialogStateChanged(false);
        }
    }

    private void onDialogShown(DialogInterface dialog) {
        if (dialogStateListener != null) {
            dialogStateListener.onDialogStateChanged(true);
        }
    }

    /**
     * Reports the sender with world type 2 for message types 2 and 27, and 1 otherwise. The
     * reported text comes from the first content found in this order: picture URL, long text
     * (cached or read from the file), plain text, then gift postscript with a server-config
     * default. With none of these, the text stays empty.
     */
    private void reportMessage(MessageInfo message) {
        int worldType;
        if (message.getMessageType() == 2 || message.getMessageType() == 27) {
            worldType = 2;
        } else {
            worldType = 1;
        }
        int userId = message.getUserId();
        String nickName = message.getNickName();
        String msg = "";
        if (message.getContent(PictureAttachmentData.class) != null) {
            msg = message.getContent(PictureAttachmentData.class).getUrl();
        } else if (message.getContent(ImageContent.class) != null) {
            ImageContent imageData = message.getContent(ImageContent.class);
            msg = TextUtils.isEmpty(imageData.getFullText()) ? StorageUtil.readText(imageData.getFilePath()) : imageData.getFullText();
        } else if (message.getContent(TextData.class) != null) {
            msg = message.getContent(TextData.class).getText();
        } else if (message.getContent(GiftMessage3.class) != null) {
            msg = message.getContent(GiftMessage3.class).getPostscript();
            if (TextUtils.isEmpty(msg)) {
                msg = ServerConfig.getString(ServerConfig.DISTRIBUTE_GIFT_POSTSCRIPT, getContext().getString(R.string.chat_room_distribute_gift_default_tip));
            }
        }
        RoomHelper.accuseUser(worldType, userId, nickName, msg);
    }

    /**
     * MessageListAdapter sets this on every bind.
     */
    public void setOnDialogStateListener(OnDialogStateListener dialogStateListener) {
        this.dialogStateListener = dialogStateListener;
    }

    public interface OnDialogStateListener {
        void onDialogStateChanged(boolean shown);
    }

    /**
     * Forwards clicks to the wrapped listener and draws its text white with no underline instead
     * of the default link style.
     */
    class ClickableMessageSpan extends ClickableSpan {

        private View.OnClickListener clickListener;

        public ClickableMessageSpan(View.OnClickListener onClickListener) {
            clickListener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.WHITE);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Extends UnderlineSpan but draws the covered text in the given color with the underline
     * turned off.
     */
    public class UnderlineColorSpan extends UnderlineSpan {
        private int underlineColor = -1;

        public UnderlineColorSpan(int underlineColor) {
            this.underlineColor = underlineColor;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(underlineColor);
            ds.setUnderlineText(false);
        }
    }
}
