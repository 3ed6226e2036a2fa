/*
 * Android service that keeps a floating view on screen while it runs. On creation it registers
 * itself as the FloatViewManager listener, registers a HomeWatcherReceiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and adds the float window. onDestroy undoes these steps:
 * it removes the window, clears the listener and unregisters the receiver.
 */
package common.floatview.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import common.floatview.FloatViewManager;
import common.floatview.FloatViewListener;
import common.floatview.FloatWindow;
import common.floatview.receiver.HomeWatcherReceiver;

public class FloatMonkService extends Service implements FloatViewListener {

    private HomeWatcherReceiver homeWatcher;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FloatViewManager.getInstance().setListener(this);
        homeWatcher = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, homeFilter);
        startFloatView();
    }

    private void startFloatView() {
        FloatWindow.addToWindow(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatWindow.removeFromWindow();
        FloatViewManager.getInstance().setListener(null);
        if (homeWatcher != null) {
            // The receiver registered in onCreate must be unregistered here, or the service would
            // leak it.
            unregisterReceiver(homeWatcher);
        }
    }


}
