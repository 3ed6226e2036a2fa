/*
 * Shows a recording hint in a full-width popup at the top of a window: an animated send icon with
 * a tip, or a cancel icon. updateTip shows the duration limit when one is set and the
 * move-to-cancel hint otherwise, then shows the send icon and starts its looping animation.
 * showCancelTip swaps in the cancel icon and text. Call setLimitSeconds before reset or updateTip
 * so the limit text uses the current value.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import com.torvedor.music.R;

public class RecordingLimitView {
    private View rootView;
    private PopupWindow popup;
    private ImageView sendIcon, cancelIcon;
    private AnimationDrawable sendAnimation;
    private TextView tipText;
    /**
     * A value of zero or less means no limit; updateTip then shows the plain move-to-cancel tip.
     */
    private int limitSeconds;

    public void setLimitSeconds(int limitSeconds) {
        this.limitSeconds = limitSeconds;
    }

    public void onTick(int seconds) {

    }

    public RecordingLimitView(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_recording_view2, null);
        View contentView = rootView.findViewById(R.id.recording_view_lay);
        sendIcon = (ImageView) rootView.findViewById(R.id.recording_view_tip_send);
        cancelIcon = (ImageView) rootView.findViewById(R.id.recording_view_tip_cancel);
        tipText = (TextView) rootView.findViewById(R.id.recording_view_text);
        // The content area gets a rounded background with 4 dp corners, built in code rather than
        // taken from the layout.
        contentView.setBackground(ShapeDrawableUtils.getRoundCornerDrawable(context.getResources().getColor(R.color.half_transparent), ViewHelper.dp2px(context, 4f)));
    }

    /**
     * Stops the send animation first, and updateTip then restarts it, so each reset starts a fresh
     * cycle.
     */
    public void reset() {
        stopSendAnimation();
        onTick(0);
        updateTip();
    }

    public void updateTip() {
        // With a limit of 60, for example, the value "60" is passed as a string into the limit
        // message format.
        if (limitSeconds > 0) {
            String text = String.format(tipText.getResources()
                    .getString(R.string.message_record_tip_limit), String.valueOf(limitSeconds));
            tipText.setText(text);
            Drawable drawable = createTipBackground();
            tipText.setBackground(drawable);
        } else {
            tipText.setText(R.string.message_record_tip_move_cancel);
            // Clears the highlight that the limit or cancel state may have set.
            tipText.setBackground(null);
        }
        sendIcon.setVisibility(View.VISIBLE);
        cancelIcon.setVisibility(View.GONE);
        startSendAnimation();
    }

    /**
     * Hides the send icon but leaves its animation running, so updateTip can show it again without
     * restarting the loop.
     */
    public void showCancelTip() {
        tipText.setText(R.string.message_record_tip_cancel);
        sendIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.VISIBLE);
        Drawable drawable = createTipBackground();
        tipText.setBackground(drawable);
    }

    private Drawable createTipBackground() {
        return ShapeDrawableUtils.getRoundCornerDrawable(Color.parseColor("#99fc6577"), ViewHelper.dp2px(tipText.getContext(), 4f));
    }

    public void show(int contextHeight, View view) {
        // The root view is reused, so any earlier popup is dismissed before the new one wraps it.
        dismiss();
        popup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, contextHeight);
        popup.setOutsideTouchable(false);
        popup.showAtLocation(view, Gravity.TOP, 0, getTopOffset(view));
        popup.update();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public int getTopOffset(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    private void startSendAnimation() {
        // Built on first use and attached to sendIcon once; three frames of 400 ms each loop for a
        // 1200 ms cycle.
        if (sendAnimation == null) {
            sendAnimation = new AnimationDrawable();
            sendAnimation.addFrame(sendIcon.getResources().getDrawable(R.drawable.icon_input_n_voice_send_ani_1), 400);
            sendAnimation.addFrame(sendIcon.getResources().getDrawable(R.drawable.icon_input_n_voice_send_ani_2), 400);
            sendAnimation.addFrame(sendIcon.getResources().getDrawable(R.drawable.icon_input_n_voice_send_ani_3), 400);
            sendAnimation.setOneShot(false);
            sendIcon.setImageDrawable(sendAnimation);
        }
        // Guarded so repeated updateTip calls do not restart a loop that is already running.
        if (!sendAnimation.isRunning()) {
            sendAnimation.start();
        }
    }

    private void stopSendAnimation() {
        if (sendAnimation != null && sendAnimation.isRunning()) {
            sendAnimation.stop();
        }
    }
}
