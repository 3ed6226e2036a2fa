// Stand-in for the maker's utility kit (cn.velmeria.lmkit): checks of the running Android version.
package cn.velmeria.lmkit.device;

import android.os.Build;

public final class VersionHelper {
    private VersionHelper() {
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
