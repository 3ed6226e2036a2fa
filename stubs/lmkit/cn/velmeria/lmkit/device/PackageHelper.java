// Stand-in for the maker's utility kit (cn.velmeria.lmkit): facts about the app's own package, asked of PackageManager.
package cn.velmeria.lmkit.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class PackageHelper {
    private PackageHelper() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo info(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context, 0);
        return info == null ? 0 : info.versionCode;
    }

    /** The hash code of the first signing certificate, or 0 when the package has none. */
    public static int getSignatureHashCode(Context context) {
        PackageInfo info = info(context, PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return 0;
        }
        Signature signature = info.signatures[0];
        return signature.hashCode();
    }
}
