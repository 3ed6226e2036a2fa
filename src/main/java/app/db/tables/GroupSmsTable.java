/*
 * Keeps at most one sms id per group in table_alt_group, keyed by group_id. saveMessages filters a
 * batch down to messages for which MessageUtils.findSelfMentionId does not return -1. It passes
 * each one to saveSmsId, which updates the group's row or inserts one. getSmsId reads the value
 * back, using -1 for a group with no row, and deleteByGroupId removes the row.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.List;
import java.util.concurrent.Callable;

import message.chat.MessageUtils;
import message.content.GroupMessage;

public class GroupSmsTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("group_id", "integer");
        values.put("sms_id", "bigint");
        String constraints = "primary key(group_id)";

        DatabaseUtil.createTable(db, getTableName(), values, constraints);
    }

    public void saveMessages(List<GroupMessage> messages) {
        // Null or empty batches do nothing.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                for(GroupMessage message : messages) {
                    // Several matching messages in one group each overwrite that group's single
                    // row, so only one sms id per group is kept.
                    if(MessageUtils.findSelfMentionId(message) != -1) {
                        saveSmsId(message.getGroupId(), message.getSmsId());
                    }
                }
            }
        });
    }

    public void saveSmsId(final int groupId, final long smsID) {
        submit(new Runnable() {
            @Override
            public void run() {
                AppLogger.d(TAG, "run: groupId  " + groupId + " smsID " + smsID );
                String whereClause = "group_id=?";
                String[] whereArgs = new String[] { String.valueOf(groupId) };
                // The query only tests whether the group already has a row, which decides between
                // update and insert below; the primary key on group_id would reject a second
                // insert.
                Cursor cursor = mSQLiteDatabase.query("table_alt_group", null, whereClause, whereArgs, null, null, null);

                ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                values.put("sms_id", smsID);

                int count = cursor.getCount();
                if (count > 0) {
                    mSQLiteDatabase.update("table_alt_group", values, whereClause, whereArgs);
                } else {
                    mSQLiteDatabase.insert("table_alt_group", null, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public long getSmsId(final int groupId) {
        return submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                String whereClause = "group_id=?";
                String[] whereArgs = new String[] { String.valueOf(groupId) };
                Cursor cursor = mSQLiteDatabase.query("table_alt_group", null, whereClause, whereArgs, null, null, null);
                // -1 stays the result when no row matches; otherwise the stored sms_id is returned
                // as it is.
                long smsID = -1;
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        smsID = cursor.getLong(cursor.getColumnIndex("sms_id"));
                    }
                }
                cursor.close();
                return smsID;
            }
        });
    }

    public void deleteByGroupId(final int groupId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "group_id=?";
                String[] whereArgs = new String[]{String.valueOf(groupId)};

                // Once the row is removed, getSmsId returns -1 for this group until saveSmsId
                // stores a new value.
                mSQLiteDatabase.delete("table_alt_group", whereClause, whereArgs);
            }
        });
    }

    @Override
    public String getTableName() {
        return "table_alt_group";
    }
}
