/*
 * Reports elapsed time on a background java.util.Timer thread. start records the wall-clock start
 * and schedules a task every interval milliseconds. That task computes the tick count and a
 * formatted seconds string and hands both to the listener, on the timer thread.
 */
package call.session;

import cn.velmeria.lmkit.utils.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description：计时器
 */
public class ElapsedTimer {

    private Timer timer;
    private TimerListener listener;
    private int elapsedTicks = 0;
    private long startTime = 0;
    /**
     * The tick period in milliseconds, defaulting to 100. It must be positive, because
     * Timer.schedule rejects a period of zero or less.
     */
    private int interval = 100;

    public interface TimerListener {

        void onTick(String elapsedTime, int ticks);

    }

    public ElapsedTimer() {

    }

    public ElapsedTimer(int interval) {
        this.interval = interval;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Without a listener, the tick is skipped entirely and elapsedTicks is not
                // updated.
                if (listener != null) {
                    // Ticks are derived from wall time rather than counted, so late runs do not
                    // drift. At 100 ms, 12345 ms gives 123 ticks, and 123 ticks of 100 ms give 12 s.
                    elapsedTicks = (int) ((System.currentTimeMillis() - startTime) / interval);
                    listener.onTick(DateUtil.formatElapsedTime((int) (elapsedTicks * (long) interval / 1000)), elapsedTicks);
                }
            }

        }, 0, interval);
    }

    /**
     * Clearing the field makes repeated stop calls harmless.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only the counters are cleared. start always reads a fresh start time, so it alone decides
     * the next count.
     */
    public void reset() {
        elapsedTicks = 0;
        startTime = 0;
    }
}
