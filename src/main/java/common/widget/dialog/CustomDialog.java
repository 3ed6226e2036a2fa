/*
 * Builds a dialog on YWDialog's shell, filling its content frame with a fixed layout shaped by a
 * DialogItemContainer. onCreateView attaches the options and takes from them width, height,
 * cancelability, paddings, margins and the positive button background. It then binds the three
 * buttons and the title and hands the dialog to the bind listener, and onStart applies the stored
 * size to the window. Every button click dismisses. When the options are cancelable, dismissal
 * hides the soft keyboard and watches once for it to reappear; a MessageHandler is unregistered
 * from MessageProxy on detach, but only for full-width options.
 */
package common.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import call.keyboard.KeyboardVisibilityDetector;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

public class CustomDialog extends YWDialog implements Handler.Callback, View.OnClickListener {
    private ViewGroup contentContainer;

    private TextView titleView;
    private DialogItemContainer options;
    private LinearLayout buttonLayout;
    private LinearLayout rootLayout;
    private boolean showExit = true;
    private String title;
    private int titleSize = -1;
    private OnDialogBindListener bindListener;

    private MessageHandler messageHandler;
    private MessageListener messageListener;

    private KeyboardVisibilityDetector keyboardObserver;

    /**
     * Replaced in onCreateView by 260 dp, or by a non-zero width from options, and applied to the
     * window in onStart.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Stays WRAP_CONTENT unless options reports a non-zero height.
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean pending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = super.onCreateView(inflater, container, bundle);
        // addContent needs the inflater stored by super.onCreateView, so it must come after that
        // call.
        addContent(R.layout.custom_dialog);

        contentContainer = (ViewGroup) findView(R.id.custom_content);
        width = ViewHelper.dp2px(getActivity(), 260);

        if (options != null) {
            options.attachTo(this);
            // Zero from options means no size was given, so the default is kept.
            if (options.getHeight() != 0) {
                height = options.getHeight();
            }
            if (options.getWidth() != 0) {
                width = options.getWidth();
            }
            // One flag controls both back-key cancelling and outside-touch cancelling.
            getDialog().setCancelable(options.isCancelable());
            getDialog().setCanceledOnTouchOutside(options.isCancelable());
        }
        rootLayout = (LinearLayout) findView(R.id.ll_dialog_root);
        if (options != null && options.getMargins() != null) {
                int[] margins = options.getMargins();
                // The four values become the root layout's padding, in the order left, top, right,
                // bottom.
                rootLayout.setPadding(margins[0],margins[1],margins[2],margins[3]);
        }
        if (options != null && options.getGravity() != -1) {
            TextView btnPositive = (TextView) findView(R.id.dialog_positive_button);
            // Any value other than -1 is used as a drawable resource for the positive button
            // background.
            btnPositive.setBackgroundResource(options.getGravity());
        }
        buttonLayout = (LinearLayout) findView(R.id.button_layout);
        if (options != null && options.getPaddings() != null) {
            int[] paddings = options.getPaddings();
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
            // Options paddings become the button row's margins, in the order left, top, right,
            // bottom.
            p.setMargins(paddings[0], paddings[1], paddings[2], paddings[3]);
            buttonLayout.setLayoutParams(p);
        }
        setupButtons();

        titleView = (TextView) findView(R.id.button_dialog_title);
        // A null or empty title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (titleSize != -1)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);

        // Runs after every view above is bound, so the listener can change any of them; exit
        // visibility is applied afterwards and overrides what the listener set.
        if (bindListener != null)
            bindListener.onBind(this, options);
        setExitVisible(showExit);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dw = getDialog().getWindow();
        if (dw != null) {
            dw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dw.getAttributes();
            lp.width = width;
            lp.height = height;
            dw.setAttributes(lp);

            // Cancelable dialogs make the root focusable, while other dialogs ask for the soft
            // keyboard to stay visible.
            if (options.isCancelable()) {
                rootLayout.setFocusable(true);
                rootLayout.setFocusableInTouchMode(true);
            } else {
                dw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }

        // Runs on every start, even when the window is null.
        options.setDismissOnTouch(true);
    }

    private void setupButtons() {
        buttonLayout.findViewById(R.id.dialog_negative_button).setOnClickListener(this);
        buttonLayout.findViewById(R.id.dialog_neutral_button).setOnClickListener(this);
        buttonLayout.findViewById(R.id.dialog_positive_button).setOnClickListener(this);
        int visibleButtons = 0;

        // Option slots map to buttons in reverse: the third binds the negative button, the second
        // the neutral and the first the positive. Each bind returns whether its button is shown.
        TextView btnPositive = (TextView) findView(R.id.dialog_negative_button);
        visibleButtons += options.bindThirdView(btnPositive) ? 1 : 0;
        btnPositive = (TextView) findView(R.id.dialog_neutral_button);
        visibleButtons += options.bindSecondView(btnPositive) ? 1 : 0;
        btnPositive = (TextView) findView(R.id.dialog_positive_button);
        visibleButtons += options.bindFirstView(btnPositive) ? 1 : 0;
        // Spacers follow the shown-button count: one shows spacers 1 and 4, two shows all four,
        // three shows only 2 and 3, and with none the spacers keep their layout state.
        if (visibleButtons == 1) {
            buttonLayout.findViewById(R.id.empty_view_1).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_2).setVisibility(View.GONE);
            buttonLayout.findViewById(R.id.empty_view_3).setVisibility(View.GONE);
            buttonLayout.findViewById(R.id.empty_view_4).setVisibility(View.VISIBLE);
        } else if (visibleButtons == 2) {
            buttonLayout.findViewById(R.id.empty_view_1).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_2).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_3).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_4).setVisibility(View.VISIBLE);
        } else if (visibleButtons == 3) {
            buttonLayout.findViewById(R.id.empty_view_1).setVisibility(View.GONE);
            buttonLayout.findViewById(R.id.empty_view_2).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_3).setVisibility(View.VISIBLE);
            buttonLayout.findViewById(R.id.empty_view_4).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener does nothing for the three buttons besides dismissing.
        switch (v.getId()) {
            case R.id.dialog_positive_button:
            case R.id.dialog_neutral_button:
            case R.id.dialog_negative_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void releaseHandler() {
        // Unregisters with the ids the handler holds, then clears them.
        if (messageHandler != null)
            messageHandler.unregister();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The handler is released only for full-width options.
        if (options.isFullWidth()) {
            releaseHandler();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard now, then attaches a detector; on the first keyboard change it hides
        // the keyboard again if it appeared and detaches itself, so it acts once.
        if (options.isCancelable()) {
            final Activity activity = (Activity) options.getContext();
            ActivityHelper.hideSoftInput(activity);
            keyboardObserver = new KeyboardVisibilityDetector().attachToActivity(activity)
                    .setStateListener(new KeyboardVisibilityDetector.OnKeyboardStateListener() {
                        @Override
                        public void onKeyboardStateChanged(boolean show) {
                            if (show) {
                                ActivityHelper.hideSoftInput(activity);
                            }
                            // The field is read when the callback runs, by which time the builder
                            // chain has assigned it.
                            if (keyboardObserver != null) {
                                keyboardObserver.detach();
                            }
                        }
                    });
        }
        super.onDismiss(dialog);
    }

    @Override
    public boolean handleMessage(Message msg) {
        messageListener.onMessage(this, msg);
        // Returning false leaves the message unhandled, so the Handler's own handleMessage still
        // runs after the listener.
        return false;
    }

    static class MessageHandler extends Handler {
        int[] messageIds;

        /**
         * Removes this handler from MessageProxy for messageIds, then drops the ids.
         */
        public void unregister() {
            MessageProxy.unregister(messageIds, this);
            messageIds = null;
        }
    }

    /**
     * Bind listener when dialog view present instantiated
     */
    public interface OnDialogBindListener {
        void onBind(CustomDialog dialog, DialogItemContainer options);
    }

    public interface MessageListener {
        void onMessage(CustomDialog dialog, Message msg);
    }


    public interface OnDialogShownListener {
        void onDialogShown(CustomDialog dialog);
    }

}
