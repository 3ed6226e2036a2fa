/*
 * Provides the group chat input bar: an emoji-capable text field with a send button, plus function
 * panels for emoji, voice recording, photo picking and gifts. Clicks on the bar icons go through
 * one listener. It closes the keyboard and swaps the panel below the bar through the base class's
 * switchFunction, keeping each icon's activated state in step with the panel it opened. Text
 * changes fan out to subclass hooks, an optional external TextWatcher and the input observer.
 * Sends, emoji picks, image results and voice recordings leave through the listener interfaces the
 * host sets. The host must set an activity or fragment before the record icon can ask for the
 * microphone permission, and must pass activity results to handleActivityResult for picked photos
 * to be delivered.
 */
package group.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import api.net.AttachmentApi;
import common.cache.PathUtil;
import common.provider.ApkUriHelper;
import common.gallery_new.PhotoPicker;
import common.permission.PermissionCallback;
import common.permission.PermissionDialog;
import common.permission.PermissionHelper;
import common.settings.AppSettings;
import common.widget.EmojiEditText;
import common.widget.emoji.EmojiContainer;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.EmojiViewerPopup;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.RecordingDurationView;
import common.widget.inputbox.VoiceRecordView;
import common.widget.inputbox.view.InputBoxView;
import common.widget.inputbox.view.InputFunction;
import gift.model.GiftSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;
import message.chat.MessageStore;
import message.chat.StringIntCallback;

public class GroupInputBox extends InputBoxView {
    private EmojiEditText editText;
    private Button sendButton;

    private SpreadListener spreadListener;
    private SendListener sendListener;

    /**
     * Lazily built panels: getMessageFaceView and getRecordView each create one once and reuse it
     * afterwards.
     */
    private InputFunction faceView;
    private InputFunction recordView;
    private View simpleImageSendView;

    private ViewGroup editBar;
    private ViewGroup functionLayout;

    private TextWatcher textWatcher;

    private ImageView emojiIcon;
    private ImageView recordIcon;

    /**
     * Upper bound handed to the photo picker; it stays 0 until setMaxImageCount is called.
     */
    private int maxImageCount;

    private boolean compressImage;

    /**
     * Built when the picture icon is clicked and read back by handleActivityResult, so the result
     * cases that use it only see a path if that click happened earlier in this instance.
     */
    private String tempImagePath;

    private MessageStore recorderListener;
    private StringIntCallback sendImageListener;

    private GiftSource giveModule = GiftSource.FROM_CHAT_GIFT;
    private boolean recordEnabled = true;
    /**
     * While true, the text field is disabled and every bar icon click is ignored once the keyboard
     * has been hidden.
     */
    private boolean excuseMode = false;
    private boolean simpleMode = false;
    /**
     * Set from the voice record callback; while true, the text field is disabled and icon clicks
     * are ignored, so the panel cannot be switched in the middle of a recording.
     */
    private boolean recording = false;
    private PhoneCallListener phoneCallListener;
    private PermissionDialog permissionDialog;
    /**
     * The only permission requested each time the record icon is clicked.
     */
    private String[] recordPermissions = {Manifest.permission.RECORD_AUDIO};

    /**
     * Each click hides the soft keyboard before anything else, even when excuse or recording mode
     * then ignores the click.
     */
    private OnSingleClickListener clickListener = new OnSingleClickListener(200) {
        @Override
        public void onSingleClick(View v) {
            setKeyboardVisible(false);
            if (excuseMode) {
                return;
            }
            if (recording) {
                return;
            }
            switch (v.getId()) {
                // When the icon is already active the panel is closed, otherwise the face panel is
                // shown, and the activated flag is flipped afterwards so it mirrors the new panel
                // state. The record icon is cleared first because only one panel occupies the
                // area.
                case R.id.chat_input_emoji:
                    recordIcon.setActivated(false);
                    if (emojiIcon.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getMessageFaceView());
                    }
                    emojiIcon.setActivated(!emojiIcon.isActivated());
                    break;
                // Routed through hideKeywordList, which asks for the microphone permission and
                // toggles the record panel only once it is granted.
                case R.id.chat_input_record:
                    hideKeywordList();
                    break;
                case R.id.chat_input_send_picture:
                    switchFunction(null);
                    // The temp path is the image temp directory plus the current time in
                    // milliseconds. The picker is started with the context cast to Activity, so
                    // this view must sit in an Activity context.
                    tempImagePath = PathUtil.getImageTempDir() + "/" + System.currentTimeMillis();
                    PhotoPicker.builder()
                            .setMultiSelect(true)
                            .setSelectedPaths(new ArrayList<String>())
                            .setMaxCount(maxImageCount)
                            .setShowCamera(true)
                            .setShowGif(false)
                            .setConfirmText(getContext().getString(R.string.common_send))
                            .setShowVideo(false)
                            .start((Activity) getContext());
                    break;
                // Gift sending is fully delegated; nothing happens when no SpreadListener is set.
                case R.id.chat_input_send_gift:
                    if (spreadListener != null) {
                        spreadListener.onSendGift();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public GroupInputBox(Context context) {
        super(context);

        // In the layout editor initView is skipped, so no inflation happens and no listeners are
        // wired.
        if (!isInEditMode()) {
            initView();
        }
    }

    public GroupInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            // Only the simple-mode flag is read from the styled attributes, at index 1. The
            // TypedArray is recycled before initView, so initView already sees the final
            // simpleMode.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.ChatInputBox);
            simpleMode = typedArray.getBoolean(1, false);
            typedArray.recycle();

            initView();
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Inflates the stub layout, caches the bar views and wires the listeners. It must run before
     * any setter that touches editText, recordIcon or functionLayout, since those fields stay null
     * until then.
     */
    private void initView() {
        inflateStub(R.layout.view_group_input_box, R.id.group_input_root_layout);
        editBar = findViewById(R.id.chat_input_edit_bar);
        editText = findViewById(R.id.chat_input_box_edit_text);
        sendButton = findViewById(R.id.chat_input_send_msg);
        functionLayout = findViewById(R.id.chat_input_function_layout);

        emojiIcon = findViewById(R.id.chat_input_emoji);
        emojiIcon.setOnClickListener(clickListener);
        recordIcon = findViewById(R.id.chat_input_record);
        recordIcon.setOnClickListener(clickListener);

        findViewById(R.id.chat_input_send_picture).setOnClickListener(clickListener);
        findViewById(R.id.chat_input_send_gift).setOnClickListener(clickListener);

        // In each callback the overridable hook runs first and the external watcher second. After
        // the change, the input observer is told last, so it sees the text after every other
        // watcher has handled it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                onCharSequenceChanged(s, start, count, after);
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled for any non-empty text, including text made only of whitespace.
                if (s.toString().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
                notifyTextChanged(s, start, before, count);
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                onEditableChanged(s);
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                notifyInputObserver(s);
            }
        });

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release within 500 ms of the press counts as a tap that opens the
                // keyboard; longer presses leave it alone. Returning false lets the EditText still
                // handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 500L) {
                    setKeyboardVisible(true);
                }
                return false;
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // Sends the current Editable as it is; clearing the field is left to
                    // onKeywordSent or to the listener.
                    sendListener.onTextSend(getEditText().getText());
                }
            }
        });

        // Builds the face panel eagerly, so the emoji container exists before the first emoji
        // click.
        getMessageFaceView();
    }

    public void init() {
    }

    @Override
    public void onKeywordSent() {
        super.onKeywordSent();
        // Clears the field after the base class has handled the sent keyword.
        editText.setText("");
    }

    public void setUserId(int userId) {
        init();
    }

    /**
     * Called by VoiceRecordCallback when a recording starts or ends; the text field is disabled
     * for the whole recording.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;

        if (this.recording) {
            editText.setEnabled(false);
        } else {
            editText.setEnabled(true);
        }
    }

    public void setRecordViewEnabled(boolean enabled) {
        recordIcon.setEnabled(enabled);
        recordEnabled = enabled;

        // Swaps the drawable as well as the enabled state, so a disabled record button also looks
        // disabled.
        recordIcon.setImageResource(recordEnabled ? R.drawable.chat_input_record_normal : R.drawable.chat_input_record_disable);
    }

    public void setRecordViewVisible(boolean visible) {
        recordIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPhoneCallListener(PhoneCallListener listener) {
        this.phoneCallListener = listener;
    }

    public void setGiveModule(GiftSource giveModule) {
        this.giveModule = giveModule;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    /**
     * Shows each child of the function row whose view ID is in the list and hides all the others,
     * so an empty list hides every one. For example, a list holding only the picture icon's ID
     * leaves just that icon visible.
     */
    public void setFunctionVisibility(List<Integer> visibilityList) {
        for (int i = 0; i < functionLayout.getChildCount(); i++) {
            View childView = functionLayout.getChildAt(i);
            if (visibilityList.contains(childView.getId())) {
                childView.setVisibility(VISIBLE);
            } else {
                childView.setVisibility(GONE);
            }
        }
        requestLayout();
    }

    /**
     * Hooks for subclasses; the versions here do nothing and their return values are not read.
     */
    protected boolean onEditableChanged(Editable editable) {
        return false;
    }

    protected boolean onCharSequenceChanged(CharSequence s, int start, int before, int count) {
        return false;
    }

    /**
     * Forwards each text change to the base class's onInputChanged together with simpleMode.
     */
    protected boolean notifyTextChanged(CharSequence s, int start, int before, int count) {
        onInputChanged(simpleMode, s);
        return false;
    }

    public void setOnTextChangedListener(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public void setOnSendListener(SendListener listener) {
        this.sendListener = listener;
    }

    public void setOnSpread(SpreadListener onSpread) {
        this.spreadListener = onSpread;
    }

    public void setRecorderListener(MessageStore recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void setOnSendImageListener(StringIntCallback sendImageListener) {
        this.sendImageListener = sendImageListener;
    }

    /**
     * Called from afterTextChanged, so the observer gets the final Editable.
     */
    void notifyInputObserver(Editable editable) {
        getInputBoxObserver().notifyTextChanged(editable);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Opening the keyboard first clears both icon states and closes any panel, so the keyboard
     * takes the panel area. Closing only hides the soft input and leaves the panel as it is.
     */
    public void setKeyboardVisible(boolean visible) {
        if (visible) {
            recordIcon.setActivated(false);
            emojiIcon.setActivated(false);
            switchFunction(null);
            ActivityHelper.showSoftInputNow(getContext(), getEditText());
        } else {
            ActivityHelper.hideSoftInput((Activity) getContext(), getEditText());
        }
    }

    /**
     * Returns the cached panel when there is one. Otherwise the container height is the saved
     * keyboard height raised to at least 198dp. For example, a saved 400px with 198dp = 594px on a
     * 3x screen gives 594px.
     */
    public InputFunction getMessageFaceView() {
        if (faceView != null) {
            return faceView;
        }

        EmojiContainer container = new EmojiContainer(getContext());
        int height = AppSettings.getKeyBoardHeight();
        int minHeight = ViewHelper.dp2px(getContext(), 198f);

        if (height < minHeight) {
            height = minHeight;
        }

        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        final EmojiViewerPopup popup = new EmojiViewerPopup(getContext());
        container.setIMessageInput(new InputBoxListener() {
            @Override
            public void onEmojiSelected(EmojiItem item) {
                if (sendListener != null) {
                    sendListener.onEmojiSelected(item);
                }
            }

            @Override
            public void onEmojiPreview(EmojiItem item) {
                // Places the popup relative to the box's top on screen, subtracting the status bar
                // height to turn the screen y into a window offset.
                Point startPoint = ViewHelper.getLocationOnScreen(GroupInputBox.this);
                popup.show(item, startPoint.y - ViewHelper.getStatusBarHeight(getContext()), GroupInputBox.this);
            }

            @Override
            public void onEmojiRemoved(EmojiItem item) {
                popup.dismiss();
            }

            @Override
            public void onSpanInserted(int length, SpannableStringBuilder text) {
                // Inserts the emoji span at the selection start, so a selected range is not
                // replaced.
                int selection = getEditText().getSelectionStart();
                Editable str = getEditText().getText();
                str.insert(selection, text);
            }

            // Backspace from the emoji grid deletes nothing at cursor 0. Otherwise it removes the
            // one character before the cursor, unless the three characters before it spell a face
            // name, which are then removed together. Example: with the cursor at 7 and text 4..7
            // matching a face name, 4..7 is deleted; with no match, only 6..7 is.
            @Override
            public void onClose() {
                int index = getEditText().getSelectionStart();
                if (index == 0) {
                    return;
                }
                int map_end_index = index - 1;
                // a face name takes three characters; delete it as a whole
                if (index >= 3) {
                    Editable str = getEditText().getText();
                    int map_start_index = index - 3;
                    String temp_str = str.subSequence(map_start_index, index).toString();
                    for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                        String faceName = FaceList.getFacenameStr()[i];
                        if (faceName.equals(temp_str)) {
                            map_end_index = index - 3;
                            break;
                        }
                    }
                }
                getEditText().getText().delete(map_end_index, index);
            }
        });
        // The wrapper's height is fixed at 198dp and matched, independently of the container
        // height computed above.
        faceView = new InputFunction(container).setMatchHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198f));
        return faceView;
    }

    /**
     * Requests the record permission through the activity if one is set, else through the
     * fragment. With neither, only a debug log is written and no panel changes.
     */
    public void hideKeywordList() {
        if (activity != null) {
            PermissionHelper.getInstance().requestPermissions(activity, recordPermissions, new PermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    emojiIcon.setActivated(false);
                    if (recordIcon.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getRecordView(false));
                    }
                    recordIcon.setActivated(!recordIcon.isActivated());
                }

                @Override
                public void onDenied(String permission) {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionDialog(activity);
                    }
                    permissionDialog.show(R.string.permission_denied_dialog_record, (dialog, which) -> {
                    });
                }

                @Override
                public void onShowRationale(String permission) {

                }
            });
        } else if (fragment != null) {
            // Mirrors the activity branch, but builds the dialog from the fragment's activity.
            PermissionHelper.getInstance().requestEachPermissions(fragment, recordPermissions, new PermissionCallback() {
                @Override
                public void onGranted(String permission) {
                    emojiIcon.setActivated(false);
                    if (recordIcon.isActivated()) {
                        switchFunction(null);
                    } else {
                        switchFunction(getRecordView(false));
                    }
                    recordIcon.setActivated(!recordIcon.isActivated());
                }

                @Override
                public void onDenied(String permission) {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionDialog(fragment.getActivity());
                    }
                    permissionDialog.show(R.string.permission_denied_dialog_record, (dialog, which) -> {
                    });
                }

                @Override
                public void onShowRationale(String permission) {

                }
            });
        } else {
            AppLogger.d("ChatInputBox", "please set fragment or activity");
        }
    }

    /**
     * One VoiceRecordView is created on first use and then reused. The mode settings below are
     * applied again on every call, so the last caller's mode wins.
     */
    public InputFunction getRecordView(boolean simpleMode) {
        if (recordView == null) {
            VoiceRecordView recordView = new VoiceRecordView(getContext());
            new RecordingDurationView(getContext());
            // The callback takes recorderListener as it is at this moment, so setRecorderListener
            // must be called before the first getRecordView; a later call never reaches the
            // recorder.
            recordView.setOnRecordListener(new VoiceRecordCallback(this, recorderListener));
            this.recordView = new InputFunction(recordView);
        }

        ((VoiceRecordView) recordView.getView()).setSimpleMode(simpleMode);
        recordView.getView().setVisibility(VISIBLE);
        // Full mode fills a 198dp panel that stays open and is observable; simple mode keeps its
        // own height and hides automatically.
        if (!simpleMode) {
            recordView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 198f)));
            recordView.setMatchHeight(true)
                    .setHeight(ViewHelper.dp2px(getContext(), 198f))
                    .setAutoHide(false)
                    .setObservable(true);
        } else {
            recordView.setMatchHeight(false)
                    .setAutoHide(true)
                    .setObservable(false);
        }
        return recordView;
    }

    /**
     * The inflated 52dp view is cached, but each call wraps it in a new auto-hiding InputFunction.
     */
    public InputFunction getSimpleImageSendView() {
        if (simpleImageSendView == null) {
            simpleImageSendView = View.inflate(getContext(), R.layout.view_only_image_send, null);
            simpleImageSendView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 52f)));
            simpleImageSendView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoPicker.builder()
                            .setMultiSelect(true)
                            .setSelectedPaths(new ArrayList<String>())
                            .setMaxCount(maxImageCount)
                            .setConfirmText(getContext().getString(R.string.common_send))
                            .setShowGif(false)
                            .start((Activity) getContext());
                }
            });
        }
        return new InputFunction(simpleImageSendView).setAutoHide(true);
    }

    /**
     * Returns the bar to its idle state: no active icon, no panel, keywords hidden and the soft
     * keyboard closed.
     */
    public void resetInputState() {
        emojiIcon.setActivated(false);
        recordIcon.setActivated(false);

        switchFunction(null);
        hideKeywords();

        ActivityHelper.hideSoftInput((Activity) getContext());
    }

    /**
     * Returns true for each of its three request codes whatever the result code, so the caller
     * knows the result was consumed. Any other code returns false for the host to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Sends the path list from the extras on the common thread. Nothing is dispatched when
            // no image listener is set or the list is empty.
            case 20088:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    List<String> selectedPhotos = extras.getStringArrayList("PhotoPickerUI_Path_List");
                    if (selectedPhotos.size() > 0) {
                        if (sendImageListener != null) {
                            Dispatcher.runOnCommonThread(() -> sendImages(selectedPhotos));
                        }
                    }
                }
                return true;
            case 32765:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Opens the selector screen only when the temp file exists and is
                        // non-empty. A failure here is printed, and the result still counts as
                        // handled.
                        File imageFile = new File(tempImagePath);

                        if (imageFile.exists() && imageFile.length() > 0) {
                            Uri uri = ApkUriHelper.getUriForFile(getContext(), imageFile);
                            PictureSelectorUI.launch((Activity) getContext(), uri, compressImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case 32667:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Passes tempImagePath with the returned duration, which is 0 when the extra
                    // is absent.
                    int duration = data.getIntExtra("extra_duration", 0);
                    if (sendImageListener != null) {
                        sendImageListener.onResult(tempImagePath, duration);
                    }
                }
                return true;
        }

        return false;
    }

    /**
     * Runs off the main thread, called from handleActivityResult; each path is reported separately
     * with duration 0.
     */
    private void sendImages(List<String> path) {
        for (String _path : path) {
            sendImageListener.onResult(_path, 0);
        }
    }

    /**
     * Excuse mode disables and centres the field and swaps in the excuse hint; turning it off
     * restores the normal hint and gravity.
     */
    public void setExcuseMode(boolean excuseMode) {
        this.excuseMode = excuseMode;
        if (excuseMode) {
            editText.setEnabled(false);
            editText.setGravity(Gravity.CENTER);
            editText.setHint(R.string.group_notify_setting_an_excuse_hint_tips);
        } else {
            editText.setEnabled(true);
            editText.setGravity(Gravity.NO_GRAVITY);
            editText.setHint(R.string.chat_input_content_hint);
        }
    }

    public interface PhoneCallListener {
    }

    public interface SpreadListener {
        void onSendGift();
    }

    public interface SendListener {
        void onEmojiSelected(EmojiItem emojiItem);

        void onTextSend(CharSequence text);
    }

    /**
     * Bridges VoiceRecordView events to the input box and the MessageStore. The box is held only
     * through a WeakReference, so this callback does not by itself keep the box alive, and
     * recording-state updates are skipped once the box is gone.
     */
    private static class VoiceRecordCallback implements VoiceRecordView.RecordCallback {
        private WeakReference<GroupInputBox> boxRef;

        private MessageStore listener;
        private RecordingDurationView recordHelper;

        public VoiceRecordCallback(GroupInputBox inputBox, MessageStore store) {
            boxRef = new WeakReference<>(inputBox);
            listener = store;
            // The duration overlay is built with the application context.
            recordHelper = new RecordingDurationView(AppUtils.getContext());
        }

        @Override
        public void onRecordPrepare() {
            recordHelper.reset();
            if (boxRef.get() != null) {
                boxRef.get().setRecording(true);
            }
            Point startPoint = ViewHelper.getLocationOnScreen(boxRef.get());
            recordHelper.show(startPoint.y - ViewHelper.getStatusBarHeight(boxRef.get().getContext()), boxRef.get());
        }

        @Override
        public void onRecordTick(int duration) {
            recordHelper.updateDuration(duration);
        }

        @Override
        public void onRecordReset() {
            // Reset and send both end the recording state and hide the overlay.
            if (boxRef.get() != null) {
                boxRef.get().setRecording(false);
            }
            recordHelper.dismiss();
        }

        @Override
        public void onSend() {
            if (boxRef.get() != null) {
                boxRef.get().setRecording(false);
            }
            recordHelper.dismiss();
        }

        @Override
        public void onSendHint() {
            recordHelper.showMoveCancelTip();
        }

        @Override
        public void onCancelHint() {
            recordHelper.showCancelTip();
        }

        @Override
        public void onRecordFinished(String recordPath, String uploadUrl) {
            if (listener != null) {
                listener.onRecordFinished(recordPath, uploadUrl);
            }
        }

        @Override
        public void onRecordError(String msg) {
        }

        @Override
        public void onRecordStopped(String recordPath, String uploadUrl, int duration) {
            if (listener != null) {
                listener.onRecordStopped(recordPath, uploadUrl, duration);
            }
        }

        @Override
        public String getFilePath(String fileName) {
            // Uses the store's path when it gives a non-empty one, otherwise PathUtil's record
            // file path; a missing store also takes the fallback.
            String result = null;
            if (listener != null) {
                result = listener.getFilePath(fileName);
            }

            if (TextUtils.isEmpty(result)) {
                result = PathUtil.getRecordFilePath(fileName);
            }
            return result;
        }

        @Override
        public String getUploadUrl(String fileName) {
            // Same fallback rule as getFilePath, with AttachmentApi building the URL.
            String result = null;

            if (listener != null) {
                result = listener.getUploadUrl(fileName);
            }

            if (TextUtils.isEmpty(result)) {
                result = AttachmentApi.buildUploadUrl(fileName);
            }
            return result;
        }
    }
}
