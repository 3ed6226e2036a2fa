package cn.velmeria.common.torvedor.utils;

/**
 * Sends string-action requests to the native client through the delegate that the worker sets
 * at boot. Before one is set, requests answer "".
 */
public class PpcpRequestProxy {

    public interface RequestDelegate {
        String request(String action, String body);
    }

    private static volatile RequestDelegate sDelegate;

    public static void setDelegate(RequestDelegate delegate) {
        sDelegate = delegate;
    }

    public static String request(String action, String body) {
        RequestDelegate delegate = sDelegate;
        return delegate == null ? "" : delegate.request(action, body);
    }
}
