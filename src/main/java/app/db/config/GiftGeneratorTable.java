/*
 * Stores gift exchange recipes in t_cfg_gift_generator as one row per pair of produced gift and
 * required gift, together with the required count. saveGiftGenerators calls deleteAll and then
 * flattens each recipe's materials into such rows, and loadGiftGenerators groups the rows by
 * gift_id back into one ExchangeRecipe each.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.ExchangeRecipe;
import gift.model.GiftItem;

import java.util.List;
import java.util.concurrent.Callable;

public class GiftGeneratorTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_cfg_gift_generator";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("gift_id", "integer");
        columns.put("need_gift_id", "integer");
        columns.put("need_gift_count", "integer");
        // The composite key allows one row per required gift within a recipe, so the same required
        // gift listed twice for one recipe is stored only once.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(gift_id,need_gift_id)");
    }

    public List<ExchangeRecipe> loadGiftGenerators() {
        return submit(new Callable<List<ExchangeRecipe>>() {
            @Override
            public List<ExchangeRecipe> call() throws Exception {
                // Rows are grouped by gift id, one recipe per generated gift
                SparseArray<ExchangeRecipe> giftGenerators = new SparseArray<>();
                Cursor cursor = mSQLiteDatabase.query("t_cfg_gift_generator", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int giftId = cursor.getInt(cursor.getColumnIndex("gift_id"));
                    int needGiftId = cursor.getInt(cursor.getColumnIndex("need_gift_id"));
                    int needGiftCount = cursor.getInt(cursor.getColumnIndex("need_gift_count"));

                    // Example: rows (10,3,2), (10,4,1) and (11,3,5) build recipe 10 with
                    // requirements 3×2 and 4×1, and recipe 11 with 3×5.
                    ExchangeRecipe exchangeRecipe = giftGenerators.get(giftId);
                    if (exchangeRecipe == null) {
                        exchangeRecipe = new ExchangeRecipe(giftId);
                        giftGenerators.put(giftId, exchangeRecipe);
                    }
                    exchangeRecipe.addRequirement(needGiftId, needGiftCount);
                }
                cursor.close();

                // The grouped recipes, one per distinct gift_id, are handed to
                // DataUtils.valueListAtSparseArray to form the returned list.
                return DataUtils.valueListAtSparseArray(giftGenerators);
            }
        });
    }

    public void saveGiftGenerators(final List<ExchangeRecipe> exchangeRecipes) {
        if (exchangeRecipes == null || exchangeRecipes.isEmpty()) {
            // Null or empty input returns before deleteAll, leaving earlier rows in place.
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                deleteAll();
                for (ExchangeRecipe exchangeRecipe : exchangeRecipes) {
                    // A recipe with no materials writes no row, so it will not come back from
                    // loadGiftGenerators.
                    for (GiftItem giftItem : exchangeRecipe.getMaterials()) {
                        ContentValues values = new ContentValues();
                        values.put("gift_id", exchangeRecipe.getGiftId());
                        values.put("need_gift_id", giftItem.getGiftId());
                        values.put("need_gift_count", giftItem.getCount());
                        mSQLiteDatabase.insert("t_cfg_gift_generator", null, values);
                    }
                }
            }
        });
    }
}
