package booter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import booter.ActivityTracker;
import booter.AlarmScheduler;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * Takes the heartbeat alarm (ACTION_TIMING_ALARM) to AlarmScheduler, and on
 * ACTION_USER_ONLINE_CHANGED mirrors the master's online state into ActivityTracker.
 */
public class NotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_TIMING_ALARM".equals(action)) {
            AlarmScheduler.onAlarmReceived(context, intent);
        } else if ("ACTION_USER_ONLINE_CHANGED".equals(action)) {
            ActivityTracker.setUserOnline(MasterManager.isUserOnline());
        }
    }
}
