/*
 * Chat input bar built on InputBoxView. It holds the edit text, function icons and the listeners
 * that the chat screen injects through setters. The emoji panel is built once, on first request,
 * and its container callbacks edit the text field, send emojis, and show or hide a preview popup.
 * The image panel is a single tappable view that opens a multi-select photo picker. setUserId
 * re-runs init, so the gift icon's enabled state follows the current user.
 */
package common.widget.inputbox;

import android.app.Activity;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.gallery_new.PhotoPicker;
import common.settings.AppSettings;
import common.ui.ProfileUiHelper;
import common.widget.EmojiEditText;
import common.widget.emoji.EmojiContainer;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.view.InputBoxView;
import common.widget.inputbox.view.InputFunction;

import gift.SendGiftUI;
import gift.model.GiftSource;

import java.util.ArrayList;

import message.chat.MessageStore;
import message.chat.StringIntCallback;

public class ChatInputBox extends InputBoxView {
    private View inputBoxRootView;
    private ViewGroup inputBar;
    private ViewGroup functionBar;
    private EmojiEditText editText;
    private View simpleImageSendView;
    private InputFunction messageFaceView;
    private ChatInputListener sendListener;
    private OpenRoomListener openRoomListener;
    private MessageStore recorderListener;
    private StringIntCallback sendImageListener;
    private boolean callPhoneEnabled;
    private Button sendButton;
    private ImageView albumIcon;
    private ImageView cameraIcon;
    private ImageView giftIcon;
    private ImageView faceIcon;
    private GiftSource giftModule;

    private boolean canSendGif;
    private TextWatcher textWatcher;
    private int userId;
    private int maxImageCount;
    private boolean recording;

    @Override
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the active state of the other function icons and switches to no panel before the gift
     * screen opens, so no panel is left open behind it.
     */
    public void sendGift() {
        cameraIcon.setActivated(false);
        albumIcon.setActivated(false);
        faceIcon.setActivated(false);
        switchFunction(null);
        SendGiftUI.startWithUser(getContext(), userId, giftModule);
    }

    public void setUserId(int userId) {
        this.userId = userId;
        // init reads userId, so it has to run again after every change.
        init();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        // While recording, the text field is disabled so typing cannot mix with a voice message.
        if (this.recording) {
            editText.setEnabled(false);
        } else {
            editText.setEnabled(true);
        }
    }

    public void setCanSendGif(boolean canSendGif) {
        this.canSendGif = canSendGif;
    }

    public void init() {
        // The gift icon is disabled when canStartChat returns true for this user and enabled
        // otherwise.
        if (ProfileUiHelper.canStartChat(userId)) {
            giftIcon.setEnabled(false);
        } else {
            giftIcon.setEnabled(true);
        }
    }

    public EmojiEditText getEmojiEditText() {
        return editText;
    }

    public ViewGroup getInputBar() {
        return inputBar;
    }

    public ViewGroup getFunctionBar() {
        return functionBar;
    }

    public View getInputBoxRootView() {
        return inputBoxRootView;
    }

    public Button getSendMsgView() {
        return sendButton;
    }

    public void setGiveModule(GiftSource giveModule) {
        this.giftModule = giveModule;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    @Override
    public void onKeywordSent() {
        super.onKeywordSent();
        // The field is cleared only after the base class has handled the sent keyword.
        editText.setText("");
    }

    public void setOnTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnSendListener(ChatInputListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setOpenRoomListener(OpenRoomListener openRoomListener) {
        this.openRoomListener = openRoomListener;
    }

    public void setRecorderListener(MessageStore recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void setOnSendImageListener(StringIntCallback sendImageListener) {
        this.sendImageListener = sendImageListener;
    }

    public void setCallPhoneEnable(boolean callPhoneEnabled) {
        this.callPhoneEnabled = callPhoneEnabled;
    }

    public EditText getEditText() {
        return editText;
    }

    public InputFunction getMessageFaceView() {
        // Built once and cached; later calls return the same panel.
        if (messageFaceView == null) {
            EmojiContainer emojiContainer = new EmojiContainer(getContext());
            int height = AppSettings.getKeyBoardHeight();
            // The saved keyboard height is raised to at least 198dp, so a saved height of 0 still
            // gives a usable panel.
            if (height < ViewHelper.dp2px(getContext(), 198)) {
                height = ViewHelper.dp2px(getContext(), 198);
            }
            emojiContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            EmojiViewerPopup emojiViewerPopup = new EmojiViewerPopup(getContext());
            emojiContainer.setIMessageInput(new InputBoxListener() {
                // 删除光标前的一个字符，若光标前是表情代码则整段删除
                @Override
                public void onClose() {
                    int selectionStart = getEditText().getSelectionStart();
                    // With the cursor at 0 there is nothing before it, so nothing is deleted.
                    if (selectionStart != 0) {
                        int index = selectionStart - 1;
                        // A face code takes 3 characters, so a match is only possible with at
                        // least 3 characters before the cursor; at positions 1 and 2 one character
                        // is removed.
                        if (selectionStart >= 3) {
                            Editable thisEdit = getEditText().getText();
                            int faceStart = selectionStart - 3;
                            String selection = thisEdit.subSequence(faceStart, selectionStart).toString();
                            // The loop is bounded by getThumbIds but indexes getFacenameStr, so
                            // the name array needs at least as many entries.
                            for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                                if (FaceList.getFacenameStr()[i].equals(selection)) {
                                    index = faceStart;
                                    break;
                                }
                            }
                        }
                        // Removes either the single character before the cursor or the whole
                        // 3-character face code that ends at the cursor.
                        getEditText().getText().delete(index, selectionStart);
                    }
                }

                @Override
                public void onSpanInserted(int startIndex, SpannableStringBuilder span) {
                    // startIndex is not used; the span always goes in at the current cursor.
                    int location = getEditText().getSelectionStart();
                    getEditText().getText().insert(location, span);
                }

                @Override
                public void onEmojiSelected(EmojiItem emoji) {
                    if (sendListener != null) {
                        sendListener.onEmojiSend(emoji);
                    }
                }

                @Override
                public void onEmojiPreview(EmojiItem emoji) {
                    // Subtracting the status bar height turns the box's screen y into a
                    // window-relative y: a box at y 1200 with a 60px status bar gives 1140.
                    Point locations = ViewHelper.getLocationOnScreen(ChatInputBox.this);
                    emojiViewerPopup.show(emoji, locations.y - ViewHelper.getStatusBarHeight(getContext()), ChatInputBox.this);
                }

                @Override
                public void onEmojiRemoved(EmojiItem emoji) {
                    emojiViewerPopup.dismiss();
                }
            });
            // The container keeps the keyboard-based height computed above, while the
            // InputFunction is given 198dp with match height set.
            messageFaceView = new InputFunction(emojiContainer)
                    .setMatchHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198));

        }
        return messageFaceView;
    }

    public InputFunction getSimpleImageSendView() {
        // The view is inflated once, but each call wraps it in a new auto-hiding InputFunction.
        if (simpleImageSendView == null) {
            simpleImageSendView = View.inflate(getContext(), R.layout.view_only_image_send, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewHelper.dp2px(getContext(), 52)
            );
            simpleImageSendView.setLayoutParams(params);
            simpleImageSendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Multi-select picker limited to maxImageCount, with nothing preselected and
                    // the original option off; the context must be an Activity for the cast.
                    PhotoPicker.builder()
                            .setSingleChoice(false)
                            .setSelectedPhotos(new ArrayList<String>())
                            .setMaxCount(maxImageCount)
                            .setOriginalEnabled(false)
                            .setConfirmText(getContext().getString(R.string.common_send))
                            .start((Activity) getContext());
                }
            });
        }
        return new InputFunction(simpleImageSendView).setAutoHide(true);
    }

    protected ChatInputBox() {
        super(null);
    }

    /**
     * Implemented by the chat screen; onEmojiSend is called from the emoji panel's selection
     * callback.
     */
    public interface ChatInputListener {
        void onTextSend(CharSequence text);

        void onEmojiSend(EmojiItem emojiId);
    }

    public interface OpenRoomListener {}
}
