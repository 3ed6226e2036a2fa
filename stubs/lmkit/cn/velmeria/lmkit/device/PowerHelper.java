// Stand-in for the maker's utility kit (cn.velmeria.lmkit): wake locks, taken from PowerManager.
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.os.PowerManager;

public final class PowerHelper {
    private PowerHelper() {
    }

    /** Keeps the screen on (dimmed at least) until screenOff is called. */
    @SuppressWarnings("deprecation")
    public static PowerManager.WakeLock screenOn(Context context, String tag) {
        return acquire(context, PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, tag);
    }

    public static void screenOff(PowerManager.WakeLock wakeLock) {
        releaseWakeLock(wakeLock);
    }

    /** Keeps the CPU running with the screen off. */
    public static PowerManager.WakeLock acquirePartialWakeLock(Context context, String tag) {
        return acquire(context, PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private static PowerManager.WakeLock acquire(Context context, int flags, String tag) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        PowerManager.WakeLock lock = pm.newWakeLock(flags, tag);
        lock.setReferenceCounted(false);
        lock.acquire();
        return lock;
    }
}
