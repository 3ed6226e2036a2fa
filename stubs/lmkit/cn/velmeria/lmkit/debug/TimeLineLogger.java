// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the switch of the time-line logger (only init is called).
package cn.velmeria.lmkit.debug;

public final class TimeLineLogger {
    private static volatile boolean enabled;

    private TimeLineLogger() {
    }

    public static void init(boolean enable) {
        enabled = enable;
    }
}
