/*
 * Connects the music room's input box to message sending and to a flower-gift button. Text, emoji,
 * image, GIF and video input each become a MessageInfo handed to DaodaoManager.sendMessage. Text
 * with mention spans keeps those spans in the editor and sends only what follows them, and long
 * text is first saved to a file and sent as an image-type message. Flower taps share one GiftInfo
 * record while less than about 3 seconds pass between counted taps; each tap raises the record's
 * count and issues a gift request while a pulsing blurred glow runs until 3 seconds after the
 * latest tap. Handler messages bound in getBindings drive keyboard, function bar, periscope and
 * spread-tip state, and unregisterMessages stops the glow and detaches the bulletin groups
 * registered at construction.
 */
package chatroom.musicroom.newpresenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.cpp.request.GiftRequest;

import chatroom.core.BaseRoomFrameworkActivity;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.GiftBulletinManager;
import chatroom.core.manager.RoomTools;
import chatroom.core.model.GiftInfo;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.PeriscopeLayout;
import chatroom.daodao.manager.DaodaoManager;
import chatroom.daodao.text.DaodaoTextSpan;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.musicroom.MusicRoomNewUI;
import chatroom.musicroom.widget.MusicRoomInputBox;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.transitionseverywhere.utils.IntProperty;
import com.torvedor.music.R;

import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

import gift.manager.GiftCache;
import gift.model.GiftSource;

import java.util.List;

import message.chat.MessageUtils;
import message.chat.StringIntCallback;
import message.chat.StringIntIntCallback;
import message.content.ActMessage;
import message.content.AtMessage;
import message.content.EmojiMessage;
import message.content.ImageContent;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;
import message.content.TextData;

/**
 * Acts as its own listener for sends, container touches and both result callbacks: onResult(path,
 * type) sends an image, and onResult(path, width, height) sends a video-type message.
 */
public class MusicRoomInputBoxSubPresenter extends SubPresenter<MusicRoomNewUI> implements View.OnTouchListener, MusicRoomInputBox.OnSendListener,
        StringIntCallback, StringIntIntCallback {

    private RelativeInputSmoothSwitchRoot inputRoot;
    private MusicRoomInputBox inputBox;

    /**
     * Loaded from user settings. While true, the next flower tap only shows the first-time dialog,
     * then clears both this field and the stored setting, so the dialog appears once.
     */
    private boolean flowerEnabled = false;

    private RelativeLayout spreadTipsLayout;
    private TextView spreadTipsText;

    //送花相关
    private GiftInfo flowerRecord;
    //飘花动画
    private PeriscopeLayout periscopeLayout;
    /**
     * Writes an alpha value to the view's current background drawable; it is created together with
     * the animator and cleared when the animator ends.
     */
    private IntProperty<View> flowerAlphaProperty;
    /**
     * Non-null only while the glow runs, and startFlowerAnimation uses null to decide whether to
     * build a new one. With infinite repeats it ends only through cancel, which ValueAnimator
     * follows with onAnimationEnd, so the posted cancel task is what resets it.
     */
    private ValueAnimator flowerAnimator;
    //弹幕
    private GiftMessageBulletinAnimGroupLayout publicBulletin;
    private GiftMessageBulletinAnimGroupLayout myBulletin;
    //头像view
    private View avatarCover;

    /**
     * avatarCover must be found before initBulletinsAndFlower, because that method hands it to the
     * periscope layout.
     */
    public MusicRoomInputBoxSubPresenter(MusicRoomNewUI container) {
        super(container);
        inputRoot = findView(R.id.msuic_room_root_layout);
        inputBox = findView(R.id.danmaku_input_box);

        //头像
        avatarCover = findView(R.id.music_room_share_avatar_cover);

        //代刀口令
        spreadTipsLayout = findView(R.id.daodao_spread_command_tips_layout);
        spreadTipsLayout.setOnClickListener(this::onSpreadTipsClick);
        spreadTipsText = findView(R.id.daodao_spread_command_tips);

        // Every touch on the container view reaches onTouch, which closes the input box when a
        // press lands outside it.
        getContainer().getView().setOnTouchListener(this);
        inputBox.setOnSendListener(this);
        inputBox.setOnSendImageListener(this);
        inputBox.setOnKeywordsImageSendListener(this);

        initBulletinsAndFlower();
    }

    /**
     * onSendText reads the editor rather than its argument, so the tip text is written into the
     * editor first to make the send carry it.
     */
    private void onSpreadTipsClick(View v) {
        spreadTipsLayout.setVisibility(View.GONE);
        String content = spreadTipsText.getText().toString();
        if (!"".equals(content)) {
            inputBox.getEditText().setText(content);
            inputBox.getEditText().setSelection(content.length());
            onSendText(content);
            // The tip is cleared only after sending; an empty tip just hides the layout and sends
            // nothing.
            spreadTipsText.setText("");
        }
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        // Pairs each message id with one handler method of this presenter.
        return builder
                .add(40120271, this::onClearInputMessage)
                .add(40120223, this::onHideKeyboardMessage)
                .add(40120046, this::onCheckInputMessage)
                .add(40120078, this::onPeriscopeMessage)
                .add(40120323, this::onSpreadCommandMessage)
                .add(40120321, this::hideSpreadTips)
                .add(40120065, this::onSendIntentMessage)
                .getPairs();
    }

    @Override
    protected void unregisterMessages() {
        super.unregisterMessages();
        // Cancelling runs the end listener, which removes the glow background before the field is
        // dropped.
        if (flowerAnimator != null) {
            flowerAnimator.cancel();
            flowerAnimator = null;
        }
        // Reverses the registerGroups call made in initBulletinsAndFlower.
        GiftBulletinManager.getInstance().unregisterGroups(publicBulletin, myBulletin);
    }

    private void onClearInputMessage(Message message) {
        inputBox.resetFunctionBar();
    }

    private void onHideKeyboardMessage(Message message) {
        showInputBox();
    }

    private void onCheckInputMessage(Message message) {
        // When the container does not handle the message, the function bar is hidden.
        if (!getContainer().handleInputMessage(message, true)) {
            hideFunctionBar();
        }
    }

    private void onPeriscopeMessage(Message message) {
        // Only arg1 equal to 0 launches a flower; other values are ignored.
        if (message.arg1 == 0) {
            periscopeLayout.sendFlower();
        }
    }

    private void onSpreadCommandMessage(Message message) {
        // Ignored unless the activity reports the user is in the room; the cast requires the
        // container's activity to be a BaseRoomFrameworkActivity.
        if (((BaseRoomFrameworkActivity) getContainer().getActivity()).isInRoom()) {
            final String content = (String) message.obj;
            if (!"".equals(content)) {
                showInputBox();
                // The tip appears one second after the input box opens, and the content is
                // captured in the lambda at that moment.
                getHandler().postDelayed(() -> showSpreadTips(content), 1000);
            } else {
                spreadTipsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void showSpreadTips(String content) {
        spreadTipsLayout.setVisibility(View.VISIBLE);
        spreadTipsText.setText(content);
    }

    private void hideSpreadTips(Message message) {
        spreadTipsLayout.setVisibility(View.GONE);
        spreadTipsText.setText("");
    }

    private void onSendIntentMessage(Message message) {
        inputBox.handleActivityResult(message.arg1, message.arg2, (Intent) message.obj);
    }

    private void initBulletinsAndFlower() {
        flowerEnabled = UserSettings.isMusicRoomSendFlower();
        inputBox.getFunctionBar().setMusicSendFlowerOnClickListener(this::dispatchClick);
        inputBox.setOnSendListener(this);
        publicBulletin = findView(R.id.public_bulletin);
        myBulletin = findView(R.id.my_bulletin);
        periscopeLayout = findView(R.id.periscope_layout);
        periscopeLayout.setViews(inputBox.getFunctionBar().getSendFlower(), avatarCover);

        // Paired with unregisterGroups in unregisterMessages.
        GiftBulletinManager.getInstance().registerGroups(publicBulletin, myBulletin);
    }

    /**
     * The checks run in this order: first-time dialog, gift lookup, coin balance, a 200 ms
     * debounce, record reuse, and receiver validity. Only a tap that passes every check animates
     * and sends a request.
     */
    private void dispatchClick(View view) {
        if (flowerEnabled) {
            showFirstFlowerDialog();
            flowerEnabled = false;
            UserSettings.setMusicRoomSendFlower(false);
            return;
        }
        gift.model.GiftInfo flower = GiftCache.getGift(1019);
        if (flower == null) {
            return;
        }
        // One flower's price is compared with the master's total coins; a shortfall shows a toast
        // and sends nothing.
        boolean coinEnough = MasterManager.getMaster().getTotalCoinCount() >= flower.getPrice();
        if (!coinEnough) {
            Toast.makeText(AppUtils.getContext(), getContainer().getString(R.string.chat_room_gold_not_enough), Toast.LENGTH_SHORT).show();
            return;
        }
        long tempTime = System.currentTimeMillis();
        // Taps less than 200 ms after the last counted tap are dropped. Example: with the last tap
        // at t=1000, a tap at t=1150 is ignored and one at t=1250 goes on.
        if (flowerRecord != null && tempTime - flowerRecord.getLastClickTime() < 200) {
            return;
        }
        // A new record is built when none exists or when more than 3000 ms have passed since the
        // last counted tap. Example: taps at 0, 1000 and 2500 all raise one record's count, while
        // a tap at 6500 starts a fresh record; a gap of exactly 3000 keeps the old one.
        if (flowerRecord == null || tempTime - flowerRecord.getLastClickTime() > 3000) {
            GiftInfo.Builder builder = new GiftInfo.Builder(tempTime);
            // The receiver is the active music's op type, read only when a record is built, so
            // later taps on the same record keep the first receiver.
            builder.setGiftId(1019).setExInfo(0).setSenderId(MasterManager.getMasterId()).setReceiverId(MusicPlaylistManager.getActiveMusic().getOpType()).setTime(tempTime);
            flowerRecord = builder.build();
        }
        // A receiver id of zero or less cannot be rewarded. The record is discarded so the next
        // tap rebuilds it and re-reads the receiver.
        if (flowerRecord.getReceiverId() <= 0) {
            showToast(R.string.chat_room_cannot_reward);
            flowerRecord = null;
            return;
        }
        // Sending to oneself is refused, but the record is kept.
        if (flowerRecord.getReceiverId() == MasterManager.getMasterId()) {
            showToast(R.string.chat_room_reward_not_self);
            return;
        }
        // The click time advances only for taps that pass every check, so both the 200 ms and the
        // 3000 ms windows are measured from the last flower actually sent.
        flowerRecord.setLastClickTime(tempTime);
        // Removes the cancel task posted by an earlier tap, so the glow stops 3 seconds after the
        // latest tap rather than the first.
        Object tag = view.getTag(R.id.gift_send_flower_anim);
        if (tag instanceof Runnable) {
            getHandler().removeCallbacks((Runnable) tag);
        }
        startFlowerAnimation((ImageView) view);
        // Built after startFlowerAnimation so that it captures the animator now in the field,
        // whether new or already running.
        Runnable runnable = cancelAnimatorTask(flowerAnimator);
        view.setTag(R.id.gift_send_flower_anim, runnable);
        getHandler().postDelayed(runnable, 3000);
        // The count rises before the request, so each request carries the running total for this
        // record.
        flowerRecord.setCount(flowerRecord.getCount() + 1);
        GiftRequest.giveGiftWithExInfo(flowerRecord.getId(),
                MasterManager.getMasterName(),
                flowerRecord.getReceiverId(), UserCardLoader.getUserName(flowerRecord.getReceiverId()),
                1019, GiftSource.FROM_MUSIC_ROOM,
                flowerRecord.getCount(), flowerRecord.getExInfo());
    }

    @Override
    public void onSendText(CharSequence text) {
        // Returns silently when sending is blocked, leaving the editor untouched.
        if (DaodaoManager.isSendBlocked()) {
            return;
        }

        Editable editableText = inputBox.getEditText().getText();
        // A mention span's width is used as the target user id. A zero width adds no target but
        // still moves the cut point below.
        DaodaoTextSpan[] atSpans = MessageUtils.getMentionSpans(editableText);
        AtMessage atMessage = new AtMessage();
        // Holds the end of the furthest mention span, and text after it is the body. Example:
        // "@Ann hi" with a span over the first 5 characters gives 5 and a body of "hi".
        int lastAtSpanEndIndex = 0;
        if (atSpans != null) {
            for (DaodaoTextSpan atSpan : atSpans) {
                if (atSpan.getSpanWidth() != 0) {
                    AtMessage.AtTarget target = new AtMessage.AtTarget();
                    target.userId = atSpan.getSpanWidth();
                    target.userName = atSpan.getText();
                    atMessage.addTarget(target);
                }
                int spanEnd = editableText.getSpanEnd(atSpan);
                if (spanEnd > lastAtSpanEndIndex) {
                    lastAtSpanEndIndex = spanEnd;
                }
            }
        }
        // The body has its line breaks removed; an empty result shows a toast and sends nothing.
        String str = MessageUtils.removeLineBreaks(editableText.subSequence(lastAtSpanEndIndex, editableText.length()).toString());
        if (TextUtils.isEmpty(str)) {
            AppUtils.showToast(R.string.message_toast_content_empty);
            return;
        }

        // Deletes only the body, leaving mention spans in the editor for the next message; with no
        // mentions the whole field is cleared.
        if (lastAtSpanEndIndex > 0) {
            editableText.delete(lastAtSpanEndIndex, editableText.length());
        } else {
            inputBox.getEditText().setText("");
        }

        MessageInfo messageInfo = new MessageInfo();
        // Long text is saved to a file named by master id and current time, and the callback sends
        // it as type 3 with image content. Shorter text goes out at once as type 0 with text and
        // mention contents.
        if (MessageUtils.isLongText(str)) {
            String path = PathUtil.getTextImageDir()
                    + "/" + MasterManager.getMasterId() + "_" + System.currentTimeMillis();
            MessageUtils.saveTextToFile(str, path,
                    (name, localPath, originalPath) -> sendMentionMessage(messageInfo, atMessage, name, localPath, originalPath));
        } else {
            messageInfo.setMessageType(0);
            messageInfo.addContent(new TextData(str));
            messageInfo.addContent(atMessage);
            DaodaoManager.sendMessage(messageInfo);
        }
    }

    /**
     * Runs from the saveTextToFile callback. The mention content is added after the image content,
     * in the same order the plain-text branch uses.
     */
    private static void sendMentionMessage(MessageInfo messageInfo, AtMessage atMessage, String name, String localPath, String originalPath) {
        messageInfo.setMessageType(3);
        ImageContent ic = new ImageContent();
        ic.setOriginalPath(originalPath);
        ic.setName(name);
        ic.setPath(localPath);
        messageInfo.addContent(ic);
        messageInfo.addContent(atMessage);
        DaodaoManager.sendMessage(messageInfo);
    }

    @Override
    public void onSendEmoji(EmojiItem emojiItem) {
        // The name check runs before the block check, so an illegal name gets a toast even while
        // sending is blocked.
        if (checkUserNameLegal()) {

            if (DaodaoManager.isSendBlocked()) {
                return;
            }

            MessageInfo sendingEmojiInfo = new MessageInfo();
            sendingEmojiInfo.setMessageType(4);
            EmojiMessage emojiMessage = new EmojiMessage();
            emojiMessage.setEmojiId(emojiItem.getId());
            emojiMessage.setEmojiName(emojiItem.getName());
            sendingEmojiInfo.addContent(emojiMessage);
            DaodaoManager.sendMessage(sendingEmojiInfo);
            // The room bar is restored only after a successful send.
            inputBox.restoreRoomBar();
        }
    }

    /**
     * Adds the view's window location to the event's local coordinates to compare them with the
     * input box's visible rect. Returning false leaves the event to other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect inputBoxRect = new Rect();
            int[] viewLocation = new int[2];
            view.getLocationInWindow(viewLocation);
            // When the input box has no visible area, nothing is closed.
            if (inputBox.getGlobalVisibleRect(inputBoxRect)
                    && !inputBoxRect.contains(viewLocation[0] + (int) event.getX(), viewLocation[1] + (int) event.getY())) {
                hideInputBox();
            }
        }
        return false;
    }

    /**
     * Also hides and clears any spread tip, so a closed box never leaves a tip showing.
     */
    public void hideInputBox() {
        inputBox.closeInputBox();
        spreadTipsLayout.setVisibility(View.GONE);
        spreadTipsText.setText("");
    }

    public void showInputBox() {
        inputBox.openInput();
    }

    public void hideFunctionBar() {
        inputBox.getFunctionBar().hide();
    }

    private void showFirstFlowerDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(AppUtils.getContext());
        builder.setMessage(R.string.chat_room_music_first_send_flower);
        // The positive button is the dialog's only button, and it cancels the dialog.
        builder.setPositiveButton(R.string.chat_room_i_see, MusicRoomInputBoxSubPresenter::dismissDialog);
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Does nothing while an animator exists, so repeated taps keep a single glow. Otherwise it
     * sets a blurred copy of the icon as the background and pulses its alpha from 0 to 255 and
     * back, 500 ms each way, without end.
     */
    private void startFlowerAnimation(ImageView view) {
        if (flowerAnimator == null) {
            applyBlurBackground(view, 5.0f);
            flowerAlphaProperty = new IntProperty<View>() {
                @Override
                public void setValue(View object, int value) {
                    object.getBackground().getCurrent().setAlpha(value);
                }
            };
            flowerAnimator = ObjectAnimator.ofInt(view, flowerAlphaProperty, 0, 255);
            flowerAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the background and both fields lets the next tap build a fresh
                    // glow.
                    view.setBackgroundResource(0);
                    flowerAnimator = null;
                    flowerAlphaProperty = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            flowerAnimator.setDuration(500);
            flowerAnimator.setRepeatMode(ValueAnimator.REVERSE);
            flowerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            flowerAnimator.start();
        }
    }

    /**
     * Draws the icon's alpha mask through a blurred paint onto a bitmap of the drawable's
     * intrinsic size. The ImageView's drawable must be a BitmapDrawable for the cast to succeed.
     */
    private void applyBlurBackground(ImageView view, float radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ff9090"));
        BitmapDrawable send_flower = (BitmapDrawable) view.getDrawable();
        Bitmap sourceBmp = send_flower.getBitmap();
        //首先生成一个底图用来绘制模糊的阴影
        Bitmap blurBackground = Bitmap.createBitmap(send_flower.getIntrinsicWidth(), send_flower.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurBackground);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(sourceBmp.extractAlpha(), 0, 0, paint);
        view.setBackground(new BitmapDrawable(AppUtils.getContext().getResources(), blurBackground));
    }

    /**
     * Binds the animator passed in now rather than the field, so the task cancels that instance
     * even if the field changes later; a null animator makes the task a no-op.
     */
    private Runnable cancelAnimatorTask(final ValueAnimator animator) {
        return () -> cancelAnimator(animator);
    }

    private static void cancelAnimator(ValueAnimator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The menu ids reflect room ownership and music permission as they are at call time.
     */
    public void refreshFunctionBar() {
        inputBox.getFunctionBar().setMoreMenuIds(RoomTools.getMoreMenuIds(
                ChatRoomManager.isRoomOwner(MasterManager.getMasterId()),
                ChatRoomManagers.getMusicManager().hasMusicPermission(MasterManager.getMasterId())));
    }

    @Override
    public void onResult(String path, int type) {
        sendImageMessage(path, type);
    }

    @Override
    public void onResult(String path, int imageWidth, int imageHeight) {
        sendVideoMessage(path, imageWidth, imageHeight);
    }

    /**
     * GIFs are copied unchanged under a time-based name and sent as type 27. If the copy is
     * missing afterwards, a decode-failed toast is shown. Other images are compressed, and
     * sendCompressedImage sends them.
     */
    public void sendImageMessage(String path, int type) {
        if (!checkUserNameLegal()) {
            return;
        }

        if (ImageUtil.isGif(path)) {
            String sendName = String.valueOf(System.currentTimeMillis());
            String outPath = PathUtil.getImageDir() + "/" + sendName;
            StorageUtil.copy(path, outPath);
            if (StorageUtil.isExists(outPath)) {
                MessageInfo info = new MessageInfo();
                info.setMessageType(27);
                PictureAttachmentData data = new PictureAttachmentData(8);
                data.setMode(MessageUtils.getImageScalePercent(outPath));
                data.setName(sendName);
                data.setPath(outPath);
                info.addContent(data);
                DaodaoManager.sendMessage(info);
            } else {
                showToast(R.string.message_decode_failed);
            }
        } else {
            MessageUtils.compressImage(path, this::sendCompressedImage);
        }
    }

    /**
     * An empty file name from compression means failure. Otherwise the compressed file moves to
     * "<imageDir>/<path>_L", a thumbnail is saved at "<imageDir>/<path>", and the thumbnail call's
     * return value becomes the attachment mode.
     */
    private void sendCompressedImage(String path, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String name =
                    PathUtil.getImageDir() + "/" + path + "_L";
            StorageUtil.copy(fileName, name);
            StorageUtil.deleteFile(fileName);
            String filepath = PathUtil.getImageDir() + "/" + path;
            int snum = MessageUtils.saveThumbnail(name, filepath);
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMessageType(2);
            PictureAttachmentData data = new PictureAttachmentData(2);
            data.setMode(snum);
            data.setPath(filepath);
            data.setName(path);
            messageInfo.addContent(data);
            DaodaoManager.sendMessage(messageInfo);
        } else {
            showToast(R.string.message_decode_failed);
        }
    }

    public void sendVideoMessage(String path, int imageWidth, int imageHeight) {
        MessageInfo messageInfo = new MessageInfo();
        // The path is carried twice: as text content and inside the ActMessage together with the
        // width and height.
        messageInfo.addContent(new TextData(path));
        messageInfo.setMessageType(29);
        messageInfo.addContent(new ActMessage(path, imageWidth, imageHeight));
        DaodaoManager.sendMessage(messageInfo);
        inputBox.closeInputBox();
    }

    /**
     * Shows a toast as a side effect whenever it returns false.
     */
    public boolean checkUserNameLegal() {
        boolean isNameLegal = MasterManager.getMaster().isNameIsLegal();
        if (!isNameLegal) {
            showToast(R.string.common_username_illegal);
        }

        return isNameLegal;
    }
}
