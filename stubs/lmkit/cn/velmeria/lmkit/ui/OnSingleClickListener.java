// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a click listener that lets one click through per interval.
package cn.velmeria.lmkit.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL_MS = 500;

    private final long intervalMs;
    private long lastClickTime;

    public OnSingleClickListener() {
        this(DEFAULT_INTERVAL_MS);
    }

    public OnSingleClickListener(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);

    /** Lets the given listener hear one click per interval. */
    public static OnSingleClickListener wrap(long intervalMs, final View.OnClickListener listener) {
        return new OnSingleClickListener(intervalMs) {
            @Override
            public void onSingleClick(View v) {
                listener.onClick(v);
            }
        };
    }
}
