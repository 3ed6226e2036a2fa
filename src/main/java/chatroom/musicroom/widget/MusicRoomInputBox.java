/*
 * Chat input bar for a music room, built on InputBoxView, that switches between a room function
 * bar, an emoji panel and the soft keyboard. Text leaves through OnSendListener, from the send
 * button or the IME send action. Images are picked with PhotoPicker, and the host activity must
 * pass its results to handleActivityResult, which hands paths to the StringIntCallback. Panels are
 * InputFunction holders, created lazily and shown with switchFunction; while the function bar is
 * shown the text row is hidden. openInput registers a FunctionListener through init,
 * hideKeywordList removes it, and OnKeyBoardShowListener is told when the keyboard or panel
 * appears or goes away.
 */
package chatroom.musicroom.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import chatroom.state.AccompanyState;
import chatroom.core.manager.ChatRoomManager;
import chatroom.daodao.text.DaodaoSpanInputFilter;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.model.FaceList;
import cn.velmeria.lmkit.text.LengthFilter;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.provider.ApkUriHelper;
import common.gallery_new.PhotoPicker;
import common.settings.AppSettings;
import common.widget.EmojiEditText;
import common.widget.emoji.type.EmojiItem;
import common.widget.emoji.EmojiContainer;
import common.widget.inputbox.EmojiViewerPopup;
import common.widget.inputbox.InputBoxListener;
import common.widget.inputbox.view.InputBoxObserver;
import common.widget.inputbox.view.InputBoxView;
import common.widget.inputbox.view.InputFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;
import message.chat.StringIntCallback;

public class MusicRoomInputBox extends InputBoxView implements View.OnClickListener {

    /**
     * Built on first call to getMessageFaceView and reused after that; holds the emoji container.
     */
    private InputFunction messageFaceHolder;
    /**
     * Built on first call to getRoomFunctionBar, which initViews already makes during
     * construction.
     */
    private InputFunction functionBarHolder;

    private EmojiEditText editText;
    private View inputRootView;
    private View faceButton;
    private View imageButton;
    private View sendButton;
    /**
     * Read from the styleable in the two-argument constructor and passed to onInputChanged on
     * every text change; the one-argument constructor leaves it false.
     */
    private boolean hasFunctionBar = false;

    /**
     * The listener that init registered most recently, kept so a later init or hideKeywordList can
     * remove that same instance.
     */
    private InputBoxObserver.FunctionListener inputBoxCallback;

    /**
     * Set true by openInput and false by hideKeywordList.
     */
    private boolean inputActive = false;

    private OnSendListener onSendListener;

    /**
     * Path under the image directory named by the current time in milliseconds, set on each
     * image-button tap and read back by handleActivityResult.
     */
    private String imagePath;
    private OnKeyBoardShowListener keyBoardShowListener;
    private StringIntCallback sendImageListener;
    private boolean needCrop;

    public MusicRoomInputBox(Context context) {
        super(context);
        initViews();
    }

    public MusicRoomInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The boolean at index 1 of the ChatInputBox styleable, default false, becomes
        // hasFunctionBar; the TypedArray is recycled right after the read.
        final TypedArray a = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.ChatInputBox);
        hasFunctionBar = a.getBoolean(1, false);
        a.recycle();

        initViews();
    }

    private void initViews() {
        // The stub must be inflated before the findViewById lookups below, or they would find
        // nothing.
        inflateStub(R.layout.stub_accompany_room_input_bar,R.id.accompany_room_input_root_layout);

        inputRootView = findViewById(R.id.accompany_room_input_root_layout);
        editText = (EmojiEditText)findViewById(R.id.accompany_room_input_box_edit_text);
        sendButton = findViewById(R.id.accompany_room_input_send_msg);
        faceButton = findViewById(R.id.accompany_room_input_daodao_face);
        imageButton = findViewById(R.id.accompany_room_input_daodao_image);
        faceButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Caps input at 500 and calls showMaxLengthTip when the cap is hit; the tip text also says
        // "500", so the two numbers must change together.
        InputFilter lengthFilter = new LengthFilter(500, MusicRoomInputBox::showMaxLengthTip);
        // setFilters replaces any existing filters, so both filters are installed in one array.
        editText.setFilters(new InputFilter[]{lengthFilter, new DaodaoSpanInputFilter()});

        editText.setOnEditorActionListener(this::onEditorAction);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the text has non-whitespace content; for
                // example "   " keeps it disabled.
                sendButton.setEnabled(!s.toString().trim().isEmpty());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                MusicRoomInputBox.this.onInputTextChanged(s, start, before, count);
            }
        });

        // Hides the text row whenever the room function bar is the function shown and shows it for
        // any other function.
        getInputBoxObserver().addViewListener(new InputBoxObserver.ViewStateListener() {
            @Override
            public void onFunctionShow(InputFunction input) {
                if (input == getRoomFunctionBar()) {
                    inputRootView.setVisibility(GONE);
                } else {
                    inputRootView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFunctionHide(InputFunction input) {

            }
        });

        // The view listener is added first so it can react to this initial switch to the function
        // bar.
        switchFunction(getRoomFunctionBar());
    }

    private static void showMaxLengthTip() {
        AppUtils.showToast(AppUtils.getContext().getString(R.string.common_max_input_tips, "500"));
    }

    /**
     * Consumes only the IME send action by returning true; other actions return false and get
     * default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (onSendListener != null) {
                onSendListener.onSendText(editText.getText());
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the previous listener first, so repeated opens do not stack duplicate listeners on
     * the observer.
     */
    public void init() {
        if (inputBoxCallback != null) {
            getInputBoxObserver().removeFunctionListener(inputBoxCallback);
        }
        inputBoxCallback = new InputBoxObserver.FunctionListener() {
            @Override
            public boolean hideFunction() {
                // Shows the text row again and reports the keyboard as shown.
                inputRootView.setVisibility(View.VISIBLE);
                if (keyBoardShowListener != null) {
                    keyBoardShowListener.onKeyBoardShow();
                }
                return false;
            }

            @Override
            public boolean showFunction() {
                // Falls back to the function bar when no function is current.
                if (getCurrentFunction() == null) {
                    switchFunction(getRoomFunctionBar());
                }
                // This removes this same listener from the observer, so after one showFunction the
                // box gets no more callbacks until openInput calls init again.
                hideKeywordList();
                // Reports the keyboard hidden only when the function bar ended up current, not
                // when the emoji panel is shown.
                if (keyBoardShowListener != null && getCurrentFunction() == getRoomFunctionBar()) {
                    keyBoardShowListener.onKeyBoardHide();
                }
                return false;
            }
        };
        getInputBoxObserver().addFunctionListener(inputBoxCallback);
    }

    /**
     * Marks input inactive and takes this box's callback, which init adds each time input opens, off the observer.
     */
    public void hideKeywordList() {
        inputActive = false;
        getInputBoxObserver().removeFunctionListener(inputBoxCallback);
    }

    protected boolean onInputTextChanged(CharSequence s, int start, int before, int count) {
        // Passes hasFunctionBar and the new text to the base class.
        onInputChanged(hasFunctionBar, s);
        return false;
    }

    @Override
    public void onKeywordSent() {
        super.onKeywordSent();
        // Clears the field after the base class handles the sent keyword.
        editText.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accompany_room_input_daodao_face: {
                // The face button's activated state tracks the emoji panel: tapping while
                // activated goes back to the keyboard, otherwise the emoji panel opens, and either
                // way the state flips.
                if (faceButton.isActivated()) {
                    ActivityHelper.showSoftInputNow(getContext(), editText);
                } else {
                    switchFunction(getMessageFaceView());
                }
                faceButton.setActivated(!faceButton.isActivated());
                break;
            }

            case R.id.accompany_room_input_daodao_image: {
                // Closes any open panel before the picker activity starts.
                switchFunction(null);
                imagePath = PathUtil.getImageDir() + "/" + System.currentTimeMillis();
                if(ChatRoomManager.isPartyRoom()){
                    AccompanyState.setReason(1);
                }
                // Single-image picker with no camera, GIF or original option; the selection comes
                // back through the activity result. getContext must be an Activity, or the cast
                // fails.
                PhotoPicker.builder()
                        .setCameraEnabled(false)
                        .setSelectedPaths(new ArrayList<>())
                        .setMaxCount(1)
                        .setPreviewEnabled(true)
                        .setGifEnabled(false)
                        .setConfirmText(getContext().getString(R.string.common_send))
                        .setOriginalEnabled(false)
                        .start((Activity)getContext());
                break;
            }

            case R.id.accompany_room_input_send_msg:{
                if (onSendListener != null) {
                    onSendListener.onSendText(editText.getText());
                    // Solo rooms close the input after sending; other rooms leave it open.
                    if(ChatRoomManager.isSoloRoom()){
                        closeInputBox();
                    }
                }
                break;
            }
        }

    }

    public void openInput() {
        // Marks input active and registers the function listener before raising the keyboard, so
        // the listener is in place for the keyboard change.
        inputActive = true;
        init();
        ActivityHelper.showSoftInputNow(getContext(), editText);
    }

    /**
     * Get input view to default state (switch to room function bar, and hide face views)
     */
    public void restoreRoomBar() {
        switchFunction(getRoomFunctionBar());
        faceButton.setActivated(false);
        hideKeywordList();
    }

    @Override
    protected void onFunctionClosed() {
        super.onFunctionClosed();

        // Posting runs the close after the base class finishes its own closing; getHandler only
        // returns a handler while the view is attached.
        getHandler().post(this::closeInputBoxDeferred);
    }

    private void closeInputBoxDeferred() {
        closeInputBox();
    }

    public void resetFunctionBar() {
        // getFunctionBar is non-null here because construction already built the function bar
        // holder.
        getFunctionBar().dismissExpression();
    }

    public MusicRoomFunctionBar getFunctionBar() {
        if (functionBarHolder != null) {
            // The holder always wraps a MusicRoomFunctionBar, as getRoomFunctionBar creates it.
            return (MusicRoomFunctionBar)functionBarHolder.getView();
        }

        return null;
    }

    public EditText getEditText() {
        return editText;
    }

    public void closeInputBox() {
        // Drops the function listener first, so the steps below are not reported back through it.
        hideKeywordList();
        hideKeywords();
        ActivityHelper.hideSoftInput((Activity)getContext());
        faceButton.setActivated(false);

        // If another panel was current, the box switches back to the function bar and reports the
        // keyboard hidden right away; if the bar was already current, the report is posted 100 ms
        // later.
        if (getCurrentFunction() != getRoomFunctionBar()) {
            switchFunction(getRoomFunctionBar());
            if (keyBoardShowListener != null) {
                keyBoardShowListener.onKeyBoardHide();
            }
        } else {
            if (keyBoardShowListener != null) {
                getHandler().postDelayed(this::notifyKeyboardHidden, 100);
            }
        }
    }

    private void notifyKeyboardHidden() {
        // Only posted when keyBoardShowListener was non-null at closeInputBox time.
        keyBoardShowListener.onKeyBoardHide();
    }

    private InputFunction getRoomFunctionBar() {
        if (functionBarHolder == null) {
            MusicRoomFunctionBar funcBar = new MusicRoomFunctionBar(getContext());

            // Created only once; later calls return the same holder, so every "is the function bar
            // current" comparison here uses this instance.
            functionBarHolder = new InputFunction(funcBar).setMatchHeight(false).setAutoHide(true);
        }
        return functionBarHolder;
    }

    public InputFunction getMessageFaceView() {
        if (messageFaceHolder == null) {
            EmojiContainer emojiContainer = new EmojiContainer(getContext());
            // The panel height is the saved keyboard height but at least 198 dp; at density 2 a
            // saved 300 px is raised to 396 px, while 500 px is kept.
            int softBoardHeight = AppSettings.getKeyBoardHeight();
            int expectedHeight = ViewHelper.dp2px(getContext(), 198);
            if (softBoardHeight < expectedHeight) softBoardHeight = expectedHeight;

            emojiContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, softBoardHeight));

            EmojiViewerPopup viewerPopup = new EmojiViewerPopup(getContext());

            emojiContainer.setIMessageInput( new InputBoxListener(){
                @Override
                public void onClose() {
                    // Backspace from the emoji panel: nothing happens when the cursor is at the
                    // start.
                    int selectionStart = getEditText().getSelectionStart();
                    if (selectionStart == 0) {
                        return;
                    }

                    // A face code before the cursor is deleted as a whole
                    int deleteIndex = selectionStart - 1;
                    // With the cursor at 7, if characters 4..7 match a face name, all three are
                    // deleted; otherwise only character 6..7 goes. The loop uses the thumb list's
                    // length to index the name list, so both lists need matching lengths.
                    if (selectionStart >= 3) {
                        String mark = getEditText().getText().subSequence(selectionStart - 3, selectionStart).toString();
                        for (int i = 0; i < FaceList.getThumbIds().length; i++) {
                            if (FaceList.getFacenameStr()[i].equals(mark)) {
                                deleteIndex = selectionStart - 3;
                                break;
                            }
                        }

                    }
                    getEditText().getText().delete(deleteIndex, selectionStart);
                }

                @Override
                public void onSpanInserted(int startOffset, SpannableStringBuilder disString) {
                    int st = getEditText().getSelectionStart();
                    // Inserts the span at the cursor's selection start.
                    getEditText().getText().insert(st, disString);
                }

                @Override
                public void onEmojiSelected(EmojiItem emojiItem) {
                    // Emojis are sent at once through the listener rather than put into the text.
                    if (onSendListener != null) {
                        onSendListener.onSendEmoji(emojiItem);
                    }
                }

                @Override
                public void onEmojiPreview(EmojiItem emojiItem) {
                    // The popup gets the box's top minus the status bar height, which is the room
                    // above the box; a top at 1600 px with a 60 px status bar passes 1540.
                    Point location = ViewHelper.getLocationOnScreen(MusicRoomInputBox.this);
                    int screenHeight = location.y - ViewHelper.getStatusBarHeight(getContext());
                    viewerPopup.show(emojiItem, screenHeight, MusicRoomInputBox.this);
                }

                @Override
                public void onEmojiRemoved(EmojiItem emojiItem) {
                    // Closes the preview popup when the emoji preview ends.
                    viewerPopup.dismiss();
                }
            });
            // Unlike the function bar, this holder matches the height and also sets a fixed 198 dp
            // height.
            messageFaceHolder = new InputFunction(emojiContainer).setMatchHeight(true).setHeight(ViewHelper.dp2px(getContext(), 198));
        }
        return messageFaceHolder;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch asks the parent and its ancestors not to intercept, so scrolling containers
        // cannot take gestures from the box.
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so child views always get the touch first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes any touch no child handled, so it does not reach views behind the box.
        return true;
    }

    public void setOnKeyBoardShowListener(OnKeyBoardShowListener listener) {
        keyBoardShowListener = listener;
    }

    public void setOnSendImageListener(StringIntCallback listener) {
        this.sendImageListener = listener;
    }

    /**
     * Returns true for the three request codes handled here, even when the result is not OK, and
     * false for any other code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 32765: // CAMERA

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Opens the picture UI only when the file at imagePath exists and is not
                        // empty; any exception is printed and swallowed.
                        File imageFile = new File(imagePath);
                        if (imageFile.exists() && imageFile.length() > 0) {
                            Uri uri = ApkUriHelper.getUriForFile(getContext(), imageFile);
                            PictureSelectorUI.launch((Activity) getContext(), uri, needCrop);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case 20088: { // PHOTOS
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    // Each returned path goes to the listener with 0 as the number; the picker was
                    // limited to one image.
                    List<String> sourcePaths = bundle.getStringArrayList("PhotoPickerUI_Path_List");
                    if (sourcePaths != null && sourcePaths.size() > 0){
                        if(sendImageListener != null){
                            for (String path : sourcePaths){
                                sendImageListener.onResult(path, 0);
                            }
                        }
                    }
                }
                return true;
            }
            case 32667:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Sends imagePath with the duration extra, which is 0 when the extra is
                    // missing.
                    int duration = data.getIntExtra("extra_duration", 0);
                    if (sendImageListener != null) {
                        sendImageListener.onResult(imagePath, duration);
                    }
                }
                return true;
        }

        return false;
    }

    /**
     * Told when the keyboard or text row comes up and when the input falls back to the function
     * bar.
     */
    public interface OnKeyBoardShowListener{
        void onKeyBoardShow();
        void onKeyBoardHide();
    }

    /**
     * Receives emoji taps from the panel and text from the send button or IME action.
     */
    public interface OnSendListener {
        void onSendEmoji(EmojiItem emoji);
        void onSendText(CharSequence text);
    }
}
