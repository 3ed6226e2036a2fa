/*
 * Text view that counts down the seconds remaining from a start time and a limit, formatted
 * through a string resource. startCountdown works out the remaining seconds, shows them at once,
 * then runs a java.util.Timer that ticks once per second, aligned to whole seconds after the
 * start. Each tick posts the new value to the UI thread. The timer stops itself at zero,
 * stopCountdown cancels it early, and each restart cancels the previous timer first.
 */
package chatroom.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torvedor.music.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间限制文本
 */

public class TimeLimitTextView extends AppCompatTextView {

    private int remainingSeconds;

    /**
     * Total limit in seconds: 180 unless set through setTimeLimitAndStart.
     */
    private int timeLimit = 180;
    private Timer countdownTimer;

    public TimeLimitTextView(Context context) {
        super(context);
    }

    public TimeLimitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 格式化时间分钟显示
     *
     * @param remainingSeconds 剩余时间:秒
     * @return 格式化后的文本
     */
    private String formatTimeText(int remainingSeconds) {
        return getContext().getString(R.string.chat_room_set_time_limit_unit, remainingSeconds);
    }

    /**
     * 设置时间限制并开启倒计时
     *
     * @param startTime 开始时间
     * @param limit     时间总限制,单位:s
     */
    public void setTimeLimitAndStart(long startTime, int limit) {
        timeLimit = limit;
        startCountdown(startTime);
    }

    /**
     * 开启倒计时
     */
    public void startCountdown(long startTime) {
        long curr = System.currentTimeMillis();
        // A non-positive start time means the countdown starts now.
        if (startTime <= 0) {
            startTime = curr;
        }

        ///计算剩余显示
        int useTime = (int)((curr - startTime) / 1000.0f);
        remainingSeconds = timeLimit - useTime;

        // The earlier timer is cancelled so two timers cannot decrement the same counter.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        setText(formatTimeText(remainingSeconds));

        countdownTimer = new Timer();
        TimerTask syncTimeTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so text updates are posted to the view's handler.
                // The handler is null while detached; those ticks still count down but are not shown.
                if (countdownTimer != null) {
                    remainingSeconds--;
                    android.os.Handler handler = getHandler();
                    if (handler != null) {
                        handler.post(updateTextRunnable);
                    }
                }

                // Checked on the timer thread. Cancelling from inside its own task is allowed and
                // ends further ticks.
                if (remainingSeconds <= 0) {
                    stopCountdown();
                }

            }
        };
        // The first tick is scheduled at the next whole second after the start. In the 2.4 s
        // example that is start + 3 s, 0.6 s from now, then every second after.
        useTime++;
        countdownTimer.schedule(syncTimeTask, new Date(startTime + (useTime * 1000)), 1000);
    }

    /**
     * 停止计时器
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Reads remainingSeconds on the UI thread when the posted update runs, so it shows the latest
     * value.
     */
    private Runnable updateTextRunnable = new Runnable() {
        public void run() {
            setText(formatTimeText(remainingSeconds));
        }

    };

}
