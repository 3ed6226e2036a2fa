/*
 * Counts a fixed number of periodic ticks on the main looper and reports the elapsed time to a
 * callback. start validates its input, may post an immediate tick, and schedules the first
 * message. handleMessage adds the real uptime since the last tick to elapsed, reschedules with the
 * next time clamped to endTime, and reports elapsed until it reaches total; then it delivers a
 * last tick and schedules nothing more. cancel sets a flag that both tick paths check.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import cn.velmeria.lmkit.debug.AppLogger;

public class HandlerTimer {
    private boolean started = false;
    private boolean cancelled = false;
    private boolean paused;

    private long period;
    private long total;
    private long elapsed;
    private long lastTickTime;
    private long endTime;

    private TimerCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (cancelled) {
                return true;
            }
            if (callback == null) {
                return true;
            }

            long now = SystemClock.uptimeMillis();
            // Elapsed adds measured uptime, not the nominal period, so a late message still moves
            // the timer forward by its real delay.
            long duration = now - lastTickTime;
            elapsed = elapsed + duration;

            // This is the last tick: nothing is scheduled after it, so the timer ends here.
            if (elapsed >= total) {
                callback.onTick(elapsed);
            } else {
                // Never schedule past the end time
                long preferTickTime = now + period;
                // Example: with period 1000, endTime 5200 and now 4700, the next tick comes at
                // 5200 instead of 5700.
                long nextTickTime = Math.min(endTime, preferTickTime);
                handler.sendEmptyMessageAtTime(newMessageId(), nextTickTime);
                lastTickTime = now;

                if (!paused) {
                    callback.onTick(elapsed);
                }
            }
            return true;
        }
    });

    public synchronized void start(TimerCallback callback, long period, int count) {
        start(callback, 0L, period, count);
    }

    /**
     * A timer instance can be started only once, and count and period must both be positive.
     */
    public synchronized void start(TimerCallback callback, long initialDelay, long period, int count) {
        ensureNotStarted();

        if (count <= 0) {
            throw new IllegalArgumentException("count must be larger than 0");
        }
        if (period <= 0) {
            throw new IllegalArgumentException("period must be larger than 0");
        }
        final long now = SystemClock.uptimeMillis();
        // Without a delay the first tick is delivered right away and counts as one of the ticks
        if (initialDelay == 0) {
            --count;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onTick(0L);
                    }
                }
            });
        }
        this.period = period;
        // With no delay and a count of 1, the posted tick is the only one, so no message is
        // scheduled.
        if (initialDelay != 0 || count > 0) {
            handler.sendEmptyMessageAtTime(1, now + (initialDelay == 0 ? period : initialDelay));
        }
        lastTickTime = now;
        // Example: delay 0, period 1000 and count 3 reduce count to 2, so total is 2000 after the
        // immediate tick.
        total = initialDelay + period * count;
        endTime = now + total;
        paused = false;
        this.callback = callback;
        started = true;
    }

    public synchronized void cancel() {
        cancelled = true;
        callback = null;
        handler.removeMessages(1);
    }

    public long getRemainingTime() {
        AppLogger.d("HandlerTimer", "total: " + total + " elapsed: " + elapsed);
        // This can go negative when the last tick arrives late.
        return total - elapsed;
    }

    private void ensureNotStarted() {
        if (started) {
            throw new IllegalStateException("Timer started, start another new Timer");
        }
    }

    private int newMessageId() {
        return hashCode() + 1;
    }

    public interface TimerCallback {
        void onTick(long remains);
    }

}
