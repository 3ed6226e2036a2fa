/*
 * Static filter state: the filter type is kept in UserSettings' order-type setting, the search
 * keyword in a static field and the view mode in UserSettings' display type. checkFilterType and
 * validateFilterType both fall back to 0 when type 3 has no keyword or type 4 has no current area.
 * Only checkFilterType also resets every loader and broadcasts 40160009. The setters return
 * whether the value changed, so callers can decide whether to reload.
 */
package renlalia.manager;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.settings.UserSettings;

/**
 * 过滤过滤器
 */
public class RenlaliaFilter {

    /**
     * Starts as "" rather than null so setKeyword can call equals on it.
     */
    private static String keyword = "";

    /**
     * 纠正过滤方式
     * @return 调整后的过滤方式
     */
    public static int checkFilterType() {
        int type = UserSettings.getRenlaliaOrderType();
        if (type == 3) {
            if (TextUtils.isEmpty(keyword)) {
                UserSettings.setRenlaliaOrderType(0);
                RenlaliaManager.resetAll();
                MessageProxy.sendEmptyMessage(40160009);
                return 0;
            }
        } else if (type == 4) {
            if (TextUtils.isEmpty(LocationHelper.getCurrentArea())) {
                UserSettings.setRenlaliaOrderType(0);
                RenlaliaManager.resetAll();
                MessageProxy.sendEmptyMessage(40160009);
                return 0;
            }
        }

        return type;
    }

    /**
     * 纠正过滤方式
     */
    public static int validateFilterType() {
        int type = UserSettings.getRenlaliaOrderType();
        if (type == 3) {
            if (TextUtils.isEmpty(keyword)) {
                UserSettings.setRenlaliaOrderType(0);
                return 0;
            }
        } else if (type == 4) {
            if (TextUtils.isEmpty(LocationHelper.getCurrentArea())) {
                UserSettings.setRenlaliaOrderType(0);
                return 0;
            }
        }

        return type;
    }

    public static String getKeyword() {
        return keyword;
    }

    public static boolean setFilterType(int type) {
        // Writing the stored type again returns false, so RenlaliaFilterDialog skips its reset and
        // broadcast.
        if (type != UserSettings.getRenlaliaOrderType()) {
            UserSettings.setRenlaliaOrderType(type);
            return true;
        }
        return false;
    }

    public static boolean setKeyword(String keyword) {
        boolean isChange;
        if (!RenlaliaFilter.keyword.equals(keyword)) {
            RenlaliaFilter.keyword = keyword;
            isChange = true;
        } else {
            isChange = false;
        }

        return isChange;
    }

    public static int getViewMode() {
        return UserSettings.getRenlaliaDisplayType();
    }

    public static void toggleViewMode() {
        // Only 2 flips to 1; any other stored value, including 1, becomes 2.
        if (UserSettings.getRenlaliaDisplayType() == 2) {
            UserSettings.setRenlaliaDisplayType(1);
        } else {
            UserSettings.setRenlaliaDisplayType(2);
        }

    }

    public static boolean resetFilters() {
        // The keyword is cleared first, so a stored 3 is turned into 0 inside validateFilterType,
        // which then returns 0 and setFilterType(0) is not reached. Both calls run before || is
        // evaluated.
        boolean sendMsg = setKeyword("");
        boolean typeChanged = validateFilterType() == 3 ? setFilterType(0) : false;
        return sendMsg || typeChanged;
    }
}
