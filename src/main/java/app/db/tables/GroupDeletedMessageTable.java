/*
 * Records which group chat messages are marked as deleted, stored as (group_id, sms_id) pairs in
 * t_group_deleted_message. addDeletedMessage inserts a pair only when it is absent, and
 * getDeletedMessageIds returns the sms_id values for one group. deleteDeletedMessages forgets a
 * whole group. All work runs through the inherited submit and mSQLiteDatabase.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 群聊已删除消息表操作类
 */
public class GroupDeletedMessageTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues commentColumns = new ContentValues();
        commentColumns.put("group_id", "integer");
        commentColumns.put("sms_id", "bigint");
        // No key clause is given, so each pair stays unique only through the check in
        // addDeletedMessage.
        DatabaseUtil.createTable(database, "t_group_deleted_message", commentColumns, "");
    }

    public Set<Long> getDeletedMessageIds(final int groupId) {
        return submit(new Callable<Set<Long>>() {
            @Override
            public Set<Long> call() throws Exception {
                // A HashSet lets callers test an sms_id quickly, and a group with no rows yields
                // an empty set.
                Set<Long> ids = new HashSet<>();
                String sql = "select * from t_group_deleted_message where group_id = " + groupId;
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    long smsId = cursor.getLong(cursor.getColumnIndex("sms_id"));
                    ids.add(smsId);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return ids;
            }
        });
    }

    public void addDeletedMessage(final int groupId, final long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String selection = "group_id = " + groupId + " and sms_id = " + smsId;
                Cursor cursor = mSQLiteDatabase.query("t_group_deleted_message", null, selection, null, null, null, null);
                // Inserts only when the pair is absent: adding group 4, message 100 twice leaves a
                // single row.
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("group_id", groupId);
                    values.put("sms_id", smsId);
                    mSQLiteDatabase.insert("t_group_deleted_message", null, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public void deleteDeletedMessages(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "group_id = " + groupId;
                mSQLiteDatabase.delete("t_group_deleted_message", whereClause, null);
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_group_deleted_message";
    }
}
