/*
 * reportNetworkError settles the state at once when the device is offline or the error was not a
 * network one. Otherwise it fetches the server status on the HTTP thread and picks UNREACHABLE,
 * SERVER_NOTICE or FAILED from the result. setState writes state and notice together and posts the
 * message only when one of them changed.
 */
package booter.network;

import api.net.CommonWebApi;

import booter.model.ServerStatus;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

/**
 * Decides the connection state from the device's network and, after a reported error, from the
 * server's status report. Each change is announced as message 40000026.
 */
public class NetworkStateManager {
    private static volatile NetworkState sState = NetworkState.NORMAL;
    private static volatile ServerStatus sServerNotice;

    public static NetworkState getState() {
        return sState;
    }

    /**
     * The server's report while the state is SERVER_NOTICE, else null.
     */
    public static ServerStatus getServerNotice() {
        // The state is checked as well as the notice because setState writes the two fields one
        // after the other without a lock.
        return sState == NetworkState.SERVER_NOTICE ? sServerNotice : null;
    }

    public static void reportNetworkError(boolean isNetworkError) {
        // Refreshing first means an error right after the network drops is reported as OFFLINE
        // rather than sent on to a server check.
        NetworkInfo.refresh();
        if (NetworkInfo.getNetType() == NetworkInfo.TYPE_NONE) {
            setState(NetworkState.OFFLINE, null);
        } else if (!isNetworkError) {
            setState(NetworkState.NORMAL, null);
        } else {
            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    ServerStatus status = CommonWebApi.fetchServerStatus();
                    if (status == null) {
                        setState(NetworkState.UNREACHABLE, null);
                    } else if (status.getServerState() != 0) {
                        setState(NetworkState.SERVER_NOTICE, status);
                    } else {
                        setState(NetworkState.FAILED, null);
                    }
                }
            });
        }
    }

    private static void setState(NetworkState state, ServerStatus notice) {
        // Notices are compared by reference, so a new ServerStatus object announces again even
        // when its content is the same.
        boolean changed = sState != state || sServerNotice != notice;
        sServerNotice = notice;
        sState = state;
        if (changed) {
            MessageProxy.sendEmptyMessage(40000026);
        }
    }
}
