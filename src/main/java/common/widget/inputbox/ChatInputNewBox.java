/*
 * A chat input bar that switches between typing, an emoji panel, a grid of function items and
 * press-to-talk voice recording. Panels are shown by putting a single view into one shared
 * FrameLayout, which is handed to the base class as its current function. The observer's keyboard
 * callbacks keep keyboardShowing and that container in step with the soft keyboard. Voice
 * recording runs through the shared AudioRecorder with an AmrUploader whose listener counts whole
 * seconds, drives the countdown in the last ten of 120 seconds, and then sends or deletes the file
 * according to recordValid, which the touch handler sets. The host must forward activity results
 * to handleActivityResult and chat-room messages to onReceiveMessage.
 */
package common.widget.inputbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;
import cn.velmeria.lmkit.utils.StorageUtil;
import com.torvedor.music.R;

import api.net.AttachmentApi;
import api.cpp.request.ChatRoomApi;
import call.core.CallManager;
import call.core.CallPermissionHelper;
import chatroom.core.manager.RoomEntry;
import common.audio.recorder.AudioRecorder;
import common.cache.OperationGuard;
import common.cache.PathUtil;
import common.gallery_new.PhotoPicker;
import common.settings.AppSettings;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.ProfileUiHelper;
import common.widget.EmojiEditText;
import common.widget.emoji.EmojiContainer;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.adapter.FunctionAdapter;
import common.widget.inputbox.view.InputBoxObserver;
import common.widget.inputbox.view.InputBoxView;
import common.widget.inputbox.view.InputFunction;

import friend.util.FriendManager;

import gift.SendGiftUI;
import gift.model.GiftSource;

import group.chat.GroupChatManager;
import group.widget.GroupInputBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;
import message.chat.AmrUploader;
import message.chat.MessageManager;
import message.chat.MessageStore;
import message.chat.StringIntCallback;
import message.chat.VoiceUploadListener;

public class ChatInputNewBox extends InputBoxView implements View.OnClickListener {
    /**
     * Stored in pendingRequestType by onChatroomClick; onReceiveMessage sends the room invite only
     * while this value is pending.
     */
    private static final int MESSAGE_REQUEST_CHATROOM = 44;
    /**
     * Request codes matched in handleActivityResult; each of these three makes it return true.
     */
    private static final int PHOTO_REQUEST = 32765;
    private static final int REQUEST_CAPTURE = 32667;
    private static final int REQUEST_SELECT = 20088;
    /**
     * Columns of the function grid; getFuncPanel sets item height to half the grid height, so two
     * rows of four fit.
     */
    private final int gridSpanCount = 4;
    /**
     * Read from styled attribute index 1 and passed to onInputChanged on every text change.
     */
    private boolean textChangedFlag = false;
    private ChatInputBox.ChatInputListener sendListener;
    private StringIntCallback imageSendListener;
    private MessageStore recorderListener;
    private GroupInputBox.SpreadListener spreadListener;
    private TextWatcher textWatcher;
    InputNewBoxListener inputNewBoxListener;
    private boolean keyboardShowing;
    private EmojiEditText editText;
    private View rootLayout;
    private ImageView txtButton;
    private ImageView recordButton;
    private TextView recordPressView;
    private RecordingLimitView recordViewer;
    private View leftLayout;
    private ImageView emojiButton;
    private View rightLayout;
    private ImageView sendButton;
    private ImageView showFuncButton;
    private View funcFlagView;
    private FrameLayout functionContainer;
    private InputFunction emojiPanel;
    private InputFunction funcPanel;
    private FunctionAdapter funcAdapter;
    private View inputBorder;
    // 表情还是键盘
    private boolean emojiSelected;
    /**
     * Read from styled attribute index 0 and passed to the picker's setOriginalEnabled.
     */
    private boolean sendFlag = false;
    /**
     * Set in onImageClick to the image dir plus the current time in ms; read back for
     * REQUEST_CAPTURE and PHOTO_REQUEST results.
     */
    private String imagePath;
    /**
     * A value above 1 turns on multi-select in the picker; 1 gives single select.
     */
    private int maxImageCount = 9; // 图片多选
    private int userId;
    private int pendingRequestType; // 记录申请进入聊天室的类型
    private long lastRecordClickTime;// 记录上一次录音时间
    private GiftSource giftSource = GiftSource.FROM_CHAT_GIFT;
    private int inputMode;
    /**
     * A value of 2 lets onImageClick open the picker without the friend check.
     */
    private int pageType;
    // 对讲机模式
    private final int voiceInputMode = 1;

    // 录音
    private final int maxRecordSeconds = 2 * 60;
    /**
     * With maxRecordSeconds at 120, the countdown shows while 1 to 10 seconds remain, that is at
     * elapsed seconds 110 to 119.
     */
    private final int countdownSeconds = 10;
    /**
     * Set on ACTION_DOWN and compared on release to enforce the one-second minimum.
     */
    private long recordStartTime;

    /**
     * Shared by the touch handler and the upload listener; it is false after a too-short press, a
     * release outside the bounds or a cancel, and onUploadFinished sends the file only while it is
     * true.
     */
    private boolean recordValid = true;


    /**
     * Edit mode skips initViews, so every view field stays null in the layout preview.
     */
    public ChatInputNewBox(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews();
        }
    }

    public ChatInputNewBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Attributes are read by index, 0 for sendFlag and 1 for textChangedFlag; the array is
            // recycled before initViews runs.
            TypedArray a = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.ChatInputBox);
            sendFlag = a.getBoolean(0, sendFlag);
            textChangedFlag = a.getBoolean(1, false);
            a.recycle();
            initViews();
        }
    }

    /**
     * Mode 1 performs a click on the record button, which switches the bar into press-to-talk at
     * once; the null check covers edit mode, where views were never built.
     */
    public void setInputMode(int inputMode) {
        this.inputMode = inputMode;
        if (inputMode == voiceInputMode && recordButton != null) {
            recordButton.performClick();
        }
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setOnSpread(GroupInputBox.SpreadListener spreadListener) {
        this.spreadListener = spreadListener;
    }

    /**
     * Returns keyboardShowing, which only the observer callbacks update; onTouchOutside uses it to
     * decide whether to hide the keyboard.
     */
    public boolean init() {
        return keyboardShowing;
    }

    public void setGiveModule(GiftSource giftSource) {
        this.giftSource = giftSource;
    }

    public void setMaxImageCount(int count) {
        maxImageCount = count;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The red-dot check runs on the raw list before it goes to the adapter; funcAdapter exists
     * once initPanels has run in initViews.
     */
    public void setFuncList(List<TextRange> list) {
        showRedDotIfNeeded(list);
        if (funcAdapter != null) {
            funcAdapter.setItems(list);
        }
    }

    public void setTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnSendListener(ChatInputBox.ChatInputListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setRecorderListener(MessageStore recordListener) {
        this.recorderListener = recordListener;
    }

    public void setOnSendImageListener(final StringIntCallback listener) {
        this.imageSendListener = listener;
    }


    /**
     * Acts only while the seen flag in UserSettings is false; any item with start 5 shows the dot,
     * e.g. starts [1, 2, 5] show it. It never hides the dot.
     */
    private void showRedDotIfNeeded(List<TextRange> funcList) {
        boolean haveShowRedDot = UserSettings.getBooleanSetting("have_show_chat_scene_red_dot", false);
        if (!haveShowRedDot) {
            if (funcList != null && !funcList.isEmpty()) {
                for (TextRange data : funcList) {
                    if (data.start == 5) {
                        setRedDotVisible(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The order matters: views are looked up after inflateStub, listeners and drawables are set,
     * then the container and observer are set up, and initPanels runs last.
     */
    private void initViews() {
        inflateStub(R.layout.view_chat_input_new_box, R.id.chat_input_root_layout);
        rootLayout = findViewById(R.id.chat_input_root_layout);
        inputBorder = findViewById(R.id.chat_input_border);
        editText = (EmojiEditText) findViewById(R.id.chat_input_box_edit_text);
        recordPressView = (TextView) findViewById(R.id.chat_input_box_record_press);
        recordButton = (ImageView) findViewById(R.id.chat_input_record);
        leftLayout = findViewById(R.id.chat_input_left_lay);
        rightLayout = findViewById(R.id.chat_input_right_lay);
        txtButton = (ImageView) findViewById(R.id.chat_input_txt);
        emojiButton = (ImageView) findViewById(R.id.chat_input_emoji);
        sendButton = (ImageView) findViewById(R.id.chat_input_send_msg);
        showFuncButton = (ImageView) findViewById(R.id.chat_input_show_func);

        // Every button goes through onClick, which dispatches by view id.
        recordPressView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        txtButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        showFuncButton.setOnClickListener(this);
        funcFlagView = findViewById(R.id.chat_input_show_func_flag);

        // Both states get the same drawable, so selection does not change these icons; the emoji
        // icon is swapped later through setImageResource in updateEmojiIcon.
        showFuncButton.setImageDrawable(createStateDrawableFromRes(R.drawable.icon_input_n_plus, R.drawable.icon_input_n_plus));
        txtButton.setImageDrawable(createStateDrawableFromRes(R.drawable.icon_input_n_keyword, R.drawable.icon_input_n_keyword));
        emojiButton.setImageDrawable(createStateDrawableFromRes(R.drawable.icon_input_n_emoji, R.drawable.icon_input_n_emoji));
        recordButton.setImageDrawable(createStateDrawableFromRes(R.drawable.icon_input_n_voice, R.drawable.icon_input_n_voice));
        sendButton.setImageDrawable(createStateDrawableFromRes(R.drawable.icon_input_n_send, R.drawable.icon_input_n_send));

        // The two backgrounds differ only in their first argument, so the bar fills only while
        // selected, which onRecordPressTouch sets during a press.
        Drawable normal = ShapeDrawableUtils.getRoundCornerFrameDrawable(0, getResources().getColor(R.color.common_text_color3), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2f));
        Drawable press = ShapeDrawableUtils.getRoundCornerFrameDrawable(getResources().getColor(R.color.common_text_color3_trans), getResources().getColor(R.color.common_text_color3), ViewHelper.dp2px(getContext(), 0.5f), ViewHelper.dp2px(getContext(), 2f));

        recordPressView.setBackground(createStateDrawable(normal, press));

        bindRecordTouch();

        // Wraps the external textWatcher so the box can toggle its buttons and notify the observer
        // around each forwarded call.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows the send button in place of the plus button; clearing
                // the text brings the plus and its red dot back.
                if (s.toString().length() > 0) {
                    updateSendButton(true);
                } else {
                    updateSendButton(false);
                }

                onInputChanged(textChangedFlag, s);

                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                // Runs after the external watcher, so observers see the text once the caller has
                // reacted to it.
                notifyInputObserver(s);
            }
        });


        // The container takes the clamped keyboard height, so an open panel fills the same space
        // the keyboard did.
        functionContainer = new FrameLayout(getContext());
        int emojiHeight = getKeyWordHeight();
        AppLogger.e("ChatInputNewBox SoftInputHeight FunctionContainer height: " + emojiHeight);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiHeight);
        functionContainer.setLayoutParams(params);
        functionContainer.setBackgroundColor(getResources().getColor(R.color.white));

        // hideFunction runs when the keyboard is about to show: it marks the keyboard as up,
        // empties the container and resets the emoji icon. showFunction clears a container that is
        // already empty through switchFuncPanel(null). Both return false.
        getInputBoxObserver().addFunctionListener(new InputBoxObserver.FunctionListener() {
            @Override
            public boolean hideFunction() {
                keyboardShowing = true;
                if (functionContainer.getChildCount() > 0) {
                    AppLogger.e("newbox onKeyBoardWillShow removeAllViews");
                    functionContainer.removeAllViews();
                }
                updateEmojiIcon(true);
                return false;
            }

            @Override
            public boolean showFunction() {
                keyboardShowing = false;
                if (functionContainer.getChildCount() == 0) {
                    AppLogger.e("newbox onKeyBoardWillHide switchFunc");
                    switchFuncPanel(null);
                }
                return false;
            }
        });
        // Builds both panels now so funcAdapter exists before setFuncList or updateSendButton
        // reads it.
        initPanels();
    }


    private void setRedDotVisible(boolean visible) {
        if (visible) {
            funcFlagView.setVisibility(View.VISIBLE);
        } else {
            funcFlagView.setVisibility(View.GONE);
        }
    }

    private void initPanels() {
        hideKeywordList();
        getFuncPanel();
    }

    /**
     * Each state set matches exactly one entry: not-selected gives normal and selected gives
     * press.
     */
    private Drawable createStateDrawable(Drawable normal, Drawable press) {
        StateListDrawable tab = new StateListDrawable();
        tab.addState(new int[]{-android.R.attr.state_selected}, normal);
        tab.addState(new int[]{android.R.attr.state_selected}, press);
        return tab;
    }

    private Drawable createStateDrawableFromRes(int normal, int press) {
        return createStateDrawable(getResources().getDrawable(normal), getResources().getDrawable(press));
    }

    /**
     * Stored keyboard height, clamped to at least 250dp; e.g. a stored 0 yields 250dp.
     */
    private int getKeyWordHeight() {
        int emojiHeight = AppSettings.getKeyBoardHeight();
        int emojiMin = ViewHelper.dp2px(getContext(), 250);
        if (emojiHeight < emojiMin) {
            emojiHeight = emojiMin;
        }
        return emojiHeight;
    }

    /**
     * Lazily builds the emoji panel once and returns the same instance afterwards, which the
     * identity checks in switchFuncPanel depend on.
     */
    public InputFunction hideKeywordList() {
        if (emojiPanel == null) {
            EmojiContainer emojiPage = new EmojiContainer(getContext());
            int emojiHeight = getKeyWordHeight();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiHeight);
            emojiPage.setLayoutParams(params);
            final EmojiViewerPopup popup = new EmojiViewerPopup(getContext());
            // These callbacks edit the text at the cursor or forward whole emoji items.
            emojiPage.setIMessageInput(new InputBoxListener() {
                @Override
                public void onClose() {
                    // Deletes before the cursor: one char by default, or three when the preceding
                    // three chars equal a face name at some index; e.g. with the cursor at 5 and
                    // chars 2 to 5 matching a name, chars 2 to 5 are removed.
                    int start = getEditText().getSelectionStart();

                    // 光标在开头时没有可删除的内容
                    if (start == 0) return;
                    // 确定删除范围
                    int iCurEnd = start;
                    // Default range is the single char just before the cursor.
                    int iCurStart = iCurEnd - 1;
                    // The three-char face check needs at least three chars before the cursor, so
                    // subSequence stays in range.
                    if (iCurEnd >= 3) {
                        String faceDes = getEditText().getText().subSequence(iCurEnd - 3, iCurEnd).toString();
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(faceDes)) {
                                iCurStart = iCurEnd - 3;
                                break;
                            }
                        }
                    }
                    // 执行删除
                    getEditText().getText().delete(iCurStart, iCurEnd);
                }

                @Override
                public void onSpanInserted(int position, SpannableStringBuilder sb) {
                    int start = getEditText().getSelectionStart();
                    getEditText().getText().insert(start, sb);

                }

                @Override
                public void onEmojiSelected(EmojiItem emoji) {
                    // Emoji items are sent straight through sendListener and are not inserted into
                    // the text.
                    if (sendListener != null) {
                        sendListener.onEmojiSend(emoji);
                    }
                }

                @Override
                public void onEmojiPreview(EmojiItem emoji) {
                    // The popup's y is the box's screen y less the status bar height, so it sits
                    // just above the bar; the same sum is used in onRecordStart.
                    Point pos = ViewHelper.getLocationOnScreen(ChatInputNewBox.this);
                    int y = pos.y - ViewHelper.getStatusBarHeight(getContext());
                    popup.show(emoji, y, ChatInputNewBox.this);
                }


                @Override
                public void onEmojiRemoved(EmojiItem emoji) {
                    popup.dismiss();
                }

            });
            // The emoji panel matches height and is set to 198dp.
            emojiPanel = new InputFunction(emojiPage).setMatchHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return emojiPanel;
    }

    /**
     * Lazily builds the function grid at 80% of the keyboard height with 10dp side margins; e.g.
     * 300px gives a 240px grid with 120px items.
     */
    private InputFunction getFuncPanel() {
        if (funcPanel == null) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            int funcHeight = (int) (0.8f * getKeyWordHeight());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, funcHeight);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = params.leftMargin = ViewHelper.dp2px(getContext(), 10f);
            recyclerView.setLayoutParams(params);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridSpanCount));

            int funcItemHeight = funcHeight / 2;
            funcAdapter = new FunctionAdapter();
            funcAdapter.setItemHeight(funcItemHeight);

            recyclerView.setAdapter(funcAdapter);
            funcPanel = new InputFunction(recyclerView);

            // Item clicks are dispatched by their start value in handleFuncItemClick.
            funcAdapter.setItemClickListener(item -> handleFuncItemClick(item));
        }

        return funcPanel;
    }

    /**
     * Dispatches on the item's start value; unknown values do nothing. Value 5 also stores the
     * seen flag, refreshes the adapter and hides the dot, so showRedDotIfNeeded will not show it
     * again.
     */
    private void handleFuncItemClick(TextRange data) {
        switch (data.start) {
            case 1:
                onCallClick();
                break;
            case 2:
                onImageClick();
                break;
            case 3:
                onChatroomClick();
                break;
            case 4:
                onGiftClick();
                break;
            case 5:
                onSceneClick();
                UserSettings.setBooleanSetting("have_show_chat_scene_red_dot", true);
                funcAdapter.notifyDataSetChanged();
                setRedDotVisible(false);
                break;
            case 6:
                onGameInviteClick();
                break;
            case 7:
                onGameClick();
                break;
            default:
                break;
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Called from afterTextChanged with the final Editable.
     */
    protected void notifyInputObserver(Editable s) {
        getInputBoxObserver().notifyTextChanged(s);
    }

    /**
     * 隐藏，如果正显示的话
     *
     * @return 已经处理
     */
    public boolean hideFuncPanelIfShown() {
        // A child in the container means a panel is open; the clear is posted, so the container
        // empties on a later frame while true is returned at once.
        if (functionContainer.getChildCount() > 0) {
            switchFuncPanel(null);
            return true;
        }
        return false;
    }

    /**
     * Closes the panel first, else the keyboard; it returns true when something was closed so the
     * caller can consume the touch.
     */
    public boolean onTouchOutside() {

        AppLogger.e("ChatInputNewBox onTouchOutside");
        // 如果面板是显示状态,则只关闭面板
        if (functionContainer.getChildCount() > 0) {
            switchFuncPanel(null);
            return true;
        }
        // 如果软键盘弹起,先关闭软键盘
        if (init()) {
            toggleSoftInput(false);
            return true;
        }
        return  false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.chat_input_emoji:
                onEmojiClick();
                break;
            case R.id.chat_input_record:
                onRecordModeClick();
                break;
            case R.id.chat_input_send_msg:
                onSendClick();
                break;
            case R.id.chat_input_show_func:
                onShowFuncClick();
                break;
            case R.id.chat_input_txt:
                onTxtClick();
                break;
            default:
                break;
        }
    }

    /**
     * True shows the emoji icon while the keyboard or the function panel is in use; false shows
     * the keyboard icon while the emoji panel is open. emojiSelected picks the s icons over the n
     * icons.
     */
    private void updateEmojiIcon(boolean isShowKeyWord) {
        if (isShowKeyWord) {
            emojiButton.setImageResource(emojiSelected ? R.drawable.icon_input_s_emoji : R.drawable.icon_input_n_emoji);
        } else {
            emojiButton.setImageResource(emojiSelected ? R.drawable.icon_input_s_keyword : R.drawable.icon_input_n_keyword);
        }
    }

    /**
     * Shows or hides the left part of the bar; null before initViews.
     */
    public void setVoiceShow(boolean isShow) {
        if (leftLayout != null) {
            leftLayout.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    /**
     * Passes the live Editable to the listener; this method does not clear the text itself.
     */
    private void onSendClick() {
        if (sendListener != null) {
            sendListener.onTextSend(getEditText().getText());
        }
    }

    /**
     * Returns the bar to text mode, then opens the function panel; a second tap on the open panel
     * switches to the keyboard.
     */
    private void onShowFuncClick() {
        resetInputViews();
        switchFuncPanel(getFuncPanel());
    }

    private void onEmojiClick() {
        resetInputViews();
        switchFuncPanel(hideKeywordList());
    }

    /**
     * Returns the bar to text mode and raises the keyboard.
     */
    private void onTxtClick() {
        resetInputViews();
        toggleSoftInput(true);
    }

    /**
     * Text mode: the keyboard button is hidden, the record button and edit text are visible, and
     * the listener is told voice mode is off.
     */
    private void resetInputViews() {
        txtButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        getEditText().setVisibility(View.VISIBLE);
        recordPressView.setVisibility(View.GONE);
        if (inputNewBoxListener != null) {
            inputNewBoxListener.onVoiceModeChanged(false);
        }
    }

    /**
     * Voice mode: the keyboard is hidden and any panel is cleared, so only the press-to-talk bar
     * is left.
     */
    private void onRecordModeClick() {
        recordButton.setVisibility(View.GONE);
        txtButton.setVisibility(View.VISIBLE);
        getEditText().setVisibility(View.GONE);
        recordPressView.setVisibility(View.VISIBLE);
        if (inputNewBoxListener != null) {
            inputNewBoxListener.onVoiceModeChanged(true);
        }
        toggleSoftInput(false);
        switchFuncPanel(null);
    }

    /**
     * With empty input, the red dot follows funcAdapter.hasRedDot(), so it can come back after the
     * text is cleared.
     */
    private void updateSendButton(boolean hasInput) {
        if (hasInput) {
            sendButton.setVisibility(View.VISIBLE);
            showFuncButton.setVisibility(View.GONE);
            setRedDotVisible(false);
        } else {
            sendButton.setVisibility(View.GONE);
            showFuncButton.setVisibility(View.VISIBLE);
            if (funcAdapter != null) {
                setRedDotVisible(funcAdapter.hasRedDot());
            }
        }
    }


    /**
     * Null posts a clear. Otherwise the container is registered with the base if needed, then the
     * panel is shown, swapped in, or, when it is already showing, removed so the keyboard can
     * open.
     */
    private void switchFuncPanel(InputFunction fn) {
        if (fn == null) {
            post(() -> clearFuncPanel());
        } else {
            // With no current function in the base, the shared container is registered once;
            // clearFuncPanel sets it back to null, so the next open registers it again.
            boolean addContainer = getCurrentFunction() == null;
            AppLogger.e("newbox addContainer : " + addContainer);
            if (addContainer) {
                switchFunction(new InputFunction(functionContainer));
            }
            int count = functionContainer.getChildCount();
            AppLogger.e("newbox count: " + count);
            if (count == 0) {
                functionContainer.removeAllViews();
                functionContainer.addView(fn.getView());
                fn.getView().requestFocus();

                // Identity check against the emoji panel instance to pick the icon.
                if (fn == hideKeywordList()) {
                    updateEmojiIcon(false);
                } else {
                    updateEmojiIcon(true);
                }
            } else {
                boolean isSame = functionContainer.getChildAt(0) == fn.getView();
                AppLogger.e("newbox isSame: " + isSame);
                // A second tap on the shown panel removes it and opens the keyboard, with shown
                // and then hidden notices around the keyboard call.
                if (isSame) {
                    functionContainer.removeAllViews();

                    notifyFuncVisibility(true);

                    toggleSoftInput(true);

                    notifyFuncVisibility(false);
                } else {
                    functionContainer.removeAllViews();// 清理布局避免重叠
                    functionContainer.addView(fn.getView());
                    fn.getView().requestFocus();
                    if (fn == hideKeywordList()) {
                        updateEmojiIcon(false);
                    } else {
                        updateEmojiIcon(true);
                    }
                }
            }
        }
    }

    /**
     * Runs from a post: it resets the icon, notifies hidden, empties the container and unregisters
     * it from the base.
     */
    private void clearFuncPanel() {
        updateEmojiIcon(true);
        AppLogger.e("newbox view null : ");
        notifyFuncVisibility(false);

        functionContainer.removeAllViews();
        switchFunction((InputFunction) null);
    }

    /**
     * Does nothing without a listener.
     */
    private void notifyFuncVisibility(boolean visibility) {
        if (inputNewBoxListener != null) {
            if (visibility) {
                inputNewBoxListener.onFuncPanelShown();
            } else {
                inputNewBoxListener.onFuncPanelHidden();
            }
        }
    }

    /**
     * Hiding casts the context to Activity, so this view must be inflated within an Activity.
     */
    private void toggleSoftInput(boolean showIt) {
        AppLogger.e("onClick isShowSoftInput isShow:" + showIt);
        if (showIt) {
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        } else {
            ActivityHelper.hideSoftInput((Activity) getContext(), getEditText());
        }
    }

    private void onSceneClick() {
    }

    /**
     * An active call with this user restores its UI; otherwise OperationGuard may block the tap,
     * friends enter call mode with 7, and others get a toast chosen by
     * ProfileUiHelper.canStartChat.
     */
    private void onCallClick() {
        if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUid() == userId) {
            CallManager.getInstance().restoreCallUi();
            return;
        }

        if (OperationGuard.checkBusy()) {
            //操作拦截，
            return;
        }

        if (FriendManager.isFriend(userId)) {
            CallPermissionHelper.enterCallMode(userId, 7);
        } else {
            if (ProfileUiHelper.canStartChat(userId)) {
                //提示不能打电话，次数限制。
                AppUtils.showToast(R.string.message_call_limit);
            } else {
                //提示不能打电话，非好友
                AppUtils.showToast(R.string.message_call_no_strangeness);
            }
        }
    }

    /**
     * Friends, or any user when pageType is 2, open the picker without camera or crop, up to
     * maxImageCount items; imagePath is set first for the result handlers.
     */
    private void onImageClick() {

        if (FriendManager.isFriend(userId) || (pageType == 2)) {
            imagePath = PathUtil.getImageDir() + "/" + System.currentTimeMillis();
            PhotoPicker.builder().setMultiSelect(maxImageCount > 1).setSelectedPaths(new ArrayList<String>()).setMaxCount(maxImageCount).setShowCamera(false).setOriginalEnabled(sendFlag).setCropEnabled(false).setConfirmText(getContext().getString(R.string.common_send)).start((Activity) getContext());

        } else {
            //提示不能发送图片，非好友
            AppUtils.showToast(R.string.message_stranger_cannot_send_image);
        }
    }

    /**
     * Only posts a fixed message id through MessageProxy.
     */
    private void onGameClick() {
        MessageProxy.sendMessage(40220012);
    }

    private void onGameInviteClick() {
    }

    /**
     * Opens the gift screen for userId with the source set through setGiveModule.
     */
    private void onGiftClick() {
        SendGiftUI.startWithUser(getContext(), userId, giftSource);
    }

    /**
     * pendingRequestType is set before the network check, so it stays set even when the call
     * returns early; a room is created only from a BaseActivity context, and completion arrives in
     * onReceiveMessage.
     */
    private void onChatroomClick() {
        //加入聊天室
        pendingRequestType = MESSAGE_REQUEST_CHATROOM;
        //检查网络
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }
        BaseActivity baseActivity = null;
        if (getContext() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getContext();
        }

        // 创建并进入聊天室
        if (baseActivity != null) {
            RoomEntry.createRoom(baseActivity, 44, userId);
        }
    }

    /**
     * The viewer is built once with the application context; all press-to-talk logic is in
     * onRecordPressTouch.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindRecordTouch() {
        if (recordViewer == null) {
            recordViewer = new RecordingLimitView(AppUtils.getContext());
        }

        recordPressView.setOnTouchListener((view, motionEvent) -> onRecordPressTouch(view, motionEvent));
    }


    /**
     * DOWN starts a recording unless it comes within 1s of the last one or the recorder is busy,
     * in which case it returns false. MOVE swaps the tips by position. UP or CANCEL decides
     * validity and then stops the recorder in every case.
     */
    private boolean onRecordPressTouch(View view, MotionEvent motionEvent) {
        AppLogger.v("onTouch", "touch, x = " + view.getX() + ",y = " + view.getY() + ",action = " + motionEvent.getAction());
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            long now = System.currentTimeMillis();
            // Presses less than 1000 ms apart are ignored and not recorded as the last press.
            if (now - lastRecordClickTime < 1000) {
                return false;
            }

            lastRecordClickTime = now;
            if (AudioRecorder.getInstance().isRecording()) {
                AppUtils.showToast(R.string.chat_room_recording_tips);
                return false;
            }

            recordPressView.setSelected(true);
            recordStartTime = System.currentTimeMillis();
            startRecording();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

            if (!isOutOfRecordBounds((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                showRecordingTips();
            } else {
                showCancelTips();
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            recordPressView.setSelected(false);

            if (!isOutOfRecordBounds((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                // Integer division floors, so a release after 800 ms gives 0 seconds and marks the
                // take too short.
                int second = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                if (second < 1) {
                    recordValid = false;
                    //显示录制时间过短
                    AppUtils.showToast(R.string.message_record_toast_time_short);
                } else {
                    //发送录制的语音
                    recordValid = true;
                }
            } else {
                //取消录制
                onRecordCancel();
            }
            //释放录制器
            cancelRecording();
        }

        return true;
    }


    /**
     * Switches the label to the release-to-send text and shows a reset viewer above the bar.
     */
    private void onRecordStart() {
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_leave_send));
        }

        if (recordViewer != null) {
            recordViewer.reset();
            Point pos = ViewHelper.getLocationOnScreen(ChatInputNewBox.this);
            int y = pos.y - ViewHelper.getStatusBarHeight(getContext());
            recordViewer.show(y, ChatInputNewBox.this);
            AppLogger.e("onRecordStart setDuration recordViewer show", false);
        }
    }

    /**
     * Restores the idle label, dismisses the viewer and clears its countdown.
     */
    private void resetRecordHint() {
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_tip_pressed));
        }

        if (recordViewer != null) {
            recordViewer.dismiss();
            recordViewer.setLimitSeconds(0);
        }
    }

    /**
     * Passes the elapsed whole seconds to the viewer.
     */
    private void updateRecordDuration(int sencond) {
        if (recordViewer != null) {
            AppLogger.e("onRecording setDuration " + sencond, false);
            recordViewer.onTick(sencond);
        }
    }

    /**
     * Moving back inside the bounds makes the take valid again.
     */
    private void showRecordingTips() {
        recordValid = true;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_leave_send));
        }
        if (recordViewer != null) {
            recordViewer.updateTip();

            AppLogger.e("onRecordStart showRecordingTips");
        }
    }


    /**
     * Sets the remaining seconds; it refreshes the recording tip only while valid, so a cancel
     * prompt is not overwritten.
     */
    private void setRecordDurationView(int sencond) {
        if (recordViewer != null) {
            recordViewer.setLimitSeconds(sencond);

            if (recordValid) {
                showRecordingTips();
            }
        }
    }

    /**
     * Moving outside the bounds marks the take invalid, so the file is deleted unless the finger
     * moves back inside.
     */
    private void showCancelTips() {
        recordValid = false;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_tip_cancel));
        }
        if (recordViewer != null) {
            recordViewer.showCancelTip();
            AppLogger.e("onRecordStart showCancelTips");
        }
    }

    /**
     * Marks the take invalid and restores the idle hint after a release outside the bounds.
     */
    private void onRecordCancel() {
        AppLogger.e("onRecordStart onRecordCancel");
        recordValid = false;
        if (recordPressView != null) {
            recordPressView.setText(getResources().getString(R.string.message_record_tip_pressed));
        }
        if (recordViewer != null) {
            recordViewer.dismiss();
            recordViewer.setLimitSeconds(0);
        }
    }


    /**
     * Forwards the local path and the uploaded url to recorderListener.onRecordFinished after the
     * upload succeeds.
     */
    private void fetchKeywords(String path, String url) {
        AppLogger.d("onRecordUploadComplete,localPath: " + path);
        AppLogger.d("onRecordUploadComplete,webPath: " + url);
        if (recorderListener != null) {
            recorderListener.onRecordFinished(path, url);
        }
    }


    /**
     * Hands the file key, local path and duration in seconds to recorderListener.onRecordStopped.
     */
    private void sendVoiceMessage(String key, String url, int recordLength) {
        if (recorderListener != null) {
            recorderListener.onRecordStopped(key, url, recordLength);
        }
    }


    /**
     * Uses the bar's visible rect extended upward by three heights; e.g. top 1000 and height 100
     * gives 700 to 1100, so y 750 is inside and y 650 cancels.
     */
    private boolean isOutOfRecordBounds(int x, int y) {
        boolean inBounds = false;
        Rect rect = new Rect();
        recordPressView.getGlobalVisibleRect(rect);
        rect.top -= recordPressView.getHeight() * 3;
        AppLogger.e("Record isOutOfBounds x=" + x + "," + "y=" + y);
        AppLogger.e("Record isOutOfBounds top=" + rect.top + ",right=" + rect.right + ",bottom=" + rect.bottom + ",left=" + rect.left);
        if (rect.contains(x, y)) {
            inBounds = true;
        }
        return !inBounds;
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // The hint UI is shown first; the file name is the master id, an underscore, the time in
        // ms and .amr, and the same name builds the upload url.
        onRecordStart();
        final String audioName = MasterManager.getMasterId() + "_" + System.currentTimeMillis() + ".amr";
        String audioFile = PathUtil.getVoiceFilePath(audioName);
        String uploadUrl = AttachmentApi.buildUploadUrl(audioName);
        AudioRecorder.getInstance().startRecord(audioFile, new AmrUploader(uploadUrl, new VoiceUploadListener() {
            // Per-recording state: the wake lock, the last whole second reported and the start
            // time.
            private PowerManager.WakeLock wakeLock;
            private int reachSecond;
            private long startTime;

            @Override
            public void onUploadStart(String localPath) {
                //开始录制
                AppLogger.e("onRecordStart", false);

                // Keeps the screen on while recording; released in onUploadFinished or
                // onUploadError.
                wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "group_screen_on");
                reachSecond = 0;
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onUploadDataSent(final String localPath) {
                //正在录制
                int current = (int) ((System.currentTimeMillis() - startTime) / 1000);
                // Progress callbacks within the same whole second are dropped, so the UI updates
                // at most once per second.
                if (current == reachSecond) {
                    return;
                }

                AppLogger.e("onRecording", false);
                reachSecond = current;
                // E.g. current 112 leaves 8 seconds, which is inside the 10-second countdown
                // window.
                int remainSecond = maxRecordSeconds - current;
                if (remainSecond <= countdownSeconds && remainSecond > 0) {
                    //显示即将超时提示
                    Dispatcher.runOnUiThread(() -> showCountdown(remainSecond));
                }

                // At 120 seconds the recording stops on the UI thread through cancelRecording.
                if (current >= maxRecordSeconds) {
                    //录制结束
                    Dispatcher.runOnUiThread(() -> stopOnTimeLimit());
                    AppUtils.showToast(R.string.message_record_toast_time_limit);
                } else {
                    //更新界面提示
                    Dispatcher.runOnUiThread(() -> showDuration(current));
                }
            }

            private void showCountdown(int remainSecond) {
                setRecordDurationView(remainSecond);
            }

            private void stopOnTimeLimit() {
                cancelRecording();
            }

            private void showDuration(int current) {
                updateRecordDuration(current);
            }

            @Override
            public void onUploadFinished(final String localPath, final int recordLength, boolean isCancel) {
                //录制结束
                AppLogger.e("onRecordStop recoderLength:" + recordLength + ",isRecordStatus:" + recordValid);
                PowerHelper.screenOff(wakeLock);
                wakeLock = null;

                // A valid take with zero length shows a failure toast and deletes the file;
                // otherwise its key is sent on the UI thread. Invalid takes are deleted.
                if (recordValid) {
                    if (recordLength == 0) {
                        AppUtils.showToast(R.string.message_record_failed);
                        StorageUtil.deleteFile(localPath);
                    } else {
                        final String key = StorageUtil.getFileNameSuffix(localPath);
                        Dispatcher.runOnUiThread(() -> sendVoice(recordLength, key, localPath));
                    }
                } else {
                    StorageUtil.deleteFile(localPath);
                }
            }

            private void sendVoice(int recordLength, String key, String localPath) {
                // Milliseconds to seconds with a floor of 1; e.g. 600 gives 0, raised to 1, and
                // 2500 gives 2.
                int duration = recordLength / 1000;
                if (duration == 0) {
                    duration = 1;
                }
                sendVoiceMessage(key, localPath, duration);
            }

            @Override
            public void onUploadError(String localPath, int errorCode) {
                AppLogger.e("onError", false);
                // Removes chat and group messages keyed by the local path and releases the wake
                // lock.
                MessageManager.deleteMessageByKey(localPath);
                GroupChatManager.removeMessageByKey(localPath);
                PowerHelper.screenOff(wakeLock);
                wakeLock = null;
            }

            @Override
            public void onUploadSuccess(final String localPath, int recordLength, final String network) {
                //录制成功
                AppLogger.e("onFinish", false);
                // Forwards the result 800 ms later on the UI thread.
                Dispatcher.delayRunOnUiThread(() -> onUploadComplete(localPath, network), 800L);
            }

            private void onUploadComplete(String localPath, String network) {
                fetchKeywords(localPath, network);
            }
        }));
    }


    /**
     * 结束录音
     */
    public void cancelRecording() {
        resetRecordHint();

        AudioRecorder.getInstance().stopRecord();
    }


    /**
     * Returns true for its three request codes, even when cancelled or with no data, and false for
     * any other code so the caller can route it elsewhere.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        switch (requestCode) {
            case REQUEST_SELECT:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    Bundle b = data.getExtras();
                    List<String> paths = b.getStringArrayList("PhotoPickerUI_Path_List");
                    if (paths != null && paths.size() > 0 && imageSendListener != null) {
                        int i = 0;
                        // Each path is sent with its position as the second argument: 0, 1, 2 and
                        // so on.
                        for (String path : paths) {
                            imageSendListener.onResult(path, i++);
                        }
                    }
                }
                result = true;
                break;
            case REQUEST_CAPTURE:
                if (resultCode == Activity.RESULT_OK && null != data) {

                    // Capture results reuse imagePath and the extra duration, which defaults to 0.
                    int duration = data.getIntExtra("extra_duration", 0);
                    if (imageSendListener != null) {
                        imageSendListener.onResult(imagePath, duration);
                    }
                }
                result = true;
                break;
            case PHOTO_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Opens the selector only when the file at imagePath exists and is
                        // non-empty; exceptions are printed.
                        File pFile = new File(imagePath);
                        if (pFile.exists() && pFile.length() > 0) {

                            Uri uri = Uri.fromFile(pFile);
                            PictureSelectorUI.launch((Activity) getContext(), uri,false);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 加入聊天室的跳转
     */
    public void onReceiveMessage(Message msg) {
        if (msg.what == 40120003) {
            int userId = msg.arg2;
            int roomType = msg.arg1;
            if (roomType == 0 && userId == MasterManager.getMasterId()) {
                if (pendingRequestType == MESSAGE_REQUEST_CHATROOM && this.userId > 0) {
                    ChatRoomApi.inviteFriendJoinRoom(userId, "", 0L, 0, new int[]{this.userId});
                }

                pendingRequestType = 0;
            }
        }
    }

    /**
     * Receives the panel and voice-mode notices.
     */
    public void setInputNewBoxListener(InputNewBoxListener listener) {
            this.inputNewBoxListener = listener;
    }

    /**
     * Shown and hidden are called from switchFuncPanel and clearFuncPanel; onVoiceModeChanged is
     * true in voice mode.
     */
    public interface InputNewBoxListener {

        void onFuncPanelShown();

        void onFuncPanelHidden();

        void onVoiceModeChanged(boolean isShown);
    }

}
