/*
 * Keeps coin discount entries in t_cfg_coins_discount, one row per coins_price, with methods to
 * save, load and clear them through the inherited submit. Saving only inserts and never removes
 * older rows, so a caller replacing the whole set has to call clearCoinsDiscounts before
 * saveCoinsDiscounts.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.config.model.CoinsDiscount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CoinsDiscountTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_cfg_coins_discount";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("coins_price", "integer");
        columns.put("coins_count", "integer");
        columns.put("is_first", "integer");
        columns.put("begin_dt", "integer");
        columns.put("end_dt", "integer");
        // coins_price is the primary key, so two entries with the same price cannot both be
        // stored.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(coins_price)");
    }

    public void saveCoinsDiscounts(final List<CoinsDiscount> coinsDiscounts) {
        if (coinsDiscounts == null || coinsDiscounts.isEmpty()) {
            // Null or empty input returns without submitting anything, so existing rows are kept.
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                for (CoinsDiscount coinsDiscount : coinsDiscounts) {
                    ContentValues values = new ContentValues();
                    values.put("coins_price", coinsDiscount.getCoinsPrice());
                    values.put("coins_count", coinsDiscount.getCoinsCount());
                    values.put("is_first", coinsDiscount.getIsFirst());
                    values.put("begin_dt", coinsDiscount.getBeginDt());
                    values.put("end_dt", coinsDiscount.getEndDt());
                    // insert returns -1 instead of throwing when a row breaks the primary key, so
                    // an entry whose price is already stored is skipped and the old row stays.
                    mSQLiteDatabase.insert("t_cfg_coins_discount", null, values);
                }
            }
        });
    }

    public List<CoinsDiscount> loadCoinsDiscounts() {
        return submit(new Callable<List<CoinsDiscount>>() {
            @Override
            public List<CoinsDiscount> call() throws Exception {
                List<CoinsDiscount> coinsDiscounts = new ArrayList<>(5);
                // No order is requested, so entries come back in whatever order SQLite returns
                // them; an empty table gives an empty list.
                Cursor cursor = mSQLiteDatabase.query("t_cfg_coins_discount", null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int coinsPrice = cursor.getInt(cursor.getColumnIndex("coins_price"));
                    int coinsCount = cursor.getInt(cursor.getColumnIndex("coins_count"));
                    int isFirst = cursor.getInt(cursor.getColumnIndex("is_first"));
                    int beginDt = cursor.getInt(cursor.getColumnIndex("begin_dt"));
                    int endDt = cursor.getInt(cursor.getColumnIndex("end_dt"));
                    CoinsDiscount coinsDiscount = new CoinsDiscount(coinsPrice, coinsCount, isFirst, beginDt, endDt);
                    coinsDiscounts.add(coinsDiscount);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return coinsDiscounts;
            }
        });
    }

    public void clearCoinsDiscounts() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A null where clause deletes every row in the table.
                mSQLiteDatabase.delete("t_cfg_coins_discount", null, null);
            }
        });
    }
}
