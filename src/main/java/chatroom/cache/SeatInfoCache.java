/*
 * Holds a process-wide map from seat id to SeatInfo that server seat updates write into and that
 * callers read from or remove by seat id. Updates reuse the SeatInfo object already stored for a
 * seat, so anyone holding that object sees the new state. Both clear methods empty the whole map.
 */
package chatroom.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import chatroom.cache.model.SeatInfo;

/**
 * <p/>
 * 缓存产看当前座位状态的类
 *
 */
public class SeatInfoCache {

    //使用SparseArray缓存座位信息
    private static SparseArray<SeatInfo> seatInfos = new SparseArray<>();

    public static void clearSeats() {
        seatInfos.clear();
    }

    public static void clearAllSeats() {
        seatInfos.clear();
    }


    /**
     * 更新包含了座位状态的SparseIntArray，
     * 若未包含则创建新的条目
     *
     * @param seats 包含了座位状态的SparseIntArray
     */
    public static void updateSeats(SparseIntArray seats) {
        for (int i = 0; i < seats.size(); i++) {
            int state = seats.valueAt(i);
            int seatId = seats.keyAt(i);
            // Reusing the cached object means an existing seat keeps its selected flag here, while
            // a new seat starts unselected.
            SeatInfo seatInfo = seatInfos.get(seatId);
            if (seatInfo == null) {
                seatInfo = new SeatInfo();
            }
            seatInfo.setSeatId(seatId);
            seatInfo.setState(state);
            seatInfos.put(seatId, seatInfo);
        }
    }


    public static void updateSeatsWithOwner(int code, int uid, SparseIntArray seats) {
        // A nonzero code leaves the cache untouched.
        if (code == 0) {
            for (int i = 0; i < seats.size(); i++) {
                int state = seats.valueAt(i);
                int seatId = seats.keyAt(i);
                SeatInfo seatInfo = seatInfos.get(seatId);
                if (seatInfo == null) {
                    seatInfo = new SeatInfo();
                }
                seatInfo.setSeatId(seatId);
                seatInfo.setState(state);
                // Selection is decided per seat: only the entry whose seat id equals uid is marked
                // selected. For example, uid 3 selects seat 3 and clears the flag on every other
                // seat in this update.
                if (uid == seatInfo.getSeatId()) {
                    seatInfo.setSelected(true);
                } else {
                    seatInfo.setSelected(false);
                }
                seatInfos.put(seatId, seatInfo);
            }
        }
    }

    /**
     * 移除该座位的信息
     *
     * @param seatId 要移除的座位号
     */
    public static void removeSeat(int seatId) {
        seatInfos.remove(seatId);
    }

    public static SeatInfo getSeat(int seatId) {
        return seatInfos.get(seatId);
    }

}
