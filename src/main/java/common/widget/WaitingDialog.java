/*
 * Progress-style dialog with a fixed theme and a layout holding one message view, set up through
 * WaitingDialogBuilder whose values are applied on each show. Show skips a finishing Activity
 * context and hides the message view when its text is empty. It prints, rather than throws, any
 * exception from the show below it.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvedor.music.R;

public class WaitingDialog extends BaseDialog {

    private TextView messageView;

    private WaitingDialogBuilder builder;

    public WaitingDialog(Context context) {
        super(context, R.style.WaitingDialogStyle);
        setContentView(R.layout.custom_waiting_dialog);
        messageView = (TextView) findViewById(R.id.waiting_dialog_message);
    }


    private void setBuilder(WaitingDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void show() {
        // This checks the dialog's own context. BaseDialog.show, reached through super, then
        // checks the unwrapped context for finishing or destroyed.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
        }
        if (builder != null) {
            messageView.setText(builder.message);
            // A null or zero-length message hides the view, leaving only the rest of the layout
            // visible.
            if (TextUtils.isEmpty(builder.message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
            setCancelable(builder.cancelable);
            setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class WaitingDialogBuilder {
        private Context context;
        private CharSequence message;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;


        public WaitingDialogBuilder(Context context) {
            this.context = context;
        }

        public WaitingDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public WaitingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public WaitingDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call builds a new dialog that shares this builder, so later builder changes reach
         * every dialog made from it at its next show.
         */
        public WaitingDialog create() {
            WaitingDialog dialog = new WaitingDialog(context);
            dialog.setBuilder(this);
            return dialog;
        }
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }

}
