/*
 * Shows a dialog with an optional title, an optional message, a check box and two buttons. A
 * Builder collects texts, listeners and cancel flags, and build() creates the dialog and calls
 * bindParams to push them onto the views. A click on either button passes the dialog and the
 * current check box state to that button's listener, then dismisses the dialog. The dialog keeps a
 * reference to the Builder rather than a copy of its values.
 */
package common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvedor.music.R;

/**
 * BaseDialog 的 二次封装 支持带复选框的弹窗
 */
public class CheckBoxDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;

    private TextView messageView;

    private CheckBox checkBox;

    private TextView positiveButton;

    private TextView negativeButton;

    /**
     * Inflates the layout and looks up every view before anything is bound. Both buttons report to
     * this class's onClick. Until bindParams runs, the views show the texts from the layout.
     */
    public CheckBoxDialog(Context context) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.dialog_check_box);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
        positiveButton = (TextView) findViewById(R.id.dialog_positive);
        negativeButton = (TextView) findViewById(R.id.dialog_negative);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }


    /**
     * Stays null until bindParams runs. While it is null, a button click only dismisses the
     * dialog.
     */
    private Builder params;

    /**
     * A null or empty title or message hides that view with GONE, so it takes no space. Empty
     * check box or button texts keep the text from the layout. The two cancel flags are applied
     * every time, so a Builder that never set them leaves the dialog non-cancelable, because
     * boolean fields default to false.
     */
    public void bindParams(Builder params) {
        this.params = params;
        if (!TextUtils.isEmpty(params.title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(params.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(params.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(params.message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(params.checkBoxText)) {
            checkBox.setText(params.checkBoxText);
        }
        if (!TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setText(params.positiveText);
        }
        if (!TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setText(params.negativeText);
        }
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
    }


    /**
     * The check box state is read before dismiss() runs, so the listener sees the state as it was
     * at the moment of the click. The dialog is dismissed after either button, whether or not a
     * listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == positiveButton.getId()) {
            if (params != null && params.positiveListener != null) {
                params.positiveListener.onClick(this, checkBox.isChecked());
            }
        } else if (v.getId() == negativeButton.getId()) {
            if (params != null && params.negativeListener != null) {
                params.negativeListener.onClick(this, checkBox.isChecked());
            }
        }
        dismiss();
    }

    /**
     * checked is the check box state at the moment of the click.
     */
    public interface OnCheckClickListener {
        void onClick(DialogInterface dialog, boolean checked);
    }

    public static class Builder {

        private CharSequence title;

        private CharSequence message;

        private CharSequence checkBoxText;

        private CharSequence positiveText;

        private CharSequence negativeText;

        private OnCheckClickListener positiveListener;

        private OnCheckClickListener negativeListener;

        /**
         * Defaults to false, as does canceledOnTouchOutside.
         */
        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        private Context context;

        /**
         * The context is only used later by build() to create the dialog.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the label of the check box, even though the parameter is called message.
         */
        public Builder setCheckBoxText(CharSequence message) {
            this.checkBoxText = message;
            return this;
        }

        /**
         * A null listener is allowed; that button then only dismisses the dialog.
         */
        public Builder setPositiveButton(CharSequence text, OnCheckClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call creates a new dialog. Texts are copied onto the views at this point, but the
         * dialog holds this Builder, so listeners changed after build() are still the ones onClick
         * calls.
         */
        public CheckBoxDialog build() {
            CheckBoxDialog dialog = new CheckBoxDialog(context);
            dialog.bindParams(this);
            return dialog;
        }
    }

}
