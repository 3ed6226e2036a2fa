/*
 * Message dialog whose title, message and four optional buttons are filled from a
 * MessageDialogBuilder each time show runs, not when the dialog is built. A static flag shared by
 * every instance lets only one of them reach the real show at a time: show clears the flag, and
 * dismiss or cancel set it again. The builder's create passes its style value as the layout
 * resource, so the layout must provide the view ids looked up in bindViews.
 */
package common.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvedor.music.R;

public class MessageDialog extends BaseDialog{

    /**
     * Shared by all MessageDialog instances. It is true when no instance has passed through show
     * since the last dismiss or cancel.
     */
    private static boolean canShow=true;

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Button closeButton;
    private Button pauseButton;

    private MessageDialogBuilder builder;

    public MessageDialog(Context context, int layoutId, int theme) {
        super(context, theme);
        // The layout must be set before bindViews, because findViewById searches the content view.
        // Any id missing from the layout leaves that field null, and show then skips it.
        setContentView(layoutId);
        bindViews();
    }

    private void bindViews() {
        // Taps outside never close the dialog; whether the back key does is set from the builder
        // in show.
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positiveButton);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        closeButton = (Button) findViewById(R.id.closeButton);
        pauseButton = (Button) findViewById(R.id.pauseButton);
    }

    @Override
    public void show() {

        // Without a builder the views keep what the layout gives them. Each text or listener is
        // applied only when both the view and the builder value are non-null, so an unset value
        // leaves the layout's text in place.
        if (builder != null) {
            if (titleView != null && builder.title != null) {
                titleView.setText(builder.title);
            }
            if (messageView != null && builder.message != null) {
                messageView.setText(builder.message);
            }


            if (positiveButton != null && builder.positiveText != null) {
                positiveButton.setText(builder.positiveText);
            }
            if (negativeButton != null && builder.negativeText != null) {
                negativeButton.setText(builder.negativeText);
            }
            if (positiveButton != null && builder.positiveListener != null) {
                positiveButton.setOnClickListener(builder.positiveListener);
            }
            if (negativeButton != null && builder.negativeListener != null) {
                negativeButton.setOnClickListener(builder.negativeListener);
            }

/**暂停button */
            if (pauseButton != null && builder.pauseText != null) {
                pauseButton.setText(builder.pauseText);
            }
            if (pauseButton != null && builder.pauseListener != null) {
                pauseButton.setOnClickListener(builder.pauseListener);
            }
/**关闭button */
            if (closeButton != null && builder.closeText != null) {
                closeButton.setText(builder.closeText);
            }
            if (closeButton != null && builder.closeListener != null) {
                closeButton.setOnClickListener(builder.closeListener);
            }

            // The builder's flag defaults to false, so a dialog whose builder never called
            // setCancelable cannot be cancelled with the back key.
            setCancelable(builder.cancelable);
        }
        // Example with two dialogs A and B: A.show clears the flag and A appears. B.show then
        // finds the flag false and dismisses B, which sets the flag true again.
        if(canShow){
            canShow=false;
            super.show();
        }else{
            dismiss();
        }
    }


    @Override
    public void cancel() {
        canShow=true;
        super.cancel();
    }

    @Override
    public void dismiss() {
        canShow=true;
        // The flag is reset even when there is no window, so a later show on any instance is
        // allowed.
        if(getWindow() == null){
            return;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The builder is kept by reference, so values changed on it after create still reach the views
     * at the next show.
     */
    public void setBuilder(MessageDialogBuilder builder) {
        this.builder = builder;
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private int style;
        private String pauseText;
        private String closeText;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener pauseListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private boolean cancelable;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }
        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }
        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
        public MessageDialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }
        public MessageDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }
        public MessageDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }


        public MessageDialogBuilder setCloseButton(String firstText, View.OnClickListener firstListener) {
            this.closeText= firstText;
            this.closeListener= firstListener;
            return this;
        }


        public MessageDialogBuilder setPauseButton(String secondText, View.OnClickListener secondListener) {
        this.pauseText= secondText;
        this.pauseListener= secondListener;
        return this;
        }



        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        /**
         * The style value set on the builder is passed as the layout id, and the theme comes from
         * this argument.
         */
        public MessageDialog create(int themeResId) {
            MessageDialog dialog = new MessageDialog(context, style,themeResId);
            dialog.setBuilder(this);
            return dialog;
        }


    }



}
