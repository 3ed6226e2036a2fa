// Stand-in for the maker's utility kit (cn.velmeria.lmkit): lets one call through per interval.
package cn.velmeria.lmkit.function;

import android.os.SystemClock;

public class Interval {
    private final long intervalMs;
    private long lastPass = -1;

    public Interval(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /** True (and the interval starts anew) when the interval has passed since the last call that got through. */
    public synchronized boolean check() {
        long now = SystemClock.elapsedRealtime();
        if (lastPass >= 0 && now - lastPass < intervalMs) {
            return false;
        }
        lastPass = now;
        return true;
    }
}
