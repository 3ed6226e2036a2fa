package common.devtools;

import android.app.Application;
import android.os.StrictMode;

/**
 * Developer tools of the debug build, installed on the worker process: leaked closeables and
 * activities are logged.
 */
public final class DevToolsInstaller {

    private DevToolsInstaller() {
    }

    public static void install(Application application) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedClosableObjects()
                .detectActivityLeaks()
                .penaltyLog()
                .build());
    }
}
