/*
 * Stores emoji package configuration in t_emoji_pkg_cfg, one row per pkg_id. saveEmojiPackages
 * writes the given list but leaves enable_state unset. updateEnableState then marks packages as
 * enabled by writing each pack id into that package's own enable_state column. getEmojiPackages
 * reads the rows in order_id order and treats a package as enabled only when its enable_state
 * equals its pkg_id. For the enabled flags to hold after a new save, updateEnableState has to run
 * again after saveEmojiPackages.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import common.widget.emoji.type.EmojiPackage;

public class EmojiPackageTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("pkg_id", "integer");
        values.put("pkg_name", "text");
        values.put("order_id", "tinyint");
        values.put("start_dt", "bigint");
        values.put("end_dt", "bigint");
        values.put("enable_state", "tinyint");
        String constraints = "primary key(pkg_id)";

        DatabaseUtil.createTable(db, getTableName(), values, constraints);
    }

    @Override
    public String getTableName() {
        return "t_emoji_pkg_cfg";
    }

    public List<EmojiPackage> getEmojiPackages() {
        return submit(new Callable<List<EmojiPackage>>() {
            @Override
            public List<EmojiPackage> call() throws Exception {
                List<EmojiPackage> results = new ArrayList<>();

                // Sorting by order_id ascending gives the display order; rows with equal order_id
                // come back in no defined order.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null,
                        "order_id");
                while (cursor.moveToNext()) {
                    int packId = cursor.getInt(cursor.getColumnIndex("pkg_id"));
                    String packName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    int orderId = cursor.getInt(cursor.getColumnIndex("order_id"));
                    long startDate = cursor.getLong(cursor.getColumnIndex("start_dt"));
                    long endDate = cursor.getLong(cursor.getColumnIndex("end_dt"));
                    int enableState = cursor.getInt(cursor.getColumnIndex("enable_state"));

                    EmojiPackage pack = new EmojiPackage(packId, packName);
                    pack.setStartDate(startDate);
                    pack.setEndDate(endDate);
                    pack.setOrderId(orderId);
                    // Example: after updateEnableState([5]), the row for pack 5 holds enable_state
                    // 5, so it reads as enabled. A row whose enable_state was never written reads
                    // as 0, so it counts as enabled only if its pack id is 0.
                    pack.setEnableState(enableState);
                    // 启用状态中保存的是包 id
                    pack.setEnabled(packId == enableState);
                    results.add(pack);
                }
                cursor.close();

                return results;
            }
        });
    }

    public void saveEmojiPackages(List<EmojiPackage> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }

        // deleteAll is called before the insert task is submitted, and the inserts below never
        // write enable_state.
        deleteAll();
        submit(new Runnable() {
            @Override
            public void run() {
                for (EmojiPackage pack : packages) {
                    ContentValues values = new ContentValues();
                    values.put("pkg_id", pack.getPackId());
                    values.put("pkg_name", pack.getPackName());
                    values.put("start_dt", pack.getStartDate());
                    values.put("end_dt", pack.getEndDate());
                    values.put("order_id", pack.getOrderId());
                    // CONFLICT_REPLACE removes any row with the same pkg_id and inserts a fresh
                    // one, so a duplicate id in the list keeps the last entry. The new row's
                    // enable_state is left empty whatever it held before.
                    mSQLiteDatabase.insertWithOnConflict(getTableName(), null,
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });
    }

    public void updateEnableState(List<Integer> packIdList) {
        // Null or empty lists are ignored, and ids with no matching row update nothing.
        if (packIdList == null || packIdList.isEmpty()) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // Each id is updated in its own statement; a package not in the list keeps
                // whatever enable_state it had.
                for (Integer packId : packIdList) {
                    String where = "pkg_id = ? ";
                    String[] whereArgs = new String[]{String.valueOf(packId)};

                    ContentValues values = new ContentValues();
                    values.put("enable_state", packId);
                    mSQLiteDatabase.update(getTableName(), values, where, whereArgs);
                }
            }
        });
    }
}
