package common.floatview.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.floatview.FloatViewManager;

/**
 * Closes the floating window when the user presses home or opens the recent apps (the
 * system-dialogs broadcast with reason "homekey" or "recentapps").
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()))
            return;
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason))
            FloatViewManager.getInstance().hideFloatView(context);
    }
}
