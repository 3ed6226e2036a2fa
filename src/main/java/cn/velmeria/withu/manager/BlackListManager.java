package cn.velmeria.withu.manager;

import cn.velmeria.withu.model.WithuInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accompany blacklist as loaded so far, and whether the next page is appended (load more)
 * or starts the list anew.
 */
public class BlackListManager {
    private static final List<WithuInfo> sBlackList = new ArrayList<>();
    private static volatile boolean sIsLoadMore = false;

    public static void setIsLoadMore(boolean isLoadMore) {
        sIsLoadMore = isLoadMore;
    }

    /**
     * A page of the list: appended when loading more, otherwise the list starts anew with it.
     */
    public static void setWithuBlackList(List<WithuInfo> page) {
        synchronized (sBlackList) {
            if (!sIsLoadMore) {
                sBlackList.clear();
            }
            sBlackList.addAll(page);
        }
    }

    public static void removeFromBlackList(int userId) {
        synchronized (sBlackList) {
            sBlackList.remove(new WithuInfo(userId));
        }
    }

    public static List<WithuInfo> getWithuBlackList() {
        synchronized (sBlackList) {
            return new ArrayList<>(sBlackList);
        }
    }
}
