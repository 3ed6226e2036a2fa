// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a device id made from the system's ANDROID_ID and the
// build's fingerprint, as the MD5 of both.
package cn.velmeria.lmkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class UnidUtils {
    private UnidUtils() {
    }

    @SuppressLint("HardwareIds")
    public static String getCombinedDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.getMD5((androidId == null ? "" : androidId) + Build.FINGERPRINT + Build.MODEL);
    }
}
