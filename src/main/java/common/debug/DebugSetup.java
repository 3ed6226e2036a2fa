package common.debug;

import android.os.StrictMode;

import cn.velmeria.lmkit.debug.DebugConfig;

/**
 * Debug-build setup at process start: with debug mode on, main-thread disk and network access is
 * logged.
 */
public final class DebugSetup {

    private DebugSetup() {
    }

    public static void init() {
        if (!DebugConfig.isEnabled())
            return;
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    }
}
