/*
 * Caches group descriptions in t_group_cache, keyed on group_id. saveGroups inserts a batch,
 * updateGroup rewrites one existing row, and clearGroups empties the table. Each call hands a task
 * to the inherited submit and writes through the inherited mSQLiteDatabase.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import group.chat.GroupManager;
import group.model.GroupInfo;

import java.util.List;

/**
 * 群列表缓存表操作类
 */
public class GroupCacheTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues updateColumns = new ContentValues();
        updateColumns.put("group_id", "integer");
        updateColumns.put("group_name", "text");
        updateColumns.put("category", "smallint");
        updateColumns.put("current_user_count", "integer");
        updateColumns.put("max_user_num", "integer");
        updateColumns.put("group_area", "text");
        updateColumns.put("create_dt", "bigint");
        updateColumns.put("group_introduce", "text");
        DatabaseUtil.createTable(database, "t_group_cache", updateColumns, "primary key(group_id)");
    }

    public void saveGroups(final List<GroupInfo> groups) {
        // Null or empty lists return before anything is logged or submitted.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        GroupManager.logGroupMessage("save group date, list size : " + groups.size());

        submit(new Runnable() {
            @Override
            public void run() {
                // The try wraps the whole loop, so an exception on one group stops the rest of the
                // batch, and the exception is only logged.
                try {
                    for (GroupInfo group : groups) {
                        ContentValues values = new ContentValues();
                        values.put("group_id", group.getId());
                        values.put("group_name", group.getName());
                        values.put("category", group.getCategoryId());
                        values.put("current_user_count", group.getCurrentMemberCount());
                        values.put("max_user_num", group.getMemberCount());
                        values.put("group_area", group.getArea());
                        values.put("create_dt", group.getCreateTime());
                        values.put("group_introduce", group.getIntroduce());
                        // SQLiteDatabase.insert reports a primary-key conflict by returning -1
                        // rather than throwing. A group_id already cached therefore keeps its old
                        // values, and the loop continues.
                        mSQLiteDatabase.insert("t_group_cache", null, values);
                    }
                } catch (Exception e) {
                    GroupManager.logGroupMessage("save room data error : " + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateGroup(final GroupInfo group) {
        if (group == null) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // Matches by group_id through a bound argument. If no cached row has that id,
                // nothing is written, because update never inserts.
                String whereClause = "group_id = ?";
                String[] whereArgs = {String.valueOf(group.getId())};
                ContentValues values = new ContentValues();
                values.put("group_id", group.getId());
                values.put("group_name", group.getName());
                values.put("category", group.getCategoryId());
                values.put("current_user_count", group.getCurrentMemberCount());
                values.put("max_user_num", group.getMemberCount());
                values.put("group_area", group.getArea());
                values.put("create_dt", group.getCreateTime());
                values.put("group_introduce", group.getIntroduce());
                mSQLiteDatabase.update("t_group_cache", values, whereClause, whereArgs);
            }
        });
    }

    public void clearGroups() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A null where clause removes every cached group.
                mSQLiteDatabase.delete("t_group_cache", null, null);
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_group_cache";
    }
}
