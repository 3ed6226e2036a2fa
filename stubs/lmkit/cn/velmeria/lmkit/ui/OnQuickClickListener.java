// Stand-in for the maker's utility kit (cn.velmeria.lmkit): fires after a number of clicks, each close to the last.
package cn.velmeria.lmkit.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class OnQuickClickListener implements View.OnClickListener {
    private final long intervalMs;
    private final int count;
    private long lastClickTime;
    private int clicks;

    public OnQuickClickListener(long intervalMs, int count) {
        this.intervalMs = intervalMs;
        this.count = count;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        clicks = lastClickTime != 0 && now - lastClickTime <= intervalMs ? clicks + 1 : 1;
        lastClickTime = now;
        if (clicks >= count) {
            clicks = 0;
            lastClickTime = 0;
            onQuickClick(v);
        }
    }

    public abstract void onQuickClick(View v);
}
