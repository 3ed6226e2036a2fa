/*
 * Caches one network type in a volatile static. refresh recomputes it from the
 * ConnectivityManager, and getNetType and getNetworkType both read it. init fills the cache and,
 * on its first call, registers a system connectivity receiver that re-reads the cache on each
 * change.
 */
package booter.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import cn.velmeria.common.torvedor.utils.AppUtils;

/**
 * The device's current network type: 0 none, 1 Wi-Fi (or any other non-mobile network), 2
 * mobile. Once init has run, a change of connectivity is announced in the app as the local
 * broadcast ACTION_NET_CONNECTED or ACTION_NET_DISCONNECTED.
 */
public class NetworkInfo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    private static volatile int sNetType = TYPE_NONE;
    private static BroadcastReceiver sReceiver;

    /**
     * The method is synchronized, and that together with the null check makes repeated init calls
     * register at most one receiver. Later calls only refresh.
     */
    public static synchronized void init() {
        refresh();
        if (sReceiver == null) {
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int oldType = sNetType;
                    refresh();
                    // Only a crossing between no network and some network is broadcast. Wi-Fi to
                    // mobile (1 to 2) updates the cache but sends nothing, while mobile to none (2
                    // to 0) sends ACTION_NET_DISCONNECTED.
                    if ((oldType == TYPE_NONE) != (sNetType == TYPE_NONE)) {
                        String action = sNetType == TYPE_NONE ? "ACTION_NET_DISCONNECTED" : "ACTION_NET_CONNECTED";
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
                    }
                }
            };
            AppUtils.getContext().registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void refresh() {
        int type = TYPE_NONE;
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both leave the type at none. A network that
        // exists but is not yet connected also counts as none.
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            type = info.getType() == ConnectivityManager.TYPE_MOBILE ? TYPE_MOBILE : TYPE_WIFI;
        }
        sNetType = type;
    }

    public static int getNetType() {
        return sNetType;
    }

    /**
     * Returns the same value as getNetType. Neither method refreshes the cache before reading it.
     */
    public static int getNetworkType() {
        return sNetType;
    }
}
