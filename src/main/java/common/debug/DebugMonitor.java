/*
 * Drives a self-rescheduling main-thread tick. start posts it once, each run sends one memory
 * reading and reposts itself a second later, and stop clears the flag and removes any pending
 * post. The static running flag both blocks a double start and ends the loop. Each reading is
 * gated again by the debug and setting checks, so turning the setting off silences output while
 * the tick keeps running.
 */
package common.debug;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.DebugConfig;

import common.settings.AppSettings;

/**
 * Memory overlay of the debug build: while a screen is resumed, posts the memory use as message
 * 40000005 once a second, when debug mode and the memory monitor setting are both on.
 */
public final class DebugMonitor {
    private static final long INTERVAL = 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean running;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checked first so that a tick already dequeued when stop runs does not repost itself.
            if (!running)
                return;
            updateMemoryInfo();
            handler.postDelayed(this, INTERVAL);
        }
    };

    private DebugMonitor() {
    }

    public static void start() {
        if (running || !isEnabled())
            return;
        running = true;
        handler.post(tick);
    }

    public static void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public static void updateMemoryInfo() {
        if (!isEnabled())
            return;
        Runtime runtime = Runtime.getRuntime();
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        long maxKb = runtime.maxMemory() / 1024;
        long nativeKb = Debug.getNativeHeapAllocatedSize() / 1024;
        MessageProxy.sendMessage(40000005, "java " + usedKb + "/" + maxKb + " KB, native " + nativeKb + " KB");
    }

    private static boolean isEnabled() {
        return DebugConfig.isEnabled() && AppSettings.isEnableMemoryMonitor();
    }
}
