/*
 * Keeps orders whose payment is not finished in table t_orderinfo_unfinished, one row per order
 * id, so they can be read back later. saveOrder writes or refreshes an order, getOrders rebuilds
 * every stored row as a ShopOrder, and deleteOrder removes an order by order id and payment type.
 * Every database access runs as a task passed to the inherited submit method. Only getOrders
 * returns the task's result, and saveOrder and deleteOrder return before their task is known to
 * have finished.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import shop.model.ShopOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描   述：用于保存未完成支付的订单
 */
public class OrderTable extends DataTable {

    /**
     * Tag passed to AppLogger for this class's log lines.
     */
    private final String logTag = "TableOrder";

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("order_id", "text");
        columns.put("product_id", "text");
        columns.put("price", "integer");
        columns.put("payment_type", "text");
        columns.put("trade_id", "text");
        columns.put("number", "integer");
        columns.put("gold_number", "integer");
        columns.put("pay_code", "text");
        columns.put("vac_code", "text");
        columns.put("ctc_pay_code", "text");
        columns.put("phone_imsi", "text");
        columns.put("prepay_id", "text");
        // order_id alone is the primary key, so the payment type is not part of a row's identity,
        // even though update and delete filter on it.
        DatabaseUtil.createTable(db, "t_orderinfo_unfinished", columns, "primary key(order_id)");
    }

    /**
     * Returns false only for a null order. Any other order gets true as soon as the task is
     * submitted, whatever the outcome of the write.
     */
    public boolean saveOrder(final ShopOrder order) {
        if (order == null) {
            AppLogger.d(logTag, "save order failed, order is null");
            return false;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // Both values come straight from the order. For example, order "A1" with payment
                // type "x" matches only a row that holds both values.
                String[] whereArgs = {order.getOrderId(), order.getPaymentType()};
                String selection = "order_id = ? AND payment_type = ?";
                Cursor cursor = mSQLiteDatabase.query("t_orderinfo_unfinished", null, selection, whereArgs, null, null, null);

                ContentValues values = new ContentValues();
                values.put("order_id", order.getOrderId());
                values.put("product_id", order.getProductId());
                values.put("price", order.getPrice());
                values.put("payment_type", order.getPaymentType());
                values.put("trade_id", order.getTradeId());
                values.put("number", order.getNumber());
                values.put("gold_number", order.getGoldNumber());
                values.put("pay_code", order.getPayCode());
                values.put("vac_code", order.getVacCode());
                values.put("ctc_pay_code", order.getCtcPayCode());
                values.put("phone_imsi", order.getPhoneImsi());
                values.put("prepay_id", order.getPrepayId());
                // A row with the same order id and payment type is updated in place with all
                // twelve columns; otherwise the insert branch below runs.
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update("t_orderinfo_unfinished", values, selection, whereArgs);
                } else {
                    // Inserting an order_id that already exists under another payment type
                    // conflicts with the primary key, so that row is replaced by this one.
                    mSQLiteDatabase.insertWithOnConflict("t_orderinfo_unfinished", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
        return true;
    }

    public List<ShopOrder> getOrders() {
        return submit(new Callable<List<ShopOrder>>() {
            @Override
            public List<ShopOrder> call() throws Exception {
                List<ShopOrder> orders = new ArrayList<>(0);
                // Reads every column of every row, with no filtering or ordering.
                String sql = "select * from t_orderinfo_unfinished";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String orderId = cursor.getString(cursor.getColumnIndex("order_id"));
                    String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                    // price is declared as an integer column but read as a double, the type in
                    // which the ShopOrder constructor receives it.
                    Double price = cursor.getDouble(cursor.getColumnIndex("price"));
                    String paymentType = cursor.getString(cursor.getColumnIndex("payment_type"));
                    String tradeId = cursor.getString(cursor.getColumnIndex("trade_id"));
                    String payCode = cursor.getString(cursor.getColumnIndex("pay_code"));
                    String vac_code = cursor.getString(cursor.getColumnIndex("vac_code"));
                    String ctc_code = cursor.getString(cursor.getColumnIndex("ctc_pay_code"));
                    String phoneImsi = cursor.getString(cursor.getColumnIndex("phone_imsi"));
                    String prepay_id = cursor.getString(cursor.getColumnIndex("prepay_id"));
                    int number = cursor.getInt(cursor.getColumnIndex("number"));
                    int goldNum = cursor.getInt(cursor.getColumnIndex("gold_number"));
                    // prepay_id is not a constructor argument, so it is set separately after the
                    // order is built.
                    ShopOrder order = new ShopOrder(orderId, productId, paymentType, price, tradeId, number, payCode, goldNum, vac_code, ctc_code, phoneImsi);
                    order.setPrepayId(prepay_id);
                    orders.add(order);
                }
                if (cursor != null) {
                    cursor.close();
                }

                return orders;
            }
        });
    }

    public void deleteOrder(final String orderId, final String paymentType) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Both the order id and the payment type must match, so an order stored under a
                // different payment type is kept.
                String sql = "delete from t_orderinfo_unfinished where order_id = ? and payment_type = ?";
                mSQLiteDatabase.execSQL(sql, new Object[]{orderId, paymentType});
            }
        });
    }


    @Override
    public String getTableName() {
        return "t_orderinfo_unfinished";
    }
}
