/*
 * Input bar for an official-message chat: a text field with send, back and camera buttons whose
 * actions go to an InputListener. Typed text leaves through sendText. Picked or captured media
 * leave through handleActivityResult, which the hosting activity must call from its own result
 * callback. Several paths cast the context to Activity, so the view needs an Activity context.
 * Without a listener, sending does nothing and the text stays in the field.
 */
package message.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.provider.ApkUriHelper;
import common.gallery_new.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import message.PictureSelectorUI;

public class OfficialMsgInputBox extends RelativeLayout {
    public EditText inputEditText;
    public ImageView sendButton;
    public ImageView backButton;

    private InputListener listener;
    public LinearLayout chatLayout;
    public ImageView cameraButton;

    private String cameraPath;
    /**
     * Upper bound passed to the photo picker; it stays 1 here, so each pick returns at most one
     * item.
     */
    private int maxSelect = 1;

    public OfficialMsgInputBox(Context context) {
        this(context, null);
    }

    public OfficialMsgInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_official_input_box, this);
        initViews();
    }

    private void initViews() {
        inputEditText = (EditText) findViewById(R.id.edit_text);
        sendButton = (ImageView) findViewById(R.id.send);
        cameraButton = (ImageView) findViewById(R.id.camera);
        chatLayout = findViewById(R.id.layout_chat);
        backButton = (ImageView) findViewById(R.id.back);
        // Send starts disabled, and the watcher below keeps it enabled only while the field holds
        // at least one character.
        sendButton.setEnabled(false);
        inputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setEnabled(s.length() > 0);
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done key hides the keyboard and sends non-empty text; returning true
                // consumes Done, while other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ActivityHelper.hideSoftInput((Activity) getContext());
                    if (!TextUtils.isEmpty(inputEditText.getText())) {
                        sendText();
                    }
                    return true;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) listener.onBack();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        cameraButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                openGallery();
            }
        });
    }

    /**
     * Starts the picker with no preselected items, at most maxSelect picks, no camera entry and no
     * cropping.
     */
    private void openGallery(){
        PhotoPicker.builder().setSelected(new ArrayList<>()).setMaxCount(maxSelect).setShowCamera(false).setCrop(false).start((Activity) getContext());
    }

    /**
     * The field is cleared only after the listener has taken the text.
     */
    private void sendText() {
        if(listener!=null){
            listener.onSend(inputEditText.getText().toString());
            inputEditText.setText("");
        }
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public OfficialMsgInputBox setListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns true for the three request codes handled here whatever the result code, so the
     * caller knows the result was consumed; any other request code returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 32667:
                if (resultCode == Activity.RESULT_OK) {
                    if(data!=null){
                        // Duration falls back to 0 when the extra is absent; the path forwarded is
                        // cameraPath, not anything from the intent.
                        int duration = data.getIntExtra("extra_duration", 0);
                        if(listener!=null) listener.onVideoSend(cameraPath, duration);
                    }
                }
                return true;
            case 32765:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Only an existing, non-empty file is handed to PictureSelectorUI, as a
                        // content Uri from ApkUriHelper. Otherwise a toast is shown, and any
                        // exception is printed and swallowed.
                        File file = new File(cameraPath);
                        if (file.exists() && file.length() > 0) {
                            Uri uri = ApkUriHelper.getUriForFile(getContext(), file);
                            PictureSelectorUI.launch((Activity) getContext(), uri, false);
                        } else {
                            showToast("设备故障, 请重启手机！");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return true;
            case 20088:
                if (resultCode == Activity.RESULT_OK&&data!=null) {
                    List<String> stringList = data.getExtras().getStringArrayList("PhotoPickerUI_Path_List");
                    if (stringList.size() > 0 && null != listener) {
                        // Each picked path goes to onVideoSend with duration 0, one call per path.
                        for (String file : stringList) {
                            listener.onVideoSend(file, 0);
                        }
                    }
                }
                return true;
        }
        return false;
    }

    private void showToast(String msg){
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callbacks for sent text, sent media paths with a duration, and the back button.
     */
    public interface InputListener{
        void onSend(String text);
        void onVideoSend(String path, int duration);
        void onBack();
    }
}
