/*
 * Stores each group member's nickname in t_member_list, keyed by user_id. createTable passes an
 * empty constraint string, so the table has no primary key; saveMember looks up the user_id itself
 * and updates the row it finds or inserts a new one, all in one task queued through submit.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.model.GroupMemberInfo;

public class GroupMemberTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", "integer");
        contentValues.put("group_nickname", "text");
        DatabaseUtil.createTable(sqLiteDatabase, getTableName(), contentValues, "");
    }

    /**
     * A null member is ignored. When rows exist the update rewrites every row that has this
     * user_id, setting group_nickname from getName.
     */
    public void saveMember(GroupMemberInfo groupMemberInfo) {
        if (groupMemberInfo == null) return;
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "user_id = " + groupMemberInfo.getUserId();
                Cursor result = mSQLiteDatabase.query(getTableName(), null, where, null, null, null, null);

                ContentValues values = new ContentValues();
                values.put("user_id", groupMemberInfo.getUserId());
                values.put("group_nickname", groupMemberInfo.getName());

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

    @Override
    public String getTableName() {
        return "t_member_list";
    }
}
