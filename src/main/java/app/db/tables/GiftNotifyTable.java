/*
 * Keeps a local history of gift notifications in table_gift_notify, which is created with no key
 * clause, so identical rows can coexist. saveNotify stores a product notify as one row through
 * saveOrUpdateNotify, and a plain gift notify as one already-played row per gift. savePlayedNotify
 * and markAllPlayed set play_anim to 1, while loadUnplayedNotifies reads rows where it is still 0
 * or null. loadNotifiesBefore pages backwards through reach_dt, and trimOldNotifies drops rows
 * older than the hundredth newest. All work goes through the inherited submit and mSQLiteDatabase.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftItem;
import gift.model.GiftNotify;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * db table sql mangner for giftNotify
 */
public class GiftNotifyTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase database) {
        // play_anim and give_module are declared tinyint, which SQLite gives integer affinity, so
        // getInt reads them back as numbers.
        ContentValues columns = new ContentValues();
        columns.put("user_id", "integer");
        columns.put("user_name", "text");
        columns.put("gift_id", "integer");
        columns.put("gift_count", "integer");
        columns.put("give_module", "tinyint");
        columns.put("reach_dt", "integer");
        columns.put("play_anim", "tinyint");
        columns.put("product_id", "integer");
        columns.put("flag", "integer");
        columns.put("product_cnt", "integer");
        DatabaseUtil.createTable(database, "table_gift_notify", columns, "");
    }

    public List<GiftNotify> loadNotifiesBefore(final long time) {
        return submit(new Callable<List<GiftNotify>>() {
            @Override
            public List<GiftNotify> call() throws Exception {
                ArrayList<GiftNotify> giftItemArrayList = new ArrayList<GiftNotify>(0);
                String selection = "";
                // time 0 means the first page and applies no filter. Otherwise only rows strictly
                // older than time match, so passing the oldest reach_dt of the previous page
                // fetches the next page.
                if (time != 0) {
                    selection = "reach_dt<" + time;
                }
                // Newest first with a limit of 20. One call returns at most 20 objects, and fewer
                // when rows are skipped below.
                Cursor cursor = mSQLiteDatabase.query("table_gift_notify", null, selection, null, null, null, "reach_dt desc", "20");
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                    int giftId = cursor.getInt(cursor.getColumnIndexOrThrow("gift_id"));
                    int giftCount = cursor.getInt(cursor.getColumnIndexOrThrow("gift_count"));
                    long reachDt = cursor.getLong(cursor.getColumnIndexOrThrow("reach_dt"));
                    int isPlayed = cursor.getInt(cursor.getColumnIndexOrThrow("play_anim"));
                    int productId = cursor.getInt(cursor.getColumnIndex("product_id"));
                    int giveModule = cursor.getInt(cursor.getColumnIndex("give_module"));
                    int productCnt = cursor.getInt(cursor.getColumnIndex("product_cnt"));
                    // A row with neither a product id nor a gift id has nothing to show and is
                    // skipped. This includes a bare row inserted by savePlayedNotify, whose null
                    // ids read as 0.
                    if (productId == 0 && giftId == 0) {
                        continue;
                    }
                    GiftNotify giftItem = new GiftNotify(userId, userName, reachDt);
                    giftItem.setGiveModule(giveModule);
                    giftItem.setProductId(productId);
                    giftItem.setProductCount(productCnt);
                    // Only a stored 1 counts as played; a null play_anim reads as 0 and so counts
                    // as unplayed.
                    giftItem.setPlayed(isPlayed == 1);
                    // Gift detail is attached only when both id and count are non-zero. Product
                    // rows from saveNotify leave gift_id null, so they carry only product fields.
                    if (giftId != 0 && giftCount != 0) {
                        giftItem.addGift(giftId, giftCount);
                    }
                    giftItemArrayList.add(giftItem);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return giftItemArrayList;
            }
        });
    }

    public List<GiftNotify> loadUnplayedNotifies() {
        return submit(new Callable<List<GiftNotify>>() {
            @Override
            public List<GiftNotify> call() throws Exception {
                ArrayList<GiftNotify> giftItemArrayList = new ArrayList<GiftNotify>(0);
                // Null must be matched because product rows written by saveNotify never set
                // play_anim.
                String selection = "play_anim is null or play_anim = 0";
                // No ordering or limit, so every unplayed row comes back.
                Cursor cursor = mSQLiteDatabase.query("table_gift_notify", null, selection, null, null, null, null);
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                    int giftId = cursor.getInt(cursor.getColumnIndexOrThrow("gift_id"));
                    int giftCount = cursor.getInt(cursor.getColumnIndexOrThrow("gift_count"));
                    long reachDt = cursor.getLong(cursor.getColumnIndexOrThrow("reach_dt"));
                    int isPlayed = cursor.getInt(cursor.getColumnIndexOrThrow("play_anim"));
                    int productId = cursor.getInt(cursor.getColumnIndex("product_id"));
                    int giveModule = cursor.getInt(cursor.getColumnIndex("give_module"));
                    int productCnt = cursor.getInt(cursor.getColumnIndex("product_cnt"));
                    if (productId == 0 && giftId == 0) {
                        continue;
                    }
                    // Uses the same row mapping and skip rule as loadNotifiesBefore.
                    GiftNotify gift = new GiftNotify(userId, userName, reachDt);
                    gift.setProductId(productId);
                    gift.setProductCount(productCnt);
                    gift.setGiveModule(giveModule);
                    gift.setPlayed(isPlayed == 1);
                    if (giftId != 0 && giftCount != 0) {
                        gift.addGift(giftId, giftCount);
                    }
                    giftItemArrayList.add(gift);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return giftItemArrayList;
            }
        });
    }

    public void saveNotify(final GiftNotify item) {
        if (item == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // A notify with a product id, or with no gifts at all, becomes one row; otherwise
                // each gift gets its own row. For example, productId 0 with gifts (5, 2) and (9,
                // 1) inserts two rows, each with play_anim 1.
                if (item.getProductId() != 0 || item.getGifts().isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put("user_id", item.getUserId());
                    values.put("user_name", item.getUserName());
                    values.put("reach_dt", item.getReachTime());
                    values.put("product_id", item.getProductId());
                    values.put("give_module", item.getGiveModule());
                    values.put("flag", item.getFlag());
                    values.put("product_cnt", item.getProductCount());
                    // The product row goes through saveOrUpdateNotify. A positive flag with a
                    // matching reach_dt therefore overwrites the earlier row instead of adding
                    // another.
                    saveOrUpdateNotify(item.getFlag(), item.getReachTime(), values);
                } else {
                    // one row per gift, already marked as played
                    for (GiftItem giftItem : item.getGifts()) {
                        ContentValues v = new ContentValues();
                        v.put("user_id", item.getUserId());
                        v.put("user_name", item.getUserName());
                        v.put("reach_dt", item.getReachTime());
                        v.put("product_id", item.getProductId());
                        v.put("flag", item.getFlag());
                        v.put("gift_id", giftItem.getGiftId());
                        v.put("gift_count", giftItem.getCount());
                        v.put("play_anim", 1);
                        v.put("give_module", item.getGiveModule());
                        v.put("product_cnt", item.getProductCount());
                        // Gift rows bypass the flag lookup and are always inserted.
                        mSQLiteDatabase.insert("table_gift_notify", null, v);
                    }
                }
            }
        });
    }

    /**
     * Upserts by the pair (flag, reachDt) when flag is positive; a flag of 0 or below always
     * inserts a new row. It makes its own submit call, which runs nested inside saveNotify's task
     * when called from there.
     */
    private void saveOrUpdateNotify(final int flag, final long reachDt, final ContentValues values) {
        AppLogger.i("leetag", "saveGiftNotify db version =  " + mSQLiteDatabase.getVersion());
        submit(new Runnable() {
            @Override
            public void run() {
                if (flag > 0) {
                    String whereClause = "flag =  " + flag + " and reach_dt = " + reachDt;
                    Cursor cursor = mSQLiteDatabase.query("table_gift_notify", null, whereClause, null, null, null, null);
                    // update changes every row matching the pair, so any duplicates already
                    // present all receive the same values.
                    if (cursor.getCount() > 0) {
                        mSQLiteDatabase.update("table_gift_notify", values, whereClause, null);
                    } else {
                        mSQLiteDatabase.insert("table_gift_notify", null, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    mSQLiteDatabase.insert("table_gift_notify", null, values);
                }
            }
        });
    }

    public void savePlayedNotify(final int flag, final long reachDt) {
        // Non-positive flags could never match a row and are ignored. When no row matches yet, a
        // bare row holding only flag, reach_dt and play_anim is inserted, and the load methods
        // later skip it.
        if (flag <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        values.put("reach_dt", reachDt);
        values.put("play_anim", 1);
        saveOrUpdateNotify(flag, reachDt, values);
    }

    public void markAllPlayed() {
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("play_anim", 1);
                // A null where clause updates every row, including product rows whose play_anim
                // was null. loadUnplayedNotifies then returns nothing until new rows arrive.
                mSQLiteDatabase.update("table_gift_notify", values, null, null);
            }
        });
    }

    /**
     * Keeps only the newest 100 notifies.
     */
    public void trimOldNotifies() {
        submit(new Runnable() {
            @Override
            public void run() {
                String sql = "select * from table_gift_notify order by reach_dt desc limit 100";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                // The last row of the newest-100 window holds the cut-off reach_dt. With 150 rows
                // at distinct times, the 100th newest time becomes the cut-off and 50 rows are
                // deleted. Rows tied with the cut-off time all stay. moveToLast returns false only
                // for an empty table.
                if (cursor.moveToLast()) {
                    long smsCreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("reach_dt"));
                    String[] args = {String.valueOf(smsCreateTime)};
                    // reach_dt < ? is strict, so with 100 rows or fewer nothing older than the
                    // last row exists and nothing is deleted.
                    mSQLiteDatabase.delete("table_gift_notify", "reach_dt < ?", args);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public String getTableName() {
        return "table_gift_notify";
    }
}
