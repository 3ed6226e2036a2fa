// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the android.resource uri of a resource.
package cn.velmeria.lmkit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public final class UriUtils {
    private UriUtils() {
    }

    public static Uri parseResource(Context context, int resId) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
    }
}
