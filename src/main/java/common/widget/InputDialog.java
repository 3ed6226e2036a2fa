/*
 * Text-entry dialog. Its settings wait in fields and reach the views only when setupViews runs,
 * which Builder.create calls last, after copying its own fields across. The confirm and cancel
 * buttons pass the trimmed input to their listener if one is set, and then always dismiss. The
 * keyboard's Go action does the same as confirm, but only while confirm is enabled and a confirm
 * listener exists. setupViews is private and called only from create, so setters used after create
 * never reach the views.
 */
package common.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torvedor.music.R;

public class InputDialog extends BaseDialog{

    private Context context;

    private EditText inputEdit;

    private String confirmText;

    private OnInputListener confirmListener;

    private OnInputListener cancelListener;

    private String cancelText;

    private TextView confirmButton,cancelButton;

    private String hint;
    private int maxEms;

    private String titleHint;

    private boolean canceledOnTouchOutside;
    public InputDialog(Context context) {
        super(context, R.style.WerewolfDialogStyle);
        this.context = context;
        // The content view must be set before the findViewById calls below can find anything.
        setContentView(R.layout.dialog_input_text);
        confirmButton = (TextView) findViewById(R.id.text_search_room_ok);
        cancelButton = (TextView)findViewById(R.id.text_search_room_cancle);
        inputEdit = (EditText) findViewById(R.id.input_dialog_edt);
    }

    private void setupViews() {
        inputEdit.setHint(hint);
        // The value is passed through unchanged, including 0 when the builder never set it.
        inputEdit.setMaxEms(maxEms);
        TextView titleView= (TextView) findViewById(R.id.input_dialog_title);
        // The title gets a hint, not text, so it shows only while that view holds no text of its
        // own.
        titleView.setHint(titleHint);
        setCancelable(true);
        // the override below only stores the value, so apply it on the dialog itself
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // If the action is not Go, or confirm is disabled, or no confirm listener is set,
                // the dialog stays open.
                if ((actionId == EditorInfo.IME_ACTION_GO && confirmButton.isEnabled())) {
                    if (null != confirmListener){
                        confirmListener.onClick(inputEdit.getText().toString().trim());
                        dismiss();
                    }
                }
                // Always returns false, so the action is not marked as consumed.
                return false;
            }
        });
        confirmButton.setText(confirmText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != confirmListener){
                    confirmListener.onClick(inputEdit.getText().toString().trim());
                    dismiss();
                }else {
                    dismiss();
                }
            }
        });
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener){
                    cancelListener.onClick(inputEdit.getText().toString().trim());
                    dismiss();
                }else {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only stores the flag, so the value counts only if it is set before setupViews runs.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public void setConfirmListener(OnInputListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(OnInputListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setTitleHint(String titleHint) {
        this.titleHint = titleHint;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setMaxEms(int maxEms) {
        this.maxEms = maxEms;
    }

    public interface OnInputListener{
        void onClick(String content);
    }

    /**
     * Unset fields keep their defaults of null, 0 and false. So unless
     * setCanceledOnTouchOutside(true) is called, a tap outside does not cancel the dialog.
     */
    public static class Builder {
        private Context context;
        private String confirmText;
        private OnInputListener confirmListener;
        private boolean canceledOnTouchOutside;
        private OnInputListener cancelListener;
        private String cancelText;
        private String hint;
        private int maxEms;
        private String titleHint;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmButton(String text, OnInputListener listener){
            this.confirmListener = listener;
            this.confirmText = text;
            return this;
        }

        public Builder setCancelButton(String text, OnInputListener listener){
            this.cancelListener = listener;
            this.cancelText = text;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setTitleHint(String titleHint){
            this.titleHint = titleHint;
            return this;
        }

        public Builder setMaxEms(int maxEms) {
            this.maxEms = maxEms;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }


        /**
         * Every value has to be copied onto the dialog before setupViews, because setupViews reads
         * those fields once to configure the views.
         */
        public InputDialog create(){
            InputDialog dialog = new InputDialog(context);
            dialog.setTitleHint(titleHint);
            dialog.setHint(hint);
            dialog.setTitleHint(titleHint);
            dialog.setCancelText(cancelText);
            dialog.setConfirmText(confirmText);
            dialog.setCancelListener(cancelListener);
            dialog.setConfirmListener(confirmListener);
            dialog.setMaxEms(maxEms);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setupViews();
            return dialog;
        }
    }
}
