/*
 * Reads the display width and height in pixels from the application context's resources, fresh on
 * each call, with no caching.
 */
package common.display;

import cn.velmeria.common.torvedor.utils.AppUtils;

/**
 * The screen size in pixels.
 */
public class ScreenHelper {

    public static int getScreenWidth() {
        return AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppUtils.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
