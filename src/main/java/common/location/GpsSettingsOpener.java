/*
 * Opens the system location settings screen from any context; if starting it throws, the error is
 * printed and the caller gets no signal.
 */
package common.location;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system's location settings.
 */
public class GpsSettingsOpener {

    public static void open(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A context that is not an activity needs a new task to start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
