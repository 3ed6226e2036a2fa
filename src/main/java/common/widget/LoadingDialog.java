/*
 * Shows a loading dialog with a looping frame animation and a message. The Builder inflates the
 * layout into a new dialog with a transparent window that does not dim the screen, keeps
 * references to the message and animation views, and hands itself to the dialog. show() applies
 * the cancel flags, sets the text and starts the animation before the window appears, and skips
 * showing when the owning activity is finishing.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

public class LoadingDialog extends BaseDialog {


    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * When this is null, show() only shows the window, with no text and no animation.
     */
    private Builder params;

    public void setParams(Builder params) {
        this.params = params;
    }

    @Override
    public void show() {
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            // activity 已经 finish 调用 show 将抛出异常 阻止这种情况
            return;
        }
        if (params != null) {
            setCancelable(params.cancelable);
            setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            // Relies on build() having bound the views. Each show() restarts the animation.
            params.startAnimation();
        }
        // Any exception from showing the window, such as an invalid window token, is printed and
        // swallowed, so the caller gets no error.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view references live in the Builder. Building a second dialog from the same Builder
     * rebinds them to the newer layout, and both dialogs would then set text and animate that
     * newer layout.
     */
    public static class Builder {

        private CharSequence message;

        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        private TextView tipsView;

        private ImageView animView;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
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

        private void bindViews(View layout) {
            tipsView = layout.findViewById(R.id.fly_tips);
            animView = layout.findViewById(R.id.anim_imageview);
        }


        /**
         * The image in the layout must hold an AnimationDrawable, or the cast throws.
         * setOneShot(false) makes the frames loop until the dialog is gone.
         */
        public void startAnimation() {
            tipsView.setText(message);
            AnimationDrawable drawable = (AnimationDrawable) animView.getDrawable();
            drawable.setOneShot(false);
            drawable.start();
        }

        public LoadingDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LoadingDialog dialog = new LoadingDialog(context, R.style.enter_room_loading_dialog);
            View layout = inflater.inflate(R.layout.view_fly_anim_dialog, null);
            // The layout was inflated without a root, so it is given WRAP_CONTENT in both
            // directions here.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Clearing the dim flag leaves the screen behind undimmed, and the transparent
            // background means only the layout itself is visible.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bindViews(layout);
            dialog.setParams(this);
            return dialog;
        }
    }
}
