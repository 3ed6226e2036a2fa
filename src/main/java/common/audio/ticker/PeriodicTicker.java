/*
 * Calls onTick on the main thread at a fixed interval, 100 ms by default, by reposting message 1
 * to a main-looper Handler. start sends the first message at once, so the first tick comes
 * immediately; stop removes pending messages and ends the chain.
 */
package common.audio.ticker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 定期计时器。通过该计时器，可定期回调。
 * 在主线程中通过Handler循环发送消息实现。
 */
public class PeriodicTicker {

    private Handler handler;
    private int intervalMs;
    private TickListener listener;

    public PeriodicTicker(TickListener listener) {
        this(100, listener);
    }

    public PeriodicTicker(int intervalMs, TickListener listener) {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The next message is queued before onTick runs, so calling stop inside onTick
                    // removes it and ends the chain.
                    sendEmptyMessageDelayed(1, PeriodicTicker.this.intervalMs);

                    PeriodicTicker.this.listener.onTick();
                }
            }
        };
        this.intervalMs = intervalMs;
        this.listener = listener;
    }

    public void start() {
        // Each call starts another self-rescheduling chain; stop removes them all.
        handler.sendEmptyMessage(1);
    }

    public void stop() {
        handler.removeMessages(1);
    }

    public interface TickListener {
        /**
         * 一定时间的Tick。
         */
        void onTick();
    }
}
