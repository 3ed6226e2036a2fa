/*
 * Caches gift products in t_cfg_gift_product, one row per product_id, mapping each row to a
 * GiftInfo and back through the inherited submit. Boolean fields are stored as 1 or 0 in tinyint
 * columns and turned back into booleans on load, while the begin and end dates are long values.
 * saveGiftProducts calls deleteAll and then inserts every product within one submitted task;
 * loadGiftProducts reads all rows in no requested order.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GiftProductTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_cfg_gift_product";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("product_id", "integer");
        columns.put("product_name", "text");
        columns.put("product_price", "integer");
        columns.put("room_anim_type", "tinyint");
        columns.put("me_anim_type", "tinyint");
        columns.put("product_weight", "integer");
        columns.put("product_begin_date", "bigint");
        columns.put("product_end_date", "bigint");
        columns.put("product_is_valid", "tinyint");
        columns.put("product_is_new", "tinyint");
        columns.put("shop_id", "integer");
        columns.put("is_svga", "tinyint");
        // product_id is the primary key; shop_id is a plain column with no constraint tying it to
        // t_cfg_gift_shop in this schema.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(product_id)");
    }

    public List<GiftInfo> loadGiftProducts() {
        return submit(new Callable<List<GiftInfo>>() {
            @Override
            public List<GiftInfo> call() throws Exception {
                List<GiftInfo> giftBundles = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query("t_cfg_gift_product", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("product_id"));
                    String name = cursor.getString(cursor.getColumnIndex("product_name"));
                    int price = cursor.getInt(cursor.getColumnIndex("product_price"));
                    int roomAnim = cursor.getInt(cursor.getColumnIndex("room_anim_type"));
                    int meAnim = cursor.getInt(cursor.getColumnIndex("me_anim_type"));
                    int weight = cursor.getInt(cursor.getColumnIndex("product_weight"));
                    // Dates are read with getLong to match the bigint columns, so they come back
                    // at full width.
                    long beginDate = cursor.getLong(cursor.getColumnIndex("product_begin_date"));
                    long endDate = cursor.getLong(cursor.getColumnIndex("product_end_date"));
                    int isValid = cursor.getInt(cursor.getColumnIndex("product_is_valid"));
                    int isNew = cursor.getInt(cursor.getColumnIndex("product_is_new"));
                    int shopId = cursor.getInt(cursor.getColumnIndex("shop_id"));
                    // Only a stored 1 reads as true; 0 or any other number reads as false.
                    boolean isSvga = cursor.getInt(cursor.getColumnIndex("is_svga")) == 1;

                    // The id goes through the constructor and every other column through a setter,
                    // mirroring the put calls in saveGiftProducts.
                    GiftInfo giftInfo = new GiftInfo(id);
                    giftInfo.setName(name);
                    giftInfo.setPrice(price);
                    giftInfo.setRoomAnimType(roomAnim);
                    giftInfo.setMeAnimType(meAnim);
                    giftInfo.setWeight(weight);
                    giftInfo.setBeginDate(beginDate);
                    giftInfo.setEndDate(endDate);
                    // Same 1-means-true rule as is_svga, applied to the valid and new flags read
                    // above.
                    giftInfo.setValid(isValid == 1);
                    giftInfo.setNew(isNew == 1);
                    giftInfo.setShopId(shopId);
                    giftInfo.setSvga(isSvga);

                    giftBundles.add(giftInfo);
                }
                cursor.close();
                return giftBundles;
            }
        });
    }

    public void saveGiftProducts(final List<GiftInfo> giftProductList) {
        if (giftProductList == null || giftProductList.isEmpty()) {
            // A null or empty list returns before deleteAll, so stored products stay untouched.
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                deleteAll();
                for (GiftInfo giftProduct : giftProductList) {
                    ContentValues values = new ContentValues();
                    values.put("product_id", giftProduct.getId());
                    values.put("product_name", giftProduct.getName());
                    values.put("product_price", giftProduct.getPrice());
                    values.put("room_anim_type", giftProduct.getRoomAnimType());
                    values.put("me_anim_type", giftProduct.getMeAnimType());
                    values.put("product_weight", giftProduct.getWeight());
                    values.put("product_begin_date", giftProduct.getBeginDate());
                    values.put("product_end_date", giftProduct.getEndDate());
                    // Each boolean is written as 1 or 0, the values the loader maps back to true
                    // and false.
                    values.put("product_is_valid", giftProduct.isValid() ? 1 : 0);
                    values.put("product_is_new", giftProduct.isNew() ? 1 : 0);
                    values.put("shop_id", giftProduct.getShopId());
                    values.put("is_svga", giftProduct.isSvga() ? 1 : 0);
                    // If two products share a product_id, the second insert breaks the key and
                    // returns -1, so the first one's row is kept.
                    mSQLiteDatabase.insert("t_cfg_gift_product", null, values);
                }
            }
        });
    }
}
