/*
 * Keeps one chat background per user id, pairing a style code with a data string. Writes go
 * through storeBackground, which hands a replace to submit, so a later save for the same user
 * overwrites the earlier row instead of adding one. getAllBackgrounds reads every row back into a
 * SparseArray keyed by user id. When an upgrade crosses version 27, onGlobalInitComplete copies
 * the backgrounds held by TableFriend into this table through the same storeBackground path.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableFriend;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.utils.Combo3;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.concurrent.Callable;

import message.content.BackgroundItem;

public class ChatBackgroundTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        // Each key is a column name and each value is its SQL type. user_id is the primary key,
        // which makes the replace in storeBackground act as an upsert.
        ContentValues values = new ContentValues();
        values.put("user_id", "integer");
        values.put("bg_style", "tinyint");
        values.put("bg_data", "text");
        String constraints = "primary key(user_id)";

        DatabaseUtil.createTable(db, getTableName(), values, constraints);
    }

    public void saveBackground(int userId, BackgroundItem item) {
        // A null item is ignored, so nothing is written and any background already stored for the
        // user stays.
        if (item == null) {
            return;
        }

        storeBackground(userId, item.getStyle(), item.getData());
    }

    public void storeBackground(final int userId, final int style, final String data) {
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues(2);
                values.put("user_id", userId);
                values.put("bg_style", style);
                values.put("bg_data", data);

                // replace removes any row with the same user_id before inserting, so each user has
                // at most one row.
                mSQLiteDatabase.replace(getTableName(), null, values);
            }
        });
    }

    public SparseArray<BackgroundItem> getAllBackgrounds() {
        return submit(new Callable<SparseArray<BackgroundItem>>() {
            @Override
            public SparseArray<BackgroundItem> call() throws Exception {
                // With an empty table the loop never runs, and an empty array is returned rather
                // than null.
                SparseArray<BackgroundItem> backgroundItems = new SparseArray<>();

                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    int bgStyle = cursor.getInt(cursor.getColumnIndex("bg_style"));
                    String bgData = cursor.getString(cursor.getColumnIndex("bg_data"));

                    BackgroundItem item = new BackgroundItem(bgStyle, bgData);
                    // user_id is unique in the table, so each row fills its own slot and no key is
                    // written twice.
                    backgroundItems.put(userId, item);
                }

                cursor.close();

                return backgroundItems;
            }
        });
    }

    /**
     * 数据合并
     * 升级到版本 27 时，把 TableFriend 中保存的聊天背景迁移到此处
     */
    @Override
    public void onGlobalInitComplete(int oldVersion, int newVersion) {
        // The migration runs whenever the upgrade crosses version 27 from a lower version.
        if (oldVersion < 27 && newVersion >= 27) {
            migrateBackgrounds();
        }
    }

    /**
     * 数据迁移
     * 迁移 TableFriend 中保存的背景图信息到此处
     */
    private void migrateBackgrounds() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Each Combo3 carries user id, style and data in that order, matching
                // storeBackground's parameters. Because that call replaces by user id, running the
                // migration again overwrites rows rather than duplicating them.
                for(Combo3<Integer, Integer, String> items : DatabaseManager.getDataTable(DbCommon.class, TableFriend.class).getChatBackground()) {
                    storeBackground(items.getV1(), items.getV2(), items.getV3());
                }
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_chat_background";
    }
}
