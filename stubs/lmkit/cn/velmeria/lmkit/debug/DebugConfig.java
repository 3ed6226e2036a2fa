// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the debug switch of the app.
package cn.velmeria.lmkit.debug;

public final class DebugConfig {
    private static volatile boolean enabled;

    private DebugConfig() {
    }

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
