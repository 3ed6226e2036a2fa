/*
 * Caches gift definitions in t_cfg_gift_bean, one row per gift_id, converting between rows and
 * GiftBean objects through the inherited submit. saveGiftBeans calls the inherited deleteAll and
 * then inserts every given bean, all inside one submitted task, while loadGiftBeans rebuilds one
 * bean per row from its id constructor and setters.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import gift.model.GiftBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GiftBeanTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_cfg_gift_bean";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("gift_id", "integer");
        columns.put("gift_name", "text");
        columns.put("gift_price", "integer");
        columns.put("gift_charm", "integer");
        columns.put("gift_point", "integer");
        columns.put("gift_unit", "text");
        columns.put("gift_type_id", "integer");
        columns.put("gift_type_name", "text");
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(gift_id)");
    }

    public List<GiftBean> loadGiftBeans() {
        return submit(new Callable<List<GiftBean>>() {
            @Override
            public List<GiftBean> call() throws Exception {
                List<GiftBean> giftBeans = new ArrayList<>();
                // No order is requested, so beans come back in whatever order SQLite returns the
                // rows; an empty table yields an empty list.
                Cursor cursor = mSQLiteDatabase.query("t_cfg_gift_bean", null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int giftId = cursor.getInt(cursor.getColumnIndex("gift_id"));
                    String giftName = cursor.getString(cursor.getColumnIndex("gift_name"));
                    int giftPrice = cursor.getInt(cursor.getColumnIndex("gift_price"));
                    int giftCharm = cursor.getInt(cursor.getColumnIndex("gift_charm"));
                    int giftPoint = cursor.getInt(cursor.getColumnIndex("gift_point"));
                    String giftUnit = cursor.getString(cursor.getColumnIndex("gift_unit"));
                    int typeId = cursor.getInt(cursor.getColumnIndex("gift_type_id"));
                    String typeName = cursor.getString(cursor.getColumnIndex("gift_type_name"));

                    // Only the id goes through the constructor; the other seven columns are copied
                    // in by setters, each matching a column written in saveGiftBeans.
                    GiftBean giftBean = new GiftBean(giftId);
                    giftBean.setName(giftName);
                    giftBean.setPrice(giftPrice);
                    giftBean.setCharm(giftCharm);
                    giftBean.setPoint(giftPoint);
                    giftBean.setUnit(giftUnit);
                    giftBean.setTypeId(typeId);
                    giftBean.setTypeName(typeName);
                    giftBeans.add(giftBean);
                }
                cursor.close();

                return giftBeans;
            }
        });
    }

    public void saveGiftBeans(final List<GiftBean> giftBeans) {
        if (giftBeans == null || giftBeans.isEmpty()) {
            // A null or empty list returns before deleteAll is reached, so the stored gifts are
            // left as they are.
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // deleteAll is called inside the same task, before the loop, so it runs ahead of
                // every insert of this save.
                deleteAll();
                for (GiftBean giftBean : giftBeans) {
                    ContentValues values = new ContentValues();
                    values.put("gift_id", giftBean.getId());
                    values.put("gift_name", giftBean.getName());
                    values.put("gift_price", giftBean.getPrice());
                    values.put("gift_charm", giftBean.getCharm());
                    values.put("gift_point", giftBean.getPoint());
                    values.put("gift_unit", giftBean.getUnit());
                    values.put("gift_type_id", giftBean.getTypeId());
                    values.put("gift_type_name", giftBean.getTypeName());
                    // A second bean with a gift_id already inserted breaks the primary key; insert
                    // then returns -1 and the first bean's row is the one kept.
                    mSQLiteDatabase.insert("t_cfg_gift_bean", null, values);
                }
            }
        });
    }
}
