/*
 * Sorts a friend list in place so that the most recent last login comes first.
 */
package friend.sort;

import cn.velmeria.common.torvedor.base.model.Friend;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendSorter {

    /**
     * 根据上次登录排序
     *
     * @param originList 原始数据
     */
    public static void sortByLastLogin(List<Friend> originList) {
        //上次登录时间排序(降序)
        Collections.sort(originList, new LastLoginComparator());
    }

    static class LastLoginComparator implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            return compareLastLogin((Friend) o, (Friend) t1);
        }

        /**
         * Returns next minus base, so a later login for next sorts next first. For example, base
         * 100 and next 250 give 150, and next goes ahead of base.
         */
        public int compareLastLogin(Friend base, Friend next) {
            long lastLogin1 = base.getLastLoginDT();
            long lastLogin2 = next.getLastLoginDT();
            return (int) (lastLogin2 - lastLogin1);
        }
    }
}
