package app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import friend.model.ParsedApplyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 好友申请表
 */
public class FriendApplyTable extends DataTable {

    private static final String TABLE_NAME = "t_apply_friend_info";

    private static final String COL_APPLY_ID = "user_id";
    private static final String COL_APPLY_NAME = "user_name";
    private static final String COL_APPLY_REMARK = "user_remark";
    private static final String COL_APPLY_TIME = "user_apply_dt";
    private static final String COL_REACH_TIME = "reach_time";
    private static final String COL_APPLY_STATE = "apply_state";
    private static final String COL_READ_STATE = "read_state"; // 已/未读

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues table = new ContentValues();
        table.put(COL_APPLY_ID, "integer");
        table.put(COL_APPLY_NAME, "text");
        table.put(COL_APPLY_REMARK, "text");
        table.put(COL_APPLY_TIME, "bigint");
        table.put(COL_REACH_TIME, "bigint");
        table.put(COL_APPLY_STATE, "integer");
        table.put(COL_READ_STATE, "tinyint");
        // No constraint is passed, so the schema has no primary key. Keeping one row per user and
        // apply state depends only on the lookup in saveFriendApply.
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, table, "");
    }

    /**
     * Runs on the table's submit queue, and a null argument does nothing. Rows are matched by user
     * id together with apply state, so one user can hold a row for each state. A matching row is
     * overwritten only when isAllowUpdateReadState is true. Otherwise the values are inserted as a
     * new row.
     */
    public void saveFriendApply(final ParsedApplyInfo parsedApplyInfo, final boolean isAllowUpdateReadState) {
        if (parsedApplyInfo == null) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                String selection = COL_APPLY_ID + " = ? and " + COL_APPLY_STATE + " = ?";
                String[] selArgs = new String[]{String.valueOf(parsedApplyInfo.getUserId()), String.valueOf(parsedApplyInfo.getApplyState())};
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, selArgs, null, null, null);

                ContentValues contentValue = new ContentValues();
                contentValue.put(COL_APPLY_ID, parsedApplyInfo.getUserId());
                contentValue.put(COL_APPLY_NAME, parsedApplyInfo.getUserName());
                contentValue.put(COL_REACH_TIME, parsedApplyInfo.getReachTime());
                contentValue.put(COL_APPLY_TIME, parsedApplyInfo.getApplyTime());
                contentValue.put(COL_APPLY_REMARK, parsedApplyInfo.getExtra());
                contentValue.put(COL_APPLY_STATE, parsedApplyInfo.getApplyState());
                contentValue.put(COL_READ_STATE, parsedApplyInfo.getReadState());
                
                // If a match exists but isAllowUpdateReadState is false, this falls through to
                // insert. That leaves two rows with the same user and state.
                if (cursor.getCount() > 0 && isAllowUpdateReadState) {
                    mSQLiteDatabase.update(TABLE_NAME, contentValue, selection, selArgs);
                } else {
                    contentValue.put(COL_READ_STATE, parsedApplyInfo.getReadState());
                    mSQLiteDatabase.insert(TABLE_NAME, null, contentValue);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Deletes only the row for this one state; rows the user has in other states stay.
     */
    public void deleteByUserAndState(final int userId, final int applyState) {
        submit(new Runnable() {
            @Override
            public void run() {
                String selection = COL_APPLY_ID + " = ? and " + COL_APPLY_STATE + " = ?";
                String[] selArgs = new String[]{String.valueOf(userId), String.valueOf(applyState)};
                mSQLiteDatabase.delete(TABLE_NAME, selection, selArgs);
            }
        });
    }

    /**
     * 更新某个用户的申请记录
     *
     * @param userId        目标用户ID
     * @param contentValues 需要更新的数据
     */
    public void updateByUser(final int userId, final ContentValues contentValues) {
        submit(new Runnable() {
            @Override
            public void run() {
                // The id is quoted as text. SQLite's integer affinity on user_id still lets '5'
                // match the stored 5. This updates the user's rows in every apply state.
                String whereClause = COL_APPLY_ID + " = '" + userId + "'";
                mSQLiteDatabase.update(TABLE_NAME, contentValues, whereClause, null);
            }
        });
    }

    public void deleteByUser(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Removes the user's rows in every apply state, unlike deleteByUserAndState.
                String whereClause = COL_APPLY_ID + " = " + userId;
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, null);
            }
        });
    }

    /**
     * Performs the same delete as deleteByUserAndState.
     */
    public void removeByUserAndState(final int userId, final int applyState) {
        submit(new Runnable() {
            @Override
            public void run() {
                String selection = COL_APPLY_ID + " = ? and " + COL_APPLY_STATE + " = ?";
                String[] selArgs = new String[]{String.valueOf(userId), String.valueOf(applyState)};
                mSQLiteDatabase.delete(TABLE_NAME, selection, selArgs);
            }
        });
    }

    /**
     * Counts rows whose read_state is 0 as unread. The count is returned from the submitted call.
     */
    public int getUnreadCount() {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String sSelection = "select * from " + TABLE_NAME + " t where t." + COL_READ_STATE + " = ?";
                String[] selArgs = new String[]{String.valueOf(0)};
                Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, selArgs);
                int count = cursor.getCount();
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
                // Read state 0 means unread and 1 means read. Rows holding any other value are
                // left unchanged.
                mSQLiteDatabase.execSQL("update " + TABLE_NAME + " set " + COL_READ_STATE + " = 1" + " where " + COL_READ_STATE + " = 0");
            }
        });
    }

    /**
     * Returns null when no row matches both the user and the state. If several rows match, the
     * first row from the cursor is used.
     */
    public ParsedApplyInfo getFriendApply(final int applyId, final int applyState) {
        return submit(new Callable<ParsedApplyInfo>() {
            @Override
            public ParsedApplyInfo call() throws Exception {
                String sSelection = COL_APPLY_ID + " = ? and " + COL_APPLY_STATE + " = ?";
                String[] selArgs = new String[]{String.valueOf(applyId), String.valueOf(applyState)};

                ParsedApplyInfo applyInfo = null;
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, sSelection, selArgs, null, null, null);
                if (cursor.moveToNext()) {
                    int apply_id = cursor.getInt(cursor.getColumnIndex(COL_APPLY_ID));
                    String name = cursor.getString(cursor.getColumnIndex(COL_APPLY_NAME));
                    String remark = cursor.getString(cursor.getColumnIndex(COL_APPLY_REMARK));
                    long apply_dt = cursor.getLong(cursor.getColumnIndex(COL_APPLY_TIME));
                    long reach_time = cursor.getLong(cursor.getColumnIndex(COL_REACH_TIME));
                    int apply_state = cursor.getInt(cursor.getColumnIndex(COL_APPLY_STATE));
                    int read_state = cursor.getInt(cursor.getColumnIndex(COL_READ_STATE));
                    applyInfo = new ParsedApplyInfo();
                    applyInfo.setUserId(apply_id);
                    applyInfo.setUserName(name);
                    applyInfo.setExtra(remark);
                    applyInfo.setApplyTime(apply_dt);
                    applyInfo.setReachTime(reach_time);
                    applyInfo.setApplyState(apply_state);
                    applyInfo.setReadState(read_state);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return applyInfo;
            }
        });
    }

    /**
     * Returns every apply state for every user. An empty table gives an empty list, not null.
     */
    public List<ParsedApplyInfo> getAllFriendApply() {
        return submit(new Callable<List<ParsedApplyInfo>>() {
            @Override
            public List<ParsedApplyInfo> call() throws Exception {
                // 时间越大的排在最前面
                String orderBy = COL_APPLY_TIME + " desc";

                List<ParsedApplyInfo> applyInfos = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, orderBy);
                while (cursor.moveToNext()) {
                    int apply_id = cursor.getInt(cursor.getColumnIndex(COL_APPLY_ID));
                    String name = cursor.getString(cursor.getColumnIndex(COL_APPLY_NAME));
                    String remark = cursor.getString(cursor.getColumnIndex(COL_APPLY_REMARK));
                    long apply_dt = cursor.getLong(cursor.getColumnIndex(COL_APPLY_TIME));
                    long reach_time = cursor.getLong(cursor.getColumnIndex(COL_REACH_TIME));
                    int apply_state = cursor.getInt(cursor.getColumnIndex(COL_APPLY_STATE));
                    int read_state = cursor.getInt(cursor.getColumnIndex(COL_READ_STATE));
                    ParsedApplyInfo applyInfo = new ParsedApplyInfo();
                    applyInfo.setUserId(apply_id);
                    applyInfo.setUserName(name);
                    applyInfo.setExtra(remark);
                    applyInfo.setApplyTime(apply_dt);
                    applyInfo.setReachTime(reach_time);
                    applyInfo.setApplyState(apply_state);
                    applyInfo.setReadState(read_state);
                    applyInfos.add(applyInfo);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return applyInfos;
            }
        });
    }

    /**
     * Deletes every row regardless of user or state.
     */
    public void clearAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(TABLE_NAME, null, null);
            }
        });
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
