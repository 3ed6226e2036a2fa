// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the platform's light theme, for screens and dialogs.
package cn.velmeria.lmkit.ui;

import android.content.Context;
import android.view.ContextThemeWrapper;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static int getLightThemeResId() {
        return android.R.style.Theme_DeviceDefault_Light_NoActionBar;
    }

    public static Context getLightContextThemeWrapper(Context context) {
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }
}
