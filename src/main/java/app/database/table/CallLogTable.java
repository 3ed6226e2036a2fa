package app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import call.session.CallLog;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 通话记录表
 */
public class CallLogTable extends DataTable {

    private static final String TABLE_NAME = "t_calllog_info";
    /**
     * This is a per-user cap, checked only before a new call row is inserted.
     */
    private static final int CALL_MAX_NUM = 300;

    private static final String COL_USER_ID = "user_id";
    private static final String COL_USER_NAME = "user_name";
    private static final String COL_CALL_DIRECTION = "call_direction";
    private static final String COL_CALL_TIME = "call_time";
    private static final String COL_CALL_STATE = "call_state"; // 如果保存未接来电，则此字段用于区分已读/未读
    private static final String COL_TALK_TIME = "talk_time";
    private static final String COL_REACH_TIME = "reach_time";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues table = new ContentValues();
        table.put(COL_USER_ID, "integer");
        table.put(COL_USER_NAME, "text");
        table.put(COL_CALL_DIRECTION, "integer");
        table.put(COL_CALL_TIME, "integer");
        table.put(COL_CALL_STATE, "integer");
        table.put(COL_TALK_TIME, "integer");
        table.put(COL_REACH_TIME, "bigint");
        // The composite key stops one user from having two calls with the same call_time.
        // saveCallLog turns a repeat into an update.
        String constraint = "primary key" + "(" + COL_USER_ID + "," + COL_CALL_TIME + ")";
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, table, constraint);
    }


    /**
     * The grouped query lists each user once, with users ordered by call_time, newest first. No
     * aggregate chooses the row shown for a user. It is whichever row SQLite picks for the bare
     * columns under GROUP BY over the inner ascending sort.
     */
    public List<CallLog> getAllCallLogs() {
        return submit(new Callable<List<CallLog>>() {
            @Override
            public List<CallLog> call() throws Exception {
                List<CallLog> callLogs = new ArrayList<>(0);
                String sSelection = "select * from (select * from (select * from " + TABLE_NAME + " order by " + COL_CALL_TIME + " asc)" + " group by " + COL_USER_ID + " ) order by " + COL_CALL_TIME + " desc";
                Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                    String userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
                    int direction = cursor.getInt(cursor.getColumnIndex(COL_CALL_DIRECTION));
                    int callTime = cursor.getInt(cursor.getColumnIndex(COL_CALL_TIME));
                    int talkTime = cursor.getInt(cursor.getColumnIndex(COL_TALK_TIME));
                    long reachTime = cursor.getLong(cursor.getColumnIndex(COL_REACH_TIME));
                    CallLog callLog = new CallLog();
                    // Column names differ from the CallLog fields. user_id goes to callId,
                    // user_name to phoneNumber, call_direction to callType, talk_time to
                    // endReason, and reach_time to timestamp. Keep this mapping the same as in
                    // saveCallLog.
                    callLog.setCallId(userId);
                    callLog.setPhoneNumber(userName);
                    callLog.setCallType(direction);
                    callLog.setEndReason(talkTime);
                    callLog.setCallTime(callTime);
                    callLog.setTimestamp(reachTime);
                    callLogs.add(callLog);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return callLogs;
            }
        });
    }

    public List<CallLog> getCallLogsByUser(final int userId) {
        return submit(new Callable<List<CallLog>>() {
            @Override
            public List<CallLog> call() throws Exception {
                List<CallLog> callLogs = new ArrayList<>(0);
                String sSelection = "select * from " + TABLE_NAME + " where " + COL_USER_ID + " = " + userId + " order by " + COL_CALL_TIME + " desc";
                Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, null);
                while (cursor.moveToNext()) {
                    String userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
                    int direction = cursor.getInt(cursor.getColumnIndex(COL_CALL_DIRECTION));
                    int callTime = cursor.getInt(cursor.getColumnIndex(COL_CALL_TIME));
                    int talkTime = cursor.getInt(cursor.getColumnIndex(COL_TALK_TIME));
                    long reachTime = cursor.getLong(cursor.getColumnIndex(COL_REACH_TIME));
                    CallLog callLog = new CallLog();
                    callLog.setCallId(userId);
                    callLog.setPhoneNumber(userName);
                    callLog.setCallType(direction);
                    callLog.setEndReason(talkTime);
                    callLog.setCallTime(callTime);
                    callLog.setTimestamp(reachTime);
                    callLogs.add(callLog);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return callLogs;
            }
        });
    }

    /**
     * Returns true only when a new row is inserted. An existing row with the same user and
     * call_time is updated and the method returns false. A null argument returns false without
     * queuing anything.
     */
    public boolean saveCallLog(final CallLog callLog) {
        if (callLog == null) {
            AppLogger.d(TAG, "saveCallLogInfo failed, callLog is null");
            return false;
        }

        return submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean ret = false;
                String selection = COL_USER_ID + " = " + callLog.getCallId() + " and " + COL_CALL_TIME + "=" + callLog.getCallTime();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
                ContentValues contentValue = new ContentValues();
                contentValue.put(COL_USER_ID, callLog.getCallId());
                contentValue.put(COL_USER_NAME, callLog.getPhoneNumber());
                contentValue.put(COL_CALL_DIRECTION, callLog.getCallType());
                contentValue.put(COL_CALL_TIME, callLog.getCallTime());
                contentValue.put(COL_CALL_STATE, callLog.getCallState());
                contentValue.put(COL_TALK_TIME, callLog.getEndReason());
                contentValue.put(COL_REACH_TIME, callLog.getTimestamp());
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_NAME, contentValue, selection, null);
                } else {
                    // The lookup cursor is closed before the variable is reused for the count
                    // query. In the update branch it is closed at the end instead.
                    if (cursor != null) {
                        cursor.close();
                    }
                    final String csSelection = "select count(*) from " + TABLE_NAME + " where " + COL_USER_ID + " = " + callLog.getCallId();
                    int count = 0;
                    cursor = mSQLiteDatabase.rawQuery(csSelection, null);
                    if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                    // Example: a count of 305 gives delCount 5, so "limit 0,5" picks the five
                    // smallest call_time values. The count is per user, but the subquery and the
                    // delete match call_time across the whole table. At exactly 300 nothing is
                    // removed before the insert.
                    if (count >= CALL_MAX_NUM) {
                        int delCount = count - CALL_MAX_NUM;
                        final String delSql = "delete from " + TABLE_NAME + " where " + COL_CALL_TIME + " in " + "(select " + COL_CALL_TIME + " from " + TABLE_NAME + " order by " + COL_CALL_TIME + " asc limit 0," + delCount + ")";
                        mSQLiteDatabase.execSQL(delSql);
                    }
                    mSQLiteDatabase.insert(TABLE_NAME, null, contentValue);
                    ret = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
                return ret;
            }
        });
    }

    /**
     * Returns the call with the largest call_time across all users, or null if the table is empty.
     * When several rows share that time, the first one is used.
     */
    public CallLog getLatestCallLog() {
        return submit(new Callable<CallLog>() {
            @Override
            public CallLog call() throws Exception {
                CallLog callLog = null;
                String sSelection = "select * from " + TABLE_NAME + " t where t." + COL_CALL_TIME + " = " + "(select max(" + COL_CALL_TIME + ") from " + TABLE_NAME + ")";
                Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, null);
                if (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
                    String userName = cursor.getString(cursor.getColumnIndex(COL_USER_NAME));
                    int direction = cursor.getInt(cursor.getColumnIndex(COL_CALL_DIRECTION));
                    int callTime = cursor.getInt(cursor.getColumnIndex(COL_CALL_TIME));
                    int talkTime = cursor.getInt(cursor.getColumnIndex(COL_TALK_TIME));
                    long reachTime = cursor.getLong(cursor.getColumnIndex(COL_REACH_TIME));
                    callLog = new CallLog();
                    callLog.setCallId(userId);
                    callLog.setPhoneNumber(userName);
                    callLog.setCallType(direction);
                    callLog.setEndReason(talkTime);
                    callLog.setCallTime(callTime);
                    callLog.setTimestamp(reachTime);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return callLog;
            }
        });
    }

    public void clearAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(TABLE_NAME, null, null);
            }
        });
    }


    /**
     * A call_state of 0 is counted as unread. Per the column note, this field carries read or
     * unread state for missed calls.
     */
    public int getUnreadCount() {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int count = 0;
                String sSelection = "select count(*) from " + TABLE_NAME + " where " + COL_CALL_STATE + " = ? ";
                String[] selArgs = new String[]{String.valueOf(0)};
                Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, selArgs);
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return count;
            }
        });
    }

    public void markAllRead() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.execSQL("update " + TABLE_NAME + " set " + COL_CALL_STATE + " = 1" + " where " + COL_CALL_STATE + " = 0");
            }
        });
    }

    public void deleteByUser(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Deletes every call stored for this user.
                String sql = "delete from " + TABLE_NAME + " where " + COL_USER_ID + " = " + userId;
                mSQLiteDatabase.execSQL(sql);
            }
        });
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
