/*
 * Caches gift shops in t_cfg_gift_shop, one row per shop_id holding its name and a validity flag
 * stored as 1 or 0. saveGiftShops calls deleteAll and then inserts each GiftBundle within one
 * submitted task, and loadGiftShops builds a GiftBundle per row.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GiftShopTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_cfg_gift_shop";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("shop_id", "integer");
        columns.put("shop_name", "text");
        columns.put("shop_is_valid", "tinyint");
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(shop_id)");
    }

    public List<GiftBundle> loadGiftShops() {
        return submit(new Callable<List<GiftBundle>>() {

            @Override
            public List<GiftBundle> call() throws Exception {
                List<GiftBundle> giftBundles = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query("t_cfg_gift_shop", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int shopId = cursor.getInt(cursor.getColumnIndex("shop_id"));
                    String shopName = cursor.getString(cursor.getColumnIndex("shop_name"));
                    // Only a stored 1 sets the bundle valid; any other number reads as invalid.
                    int isValid = cursor.getInt(cursor.getColumnIndex("shop_is_valid"));

                    GiftBundle giftBundle = new GiftBundle(shopId);
                    giftBundle.setName(shopName);
                    giftBundle.setValid(isValid == 1);

                    giftBundles.add(giftBundle);
                }
                cursor.close();
                return giftBundles;
            }
        });
    }

    public void saveGiftShops(final List<GiftBundle> giftBundles) {
        if (giftBundles == null || giftBundles.isEmpty()) {
            // Null or empty input returns early, before deleteAll, so the stored shops are kept.
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                deleteAll();
                for (GiftBundle giftBundle : giftBundles) {
                    ContentValues values = new ContentValues();
                    // The key is taken from getShopId, and on load it is passed back through the
                    // GiftBundle constructor.
                    values.put("shop_id", giftBundle.getShopId());
                    values.put("shop_name", giftBundle.getName());
                    values.put("shop_is_valid", giftBundle.isValid() ? 1 : 0);
                    // A repeated shop_id breaks the primary key; insert returns -1 and the earlier
                    // row stays.
                    mSQLiteDatabase.insert("t_cfg_gift_shop", null, values);
                }
            }
        });
    }
}
