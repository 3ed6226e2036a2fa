/*
 * Dialog for entering one custom profile label, with a single text field and confirm and cancel
 * buttons. Input is limited to five characters and cleaned as it is typed. On confirm, the label
 * passes local checks for emptiness, emoji and duplicates, and a sensitive-word check is then sent
 * to the server through a named transaction. The transaction callback adds the label to
 * LabelManager and closes the dialog unless the server returns the violation code, so the dialog
 * stays open while the check is pending.
 */
package profile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.widget.TorvedorButtonDialogBase;

import com.torvedor.music.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.cpp.request.UserSettingRequest;
import profile.label2.LabelManager;

/**
 * Module : 编辑标签自定义窗口
 */
public class CustomLabelDialog extends TorvedorButtonDialogBase implements View.OnClickListener {

    private EditText inputView;
    private TextView confirmButton;
    private TextView cancelButton;

    public CustomLabelDialog(Context context) {
        super(context, R.style.WerewolfDialogStyle);
    }

    /**
     * Message ids registered with the base dialog in initPreView.
     */
    private int[] messageIds = new int[]{
            40000016
    };

    @Override
    protected void initPreView() {
        super.initPreView();

        this.registerMessages(messageIds);
    }

    @Override
    protected void initViewElements() {
        setDialogTitle(mContext.getString(R.string.profile_my_custom_label));
        inputView = addMessgeEditText(InputType.TYPE_CLASS_TEXT, 0, 0, 0, 0);
        inputView.setHint(R.string.profile_label_max_word);
        // Caps input at five characters; the filter applies to every edit, including the setText
        // done by the watcher below.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //过滤非法的字符.
                String strInput = inputView.getText().toString();
                Pattern reg = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");
                Matcher matcher = reg.matcher(strInput);
                String checkStr = matcher.replaceAll("").trim();

                // setText re-enters this callback, but the cleaned text then equals itself, so the
                // rewrite happens once and cannot loop.
                if (!strInput.equals(checkStr)) {
                    inputView.setText(checkStr);
                    inputView.setSelection(checkStr.length());
                    AppUtils.showToast(R.string.profile_my_custom_label_text_type);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmButton = setPositionButton(mContext.getString(R.string.common_ok), this);
        cancelButton = setNegativeButton(mContext.getString(R.string.common_cancel), this);

        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is forced open, so typed input goes to this
        // field.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            final String label = inputView.getText().toString();
            // An empty label is ignored without any message.
            if (TextUtils.isEmpty(label)) {
                return;
            }
            if (TextHelper.isContainsEmoji(label)) {
                //有emoji
                AppUtils.showToast(R.string.profile_my_custom_label_emoji);
                return;
            }
            if (LabelManager.containsLabel(label)) {
                // 标签已经存在
                AppUtils.showToast(R.string.profile_my_custom_label_exist);
                return;
            }
            //检查名字是否合法
            boolean isRepeat = TransactionManager.newTransaction("CustomLabel_Check", label, 5 * 1000,
                    new ClientTransaction.SimpleTransactionListener() {
                        @Override
                        public void onTransactionCompleted(Object object, Object data) {
                            // data carries the server's error code as an Integer; every code other
                            // than 1020047, success included, is treated as acceptance.
                            int errorCode = (int) data;
                            if (errorCode == 1020047) {
                                //审核不过, 违规
                                AppUtils.showToast(R.string.profile_my_custom_label_illegal);
                            } else {
                                LabelManager.addCustomLabel(label);
                                // Dismiss goes through Dispatcher.runOnUiThread, so the dialog is
                                // closed on the UI thread whichever thread delivers the
                                // completion.
                                Dispatcher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                });
                            }
                        }
                    }).isRepeated();
            // The check request goes out only when isRepeated() returned false for this
            // transaction; otherwise nothing is sent and the earlier transaction's callback
            // decides the outcome.
            if (!isRepeat) {
                UserSettingRequest.sendSensitiveWordCheck(3, label);
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
    }
}
