/*
 * Shows a countdown driven by a HandlerTimer that ticks every 1000 ms. Setting a new countdown
 * replaces any timer already running, and the timer is cancelled when the view is detached.
 */
package common.widget;

import android.support.v7.widget.AppCompatTextView;

import common.HandlerTimer;

/**
 * 倒计时TextView。
 * <p>
 * 设置倒计时时长countdown,单位秒
 * <p/>
 */
public class CountdownTextView extends AppCompatTextView {

    private HandlerTimer countdownTimer;

    public void setCountdown(final int seconds) {
        // Cancels the previous countdown so the old timer stops updating this text.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new HandlerTimer();
        countdownTimer.start(new HandlerTimer.TimerCallback() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds are truncated: with seconds 10 and a tick value of 3500, remain is
                // 10 - 3 = 7; a result of 0 clears the text instead of showing 0.
                long remain = seconds - millisUntilFinished / 1000;
                if (remain == 0) {
                    setText("");
                } else {
                    setText(String.valueOf(remain));
                }
            }
        }, 1000L, seconds);
    }

    /**
     * 获取剩余的时间
     */
    public long getRemain() {
        if (countdownTimer != null) {
            return countdownTimer.getRemainingTime();
        }
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    protected CountdownTextView() {
        super(null);
    }
}
