/*
 * Alert dialog built from an AlertDialogBuilder of resource ids and shown inside YWDialog's shell.
 * onCreateView reveals each of logo, title, message, checkbox option and the two buttons only when
 * its id is positive. It also wires the positive button, the negative button and the shell's exit
 * button. Each click dismisses first and then reports the checkbox state to a listener; the exit
 * button reports to the negative listener.
 */
package common.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

public class YWAlertDialog extends YWDialog {
    private AlertDialogBuilder builder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = super.onCreateView(inflater, container, bundle);
        View v = addContent(R.layout.ui_yw_alert_dialog);

        // Without a builder only the empty shell is shown.
        if (v != null && builder != null) {
            // Ids default to -1, so an unset part keeps whatever visibility the layout gives it.
            if (builder.logoRes > 0) {
                v.findViewById(R.id.alert_dialog_logo).setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.alert_dialog_logo)).setImageResource(builder.logoRes);
            }

            if (builder.titleRes > 0) {
                v.findViewById(R.id.alert_dialog_title).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.alert_dialog_title)).setText(builder.titleRes);
            }

            if (builder.messageRes > 0) {
                v.findViewById(R.id.alert_dialog_message).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.alert_dialog_message)).setText(builder.messageRes);
            }

            if (builder.optionRes > 0) {
                v.findViewById(R.id.alert_dialog_option).setVisibility(View.VISIBLE);
                ((CheckBox) v.findViewById(R.id.alert_dialog_option)).setText(builder.optionRes);
                ((CheckBox) v.findViewById(R.id.alert_dialog_option)).setChecked(builder.optionChecked);
            }

            if (builder.positiveRes > 0) {
                v.findViewById(R.id.dialog_positive_button).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.dialog_positive_button)).setText(builder.positiveRes);
            }

            if (builder.negativeRes > 0) {
                v.findViewById(R.id.dialog_negative_button).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.dialog_negative_button)).setText(builder.negativeRes);
            }

            // Exit visibility follows builder.cancelable, which is separate from the fragment's
            // cancelable flag passed to create.
            setExitVisible(builder.cancelable);
            // Listeners are attached even when a button was not made visible; the content view v
            // is passed along so the handlers can find the checkbox.
            v.findViewById(R.id.dialog_positive_button).setOnClickListener(v1 -> {
                onPositiveClick(v, v1);
            });
            v.findViewById(R.id.dialog_negative_button).setOnClickListener(v1 -> {
                onNegativeClick(v, v1);
            });
            // Replaces YWDialog's default exit action of dismissAllowingStateLoss.
            super.setExitListener(v1 -> {
                onExitClick(v, v1);
            });
        }
        return root;
    }

    /**
     * 确认按钮点击事件
     */
    private void onPositiveClick(View view, View v) {
        // Dismisses before calling the listener; the checkbox is read from the content view even
        // when no option was set.
        dismiss();
        if (builder.positiveListener != null) {
            builder.positiveListener.onClick(v, ((CheckBox) view.findViewById(R.id.alert_dialog_option)).isChecked());
        }
    }

    /**
     * 取消按钮点击事件
     */
    private void onNegativeClick(View view, View v) {
        dismiss();
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(v, ((CheckBox) view.findViewById(R.id.alert_dialog_option)).isChecked());
        }
    }

    /**
     * x 按钮点击事件
     */
    private void onExitClick(View view, View v) {

        // Exit counts as a negative answer: the negative listener is called with the checkbox
        // state.
        dismiss();
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(v, ((CheckBox) view.findViewById(R.id.alert_dialog_option)).isChecked());
        }
    }


    public static class AlertDialogBuilder {
        private int logoRes = -1;
        private int titleRes = -1;
        private int messageRes = -1;
        private int optionRes = -1;
        private int positiveRes = -1;
        private int negativeRes = -1;
        /**
         * Controls only exit button visibility; whether the dialog can be cancelled is set in
         * create.
         */
        boolean cancelable = true;
        private boolean optionChecked = false;
        OnCheckedClickListener positiveListener;
        OnCheckedClickListener negativeListener;

        public AlertDialogBuilder setLogo(int resId) {
            logoRes = resId;
            return this;
        }

        public AlertDialogBuilder setTitle(int resId) {
            titleRes = resId;
            return this;
        }

        public AlertDialogBuilder setMessage(int resId) {
            messageRes = resId;
            return this;
        }

        public AlertDialogBuilder setOption(int resId, boolean checked) {
            optionRes = resId;
            optionChecked = checked;
            return this;
        }


        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public AlertDialogBuilder setPositiveButton(int positiveRes, OnCheckedClickListener listener) {
            this.positiveRes = positiveRes;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int negativeRes, OnCheckedClickListener listener) {
            this.negativeRes = negativeRes;
            this.negativeListener = listener;
            return this;
        }

        /**
         * The flag sets whether the fragment's dialog can be cancelled. The builder is kept by
         * reference, so builder changes made before onCreateView still apply.
         */
        public YWAlertDialog create(boolean flag) {
            YWAlertDialog dialog = new YWAlertDialog();
            dialog.builder = this;
            dialog.setCancelable(flag);
            return dialog;
        }
    }

    public interface OnCheckedClickListener {
        void onClick(View v, boolean checked);
    }


}
