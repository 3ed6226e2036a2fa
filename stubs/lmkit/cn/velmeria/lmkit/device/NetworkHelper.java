// Stand-in for the maker's utility kit (cn.velmeria.lmkit): network state, asked of ConnectivityManager.
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** True when there is an active network that is connected. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /** True when there is an active network that is available (connected or connecting). */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    /** Shows a short notice when the network is unavailable; returns true in that case. */
    public static boolean showNetworkUnavailableIfNeed(Context context) {
        if (isAvailable(context)) {
            return false;
        }
        if (context != null) {
            Toast.makeText(context, "Network unavailable", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public static WifiManager.WifiLock acquireWifiLock(Context context, String tag) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, tag);
        lock.acquire();
        return lock;
    }

    public static void releaseWifiLock(WifiManager.WifiLock lock) {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }

    /** The host's first IPv4 address in dotted form, or "" when it doesn't resolve. */
    public static String host2ip(String host) {
        long ip = host2iplong(host);
        return ip == 0 ? "" : ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /** The host's first IPv4 address as a number in network order (a.b.c.d is a<<24 | b<<16 | c<<8 | d), or 0. */
    public static long host2iplong(String host) {
        if (host == null || host.isEmpty()) {
            return 0;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    long ip = 0;
                    for (byte b : address.getAddress()) {
                        ip = (ip << 8) | (b & 0xFF);
                    }
                    return ip;
                }
            }
        } catch (UnknownHostException | SecurityException e) {
            return 0;
        }
        return 0;
    }
}
