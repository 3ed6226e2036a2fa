/*
 * Shows the elapsed recording time and a cancel hint in a full-width popup at the top of a window.
 * The caller drives it by calling updateDuration with whole seconds and by switching between the
 * two tip states as the finger moves. show() replaces any earlier popup, and reset() returns it to
 * 00:00 with the move-to-cancel hint.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvedor.music.R;

import java.text.DecimalFormat;

public class RecordingDurationView {
    private View rootView;
    private PopupWindow popup;
    /**
     * Two cancel labels are swapped by visibility; INVISIBLE keeps the hidden one's space, so
     * switching does not shift the layout.
     */
    private TextView cancelRedText, cancelText, durationText, tipText;

    public RecordingDurationView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_recording_view, null);
        cancelRedText = (TextView) rootView.findViewById(R.id.recording_view_cancel_red);
        cancelText = (TextView) rootView.findViewById(R.id.recording_view_cancel);
        durationText = (TextView) rootView.findViewById(R.id.recording_view_duration);
        tipText = (TextView) rootView.findViewById(R.id.recording_view_text);
    }

    /**
     * Returns the view to its starting state of 00:00 with the move-to-cancel hint.
     */
    public void reset() {
        updateDuration(0);
        showMoveCancelTip();
    }

    /**
     * Splits the seconds into minutes and seconds, each padded to two digits; for example, 75
     * becomes "01:15".
     */
    public void updateDuration(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds % 60;
        DecimalFormat df = new DecimalFormat("00");
        durationText.setText(df.format(minutes) + ":" + df.format(seconds));
    }

    public void showMoveCancelTip() {
        tipText.setText(R.string.message_record_tip_move_cancel);
        cancelRedText.setVisibility(View.INVISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(rootView.getResources().getColor(R.color.half_transparent));
    }

    /**
     * Sets the red background and the red cancel label as the counterpart of showMoveCancelTip.
     */
    public void showCancelTip() {
        tipText.setText(R.string.message_record_tip_cancel);
        cancelText.setVisibility(View.INVISIBLE);
        cancelRedText.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(rootView.getResources().getColor(R.color.red_half_transparent));
    }

    public void show(int contentHeight, View view) {
        // The root view is reused, so any earlier popup is dismissed before the new one wraps it.
        dismiss();
        popup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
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
}
