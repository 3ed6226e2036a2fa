// Stand-in for the maker's utility kit (cn.velmeria.lmkit): whether Http's last call failed for the network.
package cn.velmeria.lmkit.network.http;

public final class NetworkStat {
    private static volatile boolean networkErr;

    private NetworkStat() {
    }

    /** True when the last HTTP call could not reach its server. */
    public static boolean isNetworkErr() {
        return networkErr;
    }

    static void setNetworkErr(boolean err) {
        networkErr = err;
    }
}
