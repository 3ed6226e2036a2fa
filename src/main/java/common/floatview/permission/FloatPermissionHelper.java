/*
 * Reports overlay permission through one shared instance. Below API 23 it is always true; from API
 * 23 it asks Settings.canDrawOverlays for the given context.
 */
package common.floatview.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps.
 */
public class FloatPermissionHelper {
    private static final FloatPermissionHelper instance = new FloatPermissionHelper();

    public static FloatPermissionHelper getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
