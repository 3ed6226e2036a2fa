/*
 * Stores trade reasons as code and description pairs keyed by code. saveTradeReasons inserts each
 * reason, getTradeReasons reads them back in ascending code order, and clearTradeReasons empties
 * the table. All three run through the inherited submit against mSQLiteDatabase, and the read
 * returns the Callable's result.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.config.model.TradeReason;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 交易原因表<br/>
 *
 */
public class TradeReasonTable extends DataTable {

    private static final String TABLE_NAME         = "t_cfg_trade_reason";
    private static final String COLUMN_REASON_CODE = "reason_code";
    private static final String COLUMN_REASON_DES  = "reason_description";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_REASON_CODE, "integer");
        contentValues.put(COLUMN_REASON_DES, "text");
        // The key on reason code makes an insert for a code that is already stored fail. Android's
        // insert returns -1 in that case and the old description remains, so changing a
        // description needs clearTradeReasons before saving.
        DatabaseUtil.createTable(sqLiteDatabase,TABLE_NAME,contentValues,"primary key(" + COLUMN_REASON_CODE + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public void saveTradeReasons(final List<TradeReason> reasons) {
        // Only null is rejected; an empty list still submits a task whose loop does nothing.
        if (reasons == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (TradeReason reason : reasons) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_REASON_CODE, reason.getCode());
                    values.put(COLUMN_REASON_DES, reason.getDescription());
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
            }
        });
    }

    public List<TradeReason> getTradeReasons() {
        return submit(new Callable<List<TradeReason>>() {
            @Override
            public List<TradeReason> call() throws Exception {
                return queryTradeReasons();
            }

            public List<TradeReason> queryTradeReasons() throws Exception {
                Cursor cursor = null;
                List<TradeReason> reasonList = new ArrayList<>();
                try {
                    cursor = mSQLiteDatabase.rawQuery(
                            "select * from " + TABLE_NAME + " order by " + COLUMN_REASON_CODE, null);

                    while (cursor.moveToNext()) {
                        int reasonCode = cursor.getInt(cursor.getColumnIndex(COLUMN_REASON_CODE));
                        String reasonDescription = cursor.getString(cursor.getColumnIndex(COLUMN_REASON_DES));
                        reasonList.add(new TradeReason(reasonCode, reasonDescription));
                    }
                } catch (Exception e) {
                    // The exception is thrown again so the finally block closes the cursor while
                    // the failure still reaches the caller of call.
                    throw e;
                } finally {
                    // The null check covers a failure inside rawQuery itself, before any cursor
                    // has been assigned.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return reasonList;
            }
        });
    }

    public void clearTradeReasons() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(TABLE_NAME, null, null);
            }
        });
    }

}
