/*
 * Stores session and pes server details in t_master_info with one row per user, keyed by user_id,
 * inside the app-wide DbMaster file. loadMaster and both writers find the row by the user id
 * already set on the Master they receive, so that id must be set before the call. saveMaster
 * writes all six columns, session_id included, while syncMasterSessionId touches only session_id.
 * Each writer queries first and then updates or inserts. All work goes through submit on the
 * shared mSQLiteDatabase.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

public class TableMasterEx extends DataTable {

    public static final String TABLE_MASTER_INFO            = "t_master_info";
    public static final String FIELD_USER_ID                = "user_id";
    public static final String FIELD_AUTH_KEY               = "auth_key";
    public static final String FIELD_SESSION_ID             = "session_id";
    public static final String FIELD_PES_IP                 = "pes_ip";
    public static final String FIELD_PES_PORT               = "pes_port";
    public static final String FIELD_PES_ADDR               = "pes_addr";

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_USER_ID,                    "integer");
        contentValues.put(FIELD_AUTH_KEY,                   "text");
        contentValues.put(FIELD_SESSION_ID,                 "text");
        contentValues.put(FIELD_PES_IP,                     "bigint");
        contentValues.put(FIELD_PES_PORT,                   "integer");
        contentValues.put(FIELD_PES_ADDR,                   "text");

        // With user_id as the primary key, the table allows one row per user, so several accounts
        // can be kept side by side.
        DatabaseUtil.createTable(database, TABLE_MASTER_INFO, contentValues, "primary key(" + FIELD_USER_ID + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_MASTER_INFO;
    }

    public void loadMaster(final Master master) {
        submit(new Runnable() {
            @Override
            public void run() {
                // The lookup key comes from the master passed in, so a master with user id 42
                // gives "user_id = 42"; when no row matches, the master keeps its current values.
                String sqlWhere = FIELD_USER_ID + " = " + master.getUserId();
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO,
                        null,
                        sqlWhere,
                        null,
                        null,
                        null,
                        null);

                if (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
                    String authKey = cursor.getString(cursor.getColumnIndex(FIELD_AUTH_KEY));
                    String sessionId = cursor.getString(cursor.getColumnIndex(FIELD_SESSION_ID));
                    long pesIP = cursor.getLong(cursor.getColumnIndex(FIELD_PES_IP));
                    int pesPort = cursor.getInt(cursor.getColumnIndex(FIELD_PES_PORT));
                    String pesAddr = cursor.getString(cursor.getColumnIndex(FIELD_PES_ADDR));

                    // Writing user_id back sets the same value the row was looked up by, so the id
                    // does not change.
                    master.setUserId(userId);
                    master.setAuthKey(authKey);
                    master.setSessionId(sessionId);
                    master.setPesIP(pesIP);
                    master.setPesPort(pesPort);
                    master.setPesAddr(pesAddr);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public void saveMaster(final Master master) {
        if (master == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String sqlWhere = FIELD_USER_ID + " = " + master.getUserId();
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO,
                        null,
                        sqlWhere,
                        null,
                        null,
                        null,
                        null);

                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_USER_ID, master.getUserId());
                contentValues.put(FIELD_AUTH_KEY, master.getAuthKey());
                // Unlike TableMaster.saveMaster, session_id is written here too, so saving
                // overwrites the stored session with the master's current one, null included.
                contentValues.put(FIELD_SESSION_ID, master.getSessionId());
                contentValues.put(FIELD_PES_IP, master.getPesIP());
                contentValues.put(FIELD_PES_PORT, master.getPesPort());
                contentValues.put(FIELD_PES_ADDR, master.getPesAddr());

                // The same sqlWhere drives both the existence check and the update, so only this
                // user's row changes; insert adds a new row when the user has none.
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_MASTER_INFO, contentValues, sqlWhere, null);
                } else {
                    mSQLiteDatabase.insert(TABLE_MASTER_INFO, null, contentValues);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * Writes only session_id for this user id. When no row exists, the inserted row holds just
     * session_id and user_id.
     */
    public void syncMasterSessionId(final Master master) {
        if (master == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String sqlWhere = FIELD_USER_ID + " = " + master.getUserId();
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO,
                        null,
                        sqlWhere,
                        null,
                        null,
                        null,
                        null);

                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_SESSION_ID, master.getSessionId());

                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_MASTER_INFO, contentValues, sqlWhere, null);
                } else {
                    // The update clause already selects by user_id, so the id is added only when
                    // inserting, where the new row needs its key.
                    contentValues.put(FIELD_USER_ID, master.getUserId());
                    mSQLiteDatabase.insert(TABLE_MASTER_INFO, null, contentValues);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }
}
