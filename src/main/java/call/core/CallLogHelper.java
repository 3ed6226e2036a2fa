/*
 * Keeps an in-memory copy of call-history records alongside the call-log table and broadcasts a
 * change message after each modification. The copy is keyed by call ID, which buildCallLog takes
 * from the first participant's user ID. A finished call enters through recordCall, which builds a
 * CallLog and may wait for the peer's user card to fill in a name; saveCallLog then writes the
 * record to the cache and the table and clears the matching session. getAllCallLogs reads from the
 * cache, while the per-user and latest queries go straight to the table. Cache access holds the
 * cache's own monitor, and the delete methods run on the common dispatcher thread.
 */
package call.core;

import android.os.Message;
import android.util.SparseArray;

import app.database.table.CallLogTable;
import call.session.CallLog;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.ppcp.manger.CallUnit;

import common.cache.UserCardLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.chat.MessageManager;
import message.item.SessionManager;

/**
 * 通话记录处理相关
 */
public class CallLogHelper {

    private static final String logTag = "c";
    /**
     * Maps call ID to the latest record for that ID. Every read and write holds this object's
     * monitor, and reloadCache and clearCache replace its contents as a whole.
     */
    private static final SparseArray<CallLog> callLogCache = new SparseArray<>(); // 通话历史
    // 标记为当前通话记录
    private static CallLog currentCallLog;

    private CallLogHelper() {
    }

    /**
     * 清除通话记录并重新加载
     */
    public static void reloadCache() {
        // Clearing first also drops currentCallLog. Between this clear and the refill below, other
        // threads can see an empty cache.
        clearCache();
        List<CallLog> callLogs = DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).getAllCallLogs();
        synchronized (callLogCache) {
            for (CallLog callLog : callLogs) {
                callLogCache.put(callLog.getCallId(), callLog);
            }
        }
        notifyCallLogChanged(null);
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        synchronized (callLogCache) {
            currentCallLog = null;
            callLogCache.clear();
        }
    }

    /**
     * 获取所有通话记录
     *
     * @return 所有通话记录
     */
    public static List<CallLog> getAllCallLogs() {
        List<CallLog> callLogs = new ArrayList<>(0);
        synchronized (callLogCache) {
            for (int i = 0; i < callLogCache.size(); i++) {
                int flag = callLogCache.keyAt(i);
                // Entries under key 0 are skipped. The others are copied through CallLog's copy
                // constructor, so callers can change the returned list and its items without
                // touching cached records.
                if (flag != 0) {
                    callLogs.add(new CallLog(callLogCache.get(flag)));
                }
            }
        }
        // Sorts in descending order of CallLog's own ordering.
        Collections.sort(callLogs, Collections.reverseOrder());

        return callLogs;
    }

    /**
     * 查询与某人的通话记录
     *
     * @param userId 对方UserId
     * @return 与对方的通话记录
     */
    public static List<CallLog> queryCallLogs(int userId) {
        // Bypasses the cache and queries the table directly.
        return DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).getCallLogsByUser(userId);
    }

    /**
     * 查询最新的通话记录
     *
     * @return 最新的通话记录
     */
    public static CallLog getLastCallLog() {
        return DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).getLatestCallLog();
    }

    /**
     * 删除与某人的通话记录
     *
     * @param callId 对方UserId
     */
    public static void deleteCallLog(final int callId) {
        // Runs on the common dispatcher thread, so this method returns before the row is gone. The
        // same ID is used as the table's user key and the cache key, matching how buildCallLog
        // sets callId from the user ID.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).deleteByUser(callId);
                synchronized (callLogCache) {
                    callLogCache.remove(callId);
                    // Once the last cached record is gone, the call session entry is removed as
                    // well.
                    if (callLogCache.size() == 0) {
                        SessionManager.removeCallSession();
                    }
                }
                notifyCallLogChanged(null);
            }
        });
    }

    public static void clearAllCallLogs() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).clearAll();
                synchronized (callLogCache) {
                    callLogCache.clear();
                    // Unlike deleteCallLog, this removes the call session unconditionally.
                    SessionManager.removeCallSession();
                }
                notifyCallLogChanged(null);
            }
        });
    }

    /**
     * 将所有通话记录设置为已读状态
     */
    public static void releaseTable() {
        DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).markAllRead();
    }

    /**
     * 通话结束,存储通话记录
     *
     * @param units        通讯人
     * @param callDirect   通话方向
     * @param startTime    通话开始时间
     * @param durationTime 通话时长
     */
    public static void recordCall(List<CallUnit> units, int callDirect, int startTime, int durationTime) {
        // Calls with a non-positive start time or a negative duration are not recorded. A duration
        // of 0 is kept; for direction 1 it leads to type 3 in buildCallLog.
        if (startTime > 0 && durationTime >= 0) {
            currentCallLog = buildCallLog(units, callDirect, startTime, durationTime);
            if (currentCallLog != null) {
                // Type 2 takes the user name from UserCardLoader.getUserName and saves at once.
                // Other types save later from UserCardCallback. That callback saves the record
                // built for this call.
                if (currentCallLog.getCallType() == 2) {
                    MessageManager.saveCallEvent(currentCallLog);
                    currentCallLog.setPhoneNumber(UserCardLoader.getUserName(currentCallLog.getCallId()));
                    saveCallLog(currentCallLog);
                } else {
                    UserCardLoader.loadUserCard(currentCallLog.getCallId(), new UserCardCallback(currentCallLog), true, false);
                }
            }
        }
    }

    /**
     * 生成通话记录
     *
     * @param units        通讯人
     * @param callDirect   通话方向
     * @param startTime    通话开始时间
     * @param durationTime 通话时长
     */
    private static CallLog buildCallLog(List<CallUnit> units, int callDirect, int startTime, int durationTime) {
        AppLogger.d("CallLogHelper", "callDirection::" + callDirect + "----dateTime::" + startTime + "----duration::" + durationTime);
        CallLog callLog = new CallLog();
        callLog.setCallTime(startTime);
        // The duration is stored through setEndReason.
        callLog.setEndReason(durationTime);
        // The timestamp is the time of building in whole seconds since the epoch.
        callLog.setTimestamp((System.currentTimeMillis() / 1000));
        // Only the first unit is read, so units must hold at least one entry. Its user ID becomes
        // the call ID and the cache key.
        callLog.setCallId(units.get(0).getUserID());
        callLog.setFlag(units.get(0).getState());
        // Direction 1 with duration 0 gives type 3 and state 0. Direction 1 otherwise gives type
        // 1, and direction 2 gives type 2, both with state 1. Any other direction leaves type and
        // state at CallLog's defaults. For example, direction 1 with duration 0 takes the first
        // branch.
        if (durationTime == 0 && callDirect == 1) {
            callLog.setCallType(3);
            callLog.setCallState(0);
        } else if (callDirect == 1) {
            callLog.setCallType(1);
            callLog.setCallState(1);
        } else if (callDirect == 2) {
            callLog.setCallType(2);
            callLog.setCallState(1);
        }
        CallManager.log("CallLogHelper.getCallLog(), CallLog:" + callLog.toString());
        return callLog;
    }

    /**
     * 存储通话记录
     */
    private static void saveCallLog(CallLog callLog) {
        if (callLog != null) {
            synchronized (callLogCache) {
                // Removing before putting replaces any earlier record under the same ID, so the
                // cache holds one record per call ID.
                callLogCache.remove(callLog.getCallId());
                callLogCache.put(callLog.getCallId(), callLog);
            }
            // Listeners get this record before the table write and the session cleanup run.
            notifyCallLogChanged(callLog);
            DatabaseManager.getDataTable(DbCommon.class, CallLogTable.class).saveCallLog(callLog);
            SessionManager.clearSession(callLog);
        }
    }

    /**
     * 通话记录改变
     */
    private static void notifyCallLogChanged(CallLog callLog) {
        // Posts message 1 with arg1 0 and arg2 left at 0. obj carries the saved record, or null
        // after a reload, delete or clear, meaning the whole list changed.
        Message message = new Message();
        message.what = 1;
        message.arg1 = 0;
        message.obj = callLog;
        MessageProxy.sendMessage(message.what, message.arg1, message.arg2, message.obj);
    }

    /**
     * 获取通讯人userCard.的监听器
     */
    private static class UserCardCallback implements Callback {

        private final CallLog callLog;

        UserCardCallback(CallLog callLog) {
            this.callLog = callLog;
        }

        @Override
        public void onCallback(int id, int result, Object data) {
            // data is cast to UserCard; handleUserCard reads it only when result is 0.
            handleUserCard(id, result, (UserCard) data);
        }

        @Override
        public void onTimeout(int id) {
            // On timeout the record is still saved, just without a user name.
            AppLogger.d(logTag, "get userCard fail!");
            saveCallLog(callLog);
        }

        public void handleUserCard(int id, int result, UserCard uc) {
            // When result is non-zero the record is saved without a user name.
            if (result == 0) {
                callLog.setPhoneNumber(uc.getUserName());
            }
            saveCallLog(callLog);
        }

    }


}
