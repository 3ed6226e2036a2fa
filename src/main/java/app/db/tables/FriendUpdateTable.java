/*
 * Stores one friend update per user in t_friend_upd, keyed on user_id. saveUpdate, deleteUpdate
 * and getUpdates all hand their work to the inherited submit and use the inherited
 * mSQLiteDatabase. Only getUpdates returns a value, through a Callable.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import friend.model.FriendUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 好友动态表操作
 */
public class FriendUpdateTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues updateColumns = new ContentValues();
        updateColumns.put("user_id", "integer");
        updateColumns.put("upd_type", "integer");
        updateColumns.put("upd_value", "text");
        DatabaseUtil.createTable(database, "t_friend_upd", updateColumns, "primary key(user_id)");
    }

    public void saveUpdate(final FriendUpdateInfo updateInfo) {
        if (updateInfo == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("user_id", updateInfo.getUserId());
                values.put("upd_type", updateInfo.getType());
                values.put("upd_value", updateInfo.getValue());
                // replace behaves as SQLite INSERT OR REPLACE. Because user_id is the primary key,
                // saving type 1 and then type 2 for user 7 leaves a single row holding type 2.
                mSQLiteDatabase.replace("t_friend_upd", null, values);
            }
        });
    }

    public void deleteUpdate(final int userId) {
        // 0 is treated as no user, so nothing is submitted.
        if (userId == 0) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = "user_id = " + userId;
                mSQLiteDatabase.delete("t_friend_upd", whereClause, null);
            }
        });
    }

    public List<FriendUpdateInfo> getUpdates() {
        return submit(new Callable<List<FriendUpdateInfo>>() {
            @Override
            public List<FriendUpdateInfo> call() throws Exception {
                List<FriendUpdateInfo> updates = new ArrayList<>();
                // Reads every row with no filter or ordering, so the list follows SQLite's row
                // order. An empty table yields an empty list.
                Cursor cursor = mSQLiteDatabase.query("t_friend_upd", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    int updateType = cursor.getInt(cursor.getColumnIndex("upd_type"));
                    String updateValue = cursor.getString(cursor.getColumnIndex("upd_value"));
                    // Each row becomes a new FriendUpdateInfo built from the three stored columns.
                    updates.add(new FriendUpdateInfo(userId, updateType, updateValue));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return updates;
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_friend_upd";
    }
}
