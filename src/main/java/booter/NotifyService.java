/*
 * Background service that listens for two broadcast actions through NotifyReceiver and starts
 * WorkerBooter's async init. onBind returns null, so it can be started but not bound; the receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package booter;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import booter.receiver.NotifyReceiver;

import cn.velmeria.lmkit.debug.AppLogger;

public class NotifyService extends Service {

    private NotifyReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLogger.d("NotifyService.onCreate()");
        registerActions();
        WorkerBooter.initAsync();
    }

    private void registerActions() {
        IntentFilter filters = new IntentFilter();
        // Only broadcasts with exactly these action strings reach NotifyReceiver.
        filters.addAction("ACTION_TIMING_ALARM");
        filters.addAction("ACTION_USER_ONLINE_CHANGED");
        receiver = new NotifyReceiver();
        registerReceiver(receiver, filters);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
