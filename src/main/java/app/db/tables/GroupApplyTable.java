/*
 * Keeps group membership applications in t_member_apply_info, with one row per applicant and group
 * pair as saveApply maintains it. Rows arrive as GroupSeat objects, whose getVolume and getIndex
 * supply apply_user_id and group_id. They leave the same way through getPendingApplies and
 * getAllApplies. Other methods delete rows by applicant or by pair, bulk-set apply_state or
 * read_state, and count or test rows. Every method routes its work through the inherited submit
 * and mSQLiteDatabase, and the Callable forms return their result to the caller.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.model.GroupSeat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 群成员申请表操作类
 */
public class GroupApplyTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues updateColumns = new ContentValues();
        // No method here writes user_id; rows are located by apply_user_id and group_id instead.
        updateColumns.put("user_id", "integer");//本地数据库主键
        updateColumns.put("apply_user_id", "integer");//申请人id
        updateColumns.put("group_id", "integer");//群id
        updateColumns.put("user_name", "text");//申请人名称
        updateColumns.put("web_path", "text");//文件的url
        updateColumns.put("file_name", "text");//文件名
        updateColumns.put("apply_state", "tinyint");
        updateColumns.put("apply_time", "bigint");
        updateColumns.put("read_state", "tinyint");
        DatabaseUtil.createTable(database, "t_member_apply_info", updateColumns, "primary key(user_id)");
    }

    public void saveApply(final GroupSeat apply) {
        if (apply == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // The applicant and group pair identifies an application, so a repeat save for the
                // same pair updates the row rather than adding a second one.
                String selection = "apply_user_id = " + apply.getVolume() + " and group_id = " + apply.getIndex();
                Cursor cursor = mSQLiteDatabase.query("t_member_apply_info", null, selection, null, null, null, null);
                ContentValues values = new ContentValues();
                values.put("apply_user_id", apply.getVolume());
                values.put("user_name", apply.getUserName());
                values.put("group_id", apply.getIndex());
                values.put("web_path", apply.getWebPath());
                values.put("file_name", apply.getFileName());
                values.put("apply_state", apply.getApplyState());
                values.put("apply_time", apply.getApplyTime());
                // On update, read_state is left out of values, so an existing row keeps its read
                // flag. For example, a row already at 1 stays 1 when the same application is saved
                // again. Only a new row takes read_state from the GroupSeat.
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update("t_member_apply_info", values, selection, null);
                } else {
                    values.put("read_state", apply.getReadState());
                    mSQLiteDatabase.insert("t_member_apply_info", null, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Removes this user's applications across all groups, while deleteApply limits removal to one
     * group.
     */
    public void deleteApplyByUser(final int applyUserId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "apply_user_id = " + applyUserId;
                mSQLiteDatabase.delete("t_member_apply_info", whereClause, null);
            }
        });
    }

    public void deleteApply(final int applyUserId, final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "apply_user_id = " + applyUserId + " and group_id = " + groupId;
                mSQLiteDatabase.delete("t_member_apply_info", whereClause, null);
            }
        });
    }

    /**
     * Writes caller-built values to every row of the applicant. The ContentValues object is
     * captured by reference and read when the task runs.
     */
    public void updateApplyByUser(final int applyUserId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "apply_user_id = " + applyUserId;
                mSQLiteDatabase.update("t_member_apply_info", values, whereClause, null);
            }
        });
    }

    public int getUnreadCount() {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Counts rows whose read_state is 0 by the cursor's row count. Rows with a null
                // read_state do not match the equality and are not counted.
                String sql = "select * from t_member_apply_info t where t.read_state = ?";
                String[] args = {String.valueOf(0)};
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, args);
                int count = cursor.getCount();

                if (cursor != null) {
                    cursor.close();
                }
                return count;
            }
        });
    }

    public boolean hasApply(final int applyUserId, final int groupId) {
        return submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean hasApply = false;
                String selection = "apply_user_id = ? and group_id = ?";
                String[] selectionArgs = {String.valueOf(applyUserId), String.valueOf(groupId)};
                Cursor cursor = mSQLiteDatabase.query("t_member_apply_info", null, selection, selectionArgs, null, null, null);
                // Reports true when at least one row matches the bound pair.
                if (cursor.getCount() > 0) {
                    hasApply = true;
                }
                if (cursor != null) {
                    cursor.close();
                }
                return hasApply;
            }
        });
    }

    public List<GroupSeat> getPendingApplies() {
        return submit(new Callable<List<GroupSeat>>() {
            @Override
            public List<GroupSeat> call() throws Exception {
                List<GroupSeat> applies = new ArrayList<>();
                String selection = "apply_user_id = ? and apply_state = ?";
                // Filters on apply_user_id equal to MasterManager.getMasterId() and on apply_state
                // 2, both passed as bound strings.
                String[] selectionArgs = {String.valueOf(MasterManager.getMasterId()), String.valueOf(2)};
                Cursor cursor = mSQLiteDatabase.query("t_member_apply_info", null, selection, selectionArgs, null, null, null);
                while (cursor.moveToNext()) {
                    int applyUserId = cursor.getInt(cursor.getColumnIndex("apply_user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
                    String web_path = cursor.getString(cursor.getColumnIndex("web_path"));
                    String file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    long apply_time = cursor.getLong(cursor.getColumnIndex("apply_time"));
                    int apply_state = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int read_state = cursor.getInt(cursor.getColumnIndex("read_state"));
                    // Each row maps back onto a new GroupSeat, with apply_user_id set through
                    // setVolume and group_id through setIndex, mirroring saveApply.
                    GroupSeat roomApply = new GroupSeat();
                    roomApply.setVolume(applyUserId);
                    roomApply.setIndex(group_id);
                    roomApply.setUserName(userName);
                    roomApply.setWebPath(web_path);
                    roomApply.setFileName(file_name);
                    roomApply.setApplyTime(apply_time);
                    roomApply.setApplyState(apply_state);
                    roomApply.setReadState(read_state);
                    applies.add(roomApply);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return applies;
            }
        });
    }

    public List<GroupSeat> getAllApplies() {
        return submit(new Callable<List<GroupSeat>>() {
            @Override
            public List<GroupSeat> call() throws Exception {
                List<GroupSeat> applies = new ArrayList<>();
                // Returns every row, newest apply_time first, using the same mapping as
                // getPendingApplies. An empty table gives an empty list.
                Cursor cursor = mSQLiteDatabase.query("t_member_apply_info", null, null, null, null, null, "apply_time desc");
                while (cursor.moveToNext()) {
                    int applyUserId = cursor.getInt(cursor.getColumnIndex("apply_user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
                    String web_path = cursor.getString(cursor.getColumnIndex("web_path"));
                    String file_name = cursor.getString(cursor.getColumnIndex("file_name"));
                    long apply_time = cursor.getLong(cursor.getColumnIndex("apply_time"));
                    int apply_state = cursor.getInt(cursor.getColumnIndex("apply_state"));
                    int read_state = cursor.getInt(cursor.getColumnIndex("read_state"));
                    GroupSeat roomApply = new GroupSeat();
                    roomApply.setVolume(applyUserId);
                    roomApply.setIndex(group_id);
                    roomApply.setUserName(userName);
                    roomApply.setWebPath(web_path);
                    roomApply.setFileName(file_name);
                    roomApply.setApplyTime(apply_time);
                    roomApply.setApplyState(apply_state);
                    roomApply.setReadState(read_state);
                    applies.add(roomApply);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return applies;
            }
        });
    }

    public void clearApplies() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A null where clause deletes every application.
                mSQLiteDatabase.delete("t_member_apply_info", null, null);
            }
        });
    }

    public void markApplyExpired(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Sets apply_state to 3 on every application for the group, whatever its current
                // state. A later saveApply for such a pair overwrites it with the incoming state.
                String sql = "update t_member_apply_info set apply_state = 3 where group_id = " + groupId;
                mSQLiteDatabase.execSQL(sql);
            }
        });
    }

    public void markAllApplyRead() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Only rows at 0 change, so getUnreadCount returns 0 afterwards until new unread
                // rows are inserted.
                String sql = "update t_member_apply_info set read_state = 1 where read_state = 0";
                mSQLiteDatabase.execSQL(sql);
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_member_apply_info";
    }
}
