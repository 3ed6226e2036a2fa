/*
 * Shows a time in seconds, formatted as minutes and seconds. Once started, it counts down by one
 * each second until the count passes 0, then resets the display to the maximum. A java.util.Timer
 * fires on its own thread and posts updateRunnable to the view's handler, which decrements the
 * count and updates the text on the UI thread. stopTimer cancels the timer, drops pending posts
 * and shows the maximum again.
 */
package common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class DurationTextView extends AppCompatTextView {

    private int maxDuration;
    private int currentDuration;

    private Timer timer;
    private TimerTask timerTask;
    public DurationTextView(Context context) {
        super(context);
    }

    public DurationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DurationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Timer getTimer() {
        return timer;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
        setText(formatDuration(currentDuration));
    }

    public void startTimer() {
        // An existing timer is reused; only its task is replaced.
        if (timer == null) {
            timer = new Timer();
        }
        // Runs every 1000 ms on the Timer thread and posts the update to the view's handler so the
        // text changes on the UI thread. Nothing is posted while the view is detached; the count
        // still drops then, and the timer ends once it is past 0.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (DurationTextView.this.getHandler() != null && timer != null) {
                    DurationTextView.this.getHandler().post(updateRunnable);
                } else if (timer != null && --currentDuration < 0) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
        // The first tick comes after 1000 ms, then one every 1000 ms.
        timer.schedule(timerTask, 1000, 1000);
    }

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each posted run counts one second; when the count drops below 0 the text briefly
            // gets 0" and stopTimer then replaces it with the maximum.
            currentDuration--;
            if (currentDuration < 0) {
                setText(formatDuration(0));
                stopTimer();
            } else {
                setText(formatDuration(currentDuration));
            }
        }
    };

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getHandler() != null) {
            getHandler().removeCallbacks(updateRunnable);
        }
        setText(formatDuration(maxDuration));
    }

    public static String formatDuration(int duration) {
        String strDuration = "0'";
        if (duration < 0) {
            return strDuration;
        }
        // E.g. 125 gives minute 2 and second 5, shown as 2'05"; 45 shows 45"; negative input
        // returns 0'.
        int second = duration % 60;
        int minute = duration / 60;
        if (minute > 0) {
            strDuration = minute + "'" + (second < 10 ? "0" + second : second) + "\"";
        } else {
            strDuration = second + "\"";
        }
        return strDuration;
    }
}
