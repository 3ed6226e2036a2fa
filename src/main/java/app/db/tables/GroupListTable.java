/*
 * Keeps per-group local state in t_group_list: the last cleared message id, an unread counter and
 * the room name and intro. Writes are queued as Runnables through submit, and reads are Callables
 * whose result submit returns to the caller; both use mSQLiteDatabase from DataTable. Most writes
 * first query for the group's row and then update or insert, so a row is created the first time a
 * group is touched. The group id is written straight into the WHERE text, and several methods drop
 * an id of 0 before doing anything.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.model.GroupProfile;

import java.util.List;
import java.util.concurrent.Callable;

public class GroupListTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put("id", "integer");
        values.put("last_clear_sms_id", "bigint");
        values.put("new_sms_cnt", "integer");
        values.put("room_name", "text");
        values.put("room_intro", "text");
        DatabaseUtil.createTable(sqLiteDatabase, getTableName(), values, "primary key(id)");
    }

    /**
     * isSaveProfile must not be null, because it is unboxed at the check inside the task. A null
     * or empty list queues nothing, and null entries in the list are skipped.
     */
    public void saveGroupList(List<GroupProfile> groupList, Boolean isSaveProfile) {
        if (groupList == null || groupList.isEmpty()) return;

        submit(new Runnable() {
            @Override
            public void run() {

                for (GroupProfile group : groupList) {
                    if (group == null) continue;
                    String where = "id = " + group.getGroupId();
                    Cursor result = mSQLiteDatabase.query(getTableName(), null, where, null, null, null, null);
                    ContentValues values = new ContentValues();
                    values.put("id", group.getGroupId());
                    // When isSaveProfile is false the name and notice are stored as room_name and
                    // room_intro; when true only id is put, so an existing row keeps its stored
                    // name and intro and a new row gets them empty.
                    if (!isSaveProfile) {
                        values.put("room_name", group.getName());
                        values.put("room_intro", group.getNotice());
                    }
                    // A row that already exists is updated in place, so last_clear_sms_id and
                    // new_sms_cnt survive. Otherwise a new row is inserted with only the columns
                    // put above.
                    if (result.getCount() > 0) {
                        mSQLiteDatabase.update(getTableName(), values, where, null);
                    } else {
                        mSQLiteDatabase.insert(getTableName(), null, values);
                    }
                    if (result != null) {
                        result.close();
                    }
                }
            }
        });
    }

    /**
     * Removes the group's row; unlike the counter methods there is no check for an id of 0.
     */
    public void deleteGroup(int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "id = " + groupId;
                mSQLiteDatabase.delete(getTableName(), where, null);
            }
        });
    }

    /**
     * Removes every row whose id differs from groupId, leaving that group's row if it exists.
     */
    public void deleteGroupsExcept(int groupId) {
        submit(() -> deleteRowsExcept(groupId));
    }

    // 删除指定群组ID以外的所有行
    private void deleteRowsExcept(int groupId) {
        String where = "id <> " + groupId;
        mSQLiteDatabase.delete(getTableName(), where, null);
    }

    // 插入或更新数据库行
    public void upsertValues(int groupId, ContentValues values) {
        // An id of 0 is ignored. values must carry the id column itself, because the insert branch
        // writes only what is in values; setLastClearSmsId and resetNewSmsCount both put it.
        if (groupId == 0) return;
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "id = " + groupId;
                Cursor result = mSQLiteDatabase.query(getTableName(), null, where, null, null, null, null);
                if (result.getCount() > 0) {
                    mSQLiteDatabase.update(getTableName(), values, where, null);
                } else {
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }

                if (result != null) {
                    result.close();
                }
            }
        });

    }

    /**
     * Creates the row if it is missing, and otherwise changes only last_clear_sms_id. A group id
     * of 0 is dropped in upsertValues.
     */
    public void setLastClearSmsId(int groupId, long smsId) {
        ContentValues values = new ContentValues();
        values.put("id", groupId);
        values.put("last_clear_sms_id", smsId);
        upsertValues(groupId, values);
    }


    /**
     * The value computed in the Callable is what submit returns here. The result is 0 when the
     * group has no row.
     */
    public long getLastClearSmsId(final int groupId) {
        return submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                String sql = "select last_clear_sms_id from " + getTableName() + " where id = " + groupId;
                Cursor result = mSQLiteDatabase.rawQuery(sql, null);
                long smsId = 0;
                if (result.moveToNext()) {
                    smsId = result.getLong(result.getColumnIndex("last_clear_sms_id"));
                }
                if (result != null) {
                    result.close();
                }
                return smsId;
            }
        });
    }


    public int getNewSmsCount(final int groupId) {
        // Returns 0 for an id of 0 without touching the database; a group with no row also yields
        // 0.
        if (groupId == 0) return 0;
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String where = "id = " + groupId;
                Cursor result = mSQLiteDatabase.query(getTableName(), null, where, null, null, null, null);
                int newSmsCnt = 0;
                if (result.moveToNext()) {
                    newSmsCnt = result.getInt(result.getColumnIndex("new_sms_cnt"));
                }
                if (result != null) {
                    result.close();
                }
                return newSmsCnt;
            }
        });
    }


    /**
     * Adds num to the stored unread count. For example, a stored 3 and num 2 give 5, and a group
     * with no row gets a new row with count 2. The read and the write run in the same queued task.
     */
    public void addNewSmsCount(final int groupId, final int num) {
        if (groupId == 0) return;
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "id = " + groupId;
                Cursor result = mSQLiteDatabase.query(getTableName(), null, where, null, null, null, null);
                if (result.getCount() > 0) {
                    if (result.moveToNext()) {
                        int newSmsCnt = result.getInt(result.getColumnIndex("new_sms_cnt"));
                        ContentValues values = new ContentValues();
                        values.put("new_sms_cnt", newSmsCnt + num);
                        mSQLiteDatabase.update(getTableName(), values, where, null);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("id", groupId);
                    values.put("new_sms_cnt", num);
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }

                if (result != null) {
                    result.close();
                }
            }
        });

    }


    /**
     * Sets the unread count to 0 and creates the row if needed; the earlier zero check keeps the
     * ContentValues from being built for an id that upsertValues would drop anyway.
     */
    public void resetNewSmsCount(int groupId) {
        if (groupId == 0) return;
        ContentValues values = new ContentValues();
        values.put("id", groupId);
        values.put("new_sms_cnt", 0);
        upsertValues(groupId, values);
    }

    @Override
    public String getTableName() {
        return "t_group_list";
    }
}
