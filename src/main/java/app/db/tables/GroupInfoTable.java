/*
 * Defines and writes the t_group_info table, one row per group keyed by id. createTable pairs each
 * column name with a SQL type and hands them, with a primary key on id, to
 * DatabaseUtil.createTable. saveGroupInfo queues a full-row write of a GroupInfo through submit,
 * so the database work runs inside the task that DataTable accepts rather than in the caller.
 * Because id is the primary key, a second save for the same group replaces the earlier row instead
 * of adding another.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.model.GroupInfo;

public class GroupInfoTable extends DataTable {
    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        // Each value here is a SQL column type, not data, and the key order becomes the column
        // list given to DatabaseUtil.createTable.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", "integer");
        contentValues.put("max_member_count", "integer");
        contentValues.put("current_member_count", "integer");
        contentValues.put("is_member", "smallint");
        contentValues.put("is_create", "smallint");
        contentValues.put("is_distrub_set", "smallint");
        contentValues.put("create_time", "bigint");
        contentValues.put("category", "smallint");
        contentValues.put("name", "text");
        contentValues.put("area", "text");
        contentValues.put("introduce", "text");
        contentValues.put("male_count", "smallint");
        contentValues.put("female_count", "smallint");
        contentValues.put("group_avatar", "smallint");
        contentValues.put("nick_name", "text");
        DatabaseUtil.createTable(sqLiteDatabase, "t_group_info", contentValues, "primary key(id)");
    }

    public void saveGroupInfo(GroupInfo info) {
        // A null GroupInfo queues no work at all.
        if (info == null) return;
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", info.getId());
                contentValues.put("max_member_count", info.getMaxMemberCount());
                contentValues.put("current_member_count", info.getCurrentMemberCount());
                // The two booleans are stored as 1 or 0 in smallint columns; is_distrub_set takes
                // the raw getDisturbSet value.
                contentValues.put("is_member", info.isMember() ? 1 : 0);
                contentValues.put("is_create", info.isCreate() ? 1 : 0);
                contentValues.put("is_distrub_set", info.getDisturbSet());
                contentValues.put("create_time", info.getCreateTime());
                contentValues.put("category", info.getCategoryId());
                contentValues.put("name", info.getName());
                contentValues.put("area", info.getArea());
                contentValues.put("introduce", info.getIntroduce());
                contentValues.put("male_count", info.getMaleCount());
                contentValues.put("female_count", info.getFemaleCount());
                contentValues.put("group_avatar", info.getAvatarToken());
                contentValues.put("nick_name", info.getNickName());
                // replace removes any row already holding this id and inserts the new one, so
                // every column is rewritten from the current GroupInfo rather than merged with
                // stored values.
                mSQLiteDatabase.replace("t_group_info", null, contentValues);
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_group_info";
    }
}
