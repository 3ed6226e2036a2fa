/*
 * Watches the system PROVIDERS_CHANGED broadcast and, after each change, tells a
 * LocationSwitchListener whether GPS or network location is enabled. The constructor registers the
 * receiver at once, so the watcher is active as soon as it is built. stop unregisters the receiver
 * and drops the context, after which another stop does nothing.
 */
package common.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * <p>
 * Description: 监听系统定位开关(GPS)变化
 * </p>
 */
public class ProviderWatcher {
    private Context context;
    private ProviderChangeReceiver receiver;
    private LocationSwitchListener listener;
    /**
     * Compared with String.matches, so it is treated as a regular expression in which each dot
     * matches any character.
     */
    private String action = "android.location.PROVIDERS_CHANGED";


    /**
     * 监听定位开关，变更通知
     */
    public ProviderWatcher(Context context, LocationSwitchListener listener) {
        this.context = context;
        this.listener = listener;
        registerProviderReceiver();
    }

    class ProviderChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the combined GPS-or-network state, not which provider changed.
            if (intent.getAction().matches(action) && listener != null) {
                listener.onSwitchChanged(isGpsEnabled(context));
            }
        }
    }

    private void registerProviderReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        receiver = new ProviderChangeReceiver();
        context.registerReceiver(receiver, filter);
    }

    public void stop() {
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the context makes later stop calls do nothing; the listener stays set.
            context = null;
        }
    }

    /**
     * 判断GPS或网络定位是否开启
     *
     * @param context 上下文
     * @return true 表示开启
     */
    public boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either provider is on; e.g. network location on with GPS off still gives true.
        return isGPSProvider || isNetWorkProvider;
    }
}
