/*
 * Stores the signed-in account in t_master_info as a single row pinned to record_id 1, together
 * with its session, last location and pes server address. loadMaster copies that row into a
 * caller's Master, and saveMaster and syncMasterSessionId write it. Each writer first queries for
 * the row, then chooses update or insert. saveMaster writes every column except session_id, and
 * syncMasterSessionId writes only session_id, so the session survives saveMaster calls and is
 * stored only through syncMasterSessionId. All work goes through submit on the shared
 * mSQLiteDatabase.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

public class TableMaster extends DataTable {

    /**
     * TableMasterEx uses the same table name, but this table lives in the per-user DbCommon file
     * and that one in the DbMaster file, so the two are separate tables.
     */
    public static final String TABLE_MASTER_INFO            = "t_master_info";
    public static final String FIELD_RECORD_ID              = "record_id";
    public static final String FIELD_USER_ID                = "user_id";
    public static final String FIELD_ACCOUNT_TYPE           = "account_type";
    public static final String FIELD_ACCOUNT                = "account";
    public static final String FIELD_AUTH_KEY               = "auth_key";
    public static final String FIELD_SESSION_ID             = "session_id";
    public static final String FIELD_LBS_LOCATION           = "lbs_location";
    public static final String FIELD_LBS_LATITUDE           = "lbs_latitude";
    public static final String FIELD_LBS_LONGITUDE          = "lbs_longitude";
    public static final String FIELD_LBS_GEO_HASH           = "lbs_geo_hash";
    public static final String FIELD_PES_IP                 = "pes_ip";
    public static final String FIELD_PES_PORT               = "pes_port";
    public static final String FIELD_PES_ADDR               = "pes_addr";
    /**
     * Fixed key of the only row this class reads or writes; every query, update and insert matches
     * record_id against it.
     */
    public static final int DEFAULT_RECORDID                = 1;

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_RECORD_ID,                  "text");
        contentValues.put(FIELD_USER_ID,                    "integer");
        contentValues.put(FIELD_ACCOUNT_TYPE,               "integer");
        contentValues.put(FIELD_ACCOUNT,                    "text");
        contentValues.put(FIELD_AUTH_KEY,                   "text");
        contentValues.put(FIELD_SESSION_ID,                 "text");
        contentValues.put(FIELD_LBS_LOCATION,               "text");
        contentValues.put(FIELD_LBS_LATITUDE,               "text");
        contentValues.put(FIELD_LBS_LONGITUDE,              "text");
        contentValues.put(FIELD_LBS_GEO_HASH,               "text");
        contentValues.put(FIELD_PES_IP,                     "bigint");
        contentValues.put(FIELD_PES_PORT,                   "integer");
        contentValues.put(FIELD_PES_ADDR,                   "text");

        // record_id is the primary key; together with the fixed DEFAULT_RECORDID, this keeps the
        // table to one row.
        DatabaseUtil.createTable(database, TABLE_MASTER_INFO, contentValues, "primary key(" + FIELD_RECORD_ID + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_MASTER_INFO;
    }

    /**
     * Fills the given master in place rather than returning a result; if no row exists, the master
     * is left unchanged.
     */
    public void loadMaster(final Master master) {
        submit(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO,
                        null,
                        FIELD_RECORD_ID + " = " + DEFAULT_RECORDID,
                        null,
                        null,
                        null,
                        null);

                // moveToNext on a fresh cursor moves to the first row, and only that row is read,
                // since record_id is unique.
                if (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
                    int accountType = cursor.getInt(cursor.getColumnIndex(FIELD_ACCOUNT_TYPE));
                    String account = cursor.getString(cursor.getColumnIndex(FIELD_ACCOUNT));
                    String authKey = cursor.getString(cursor.getColumnIndex(FIELD_AUTH_KEY));
                    String sessionId = cursor.getString(cursor.getColumnIndex(FIELD_SESSION_ID));
                    String lbsLocation = cursor.getString(cursor.getColumnIndex(FIELD_LBS_LOCATION));
                    String lbsLatitude = cursor.getString(cursor.getColumnIndex(FIELD_LBS_LATITUDE));
                    String lbsLongitude = cursor.getString(cursor.getColumnIndex(FIELD_LBS_LONGITUDE));
                    String lbsGeoHash = cursor.getString(cursor.getColumnIndex(FIELD_LBS_GEO_HASH));
                    long pesIP = cursor.getLong(cursor.getColumnIndex(FIELD_PES_IP));
                    int pesPort = cursor.getInt(cursor.getColumnIndex(FIELD_PES_PORT));
                    String pesAddr = cursor.getString(cursor.getColumnIndex(FIELD_PES_ADDR));

                    master.setUserId(userId);
                    master.setAccountType(accountType);
                    master.setAccount(account);
                    master.setAuthKey(authKey);
                    master.setSessionId(sessionId);
                    master.setLocation(lbsLocation);
                    master.setGeoHash(lbsGeoHash);
                    master.setPesIP(pesIP);
                    master.setPesPort(pesPort);
                    master.setPesAddr(pesAddr);

                    // Latitude and longitude are stored as text. A null or empty value leaves the
                    // master's current coordinates as they are, which is what happens for a row
                    // created by syncMasterSessionId alone.
                    if (!TextUtils.isEmpty(lbsLatitude)) {
                        master.setLatitude(Double.parseDouble(lbsLatitude));
                    }

                    if (!TextUtils.isEmpty(lbsLongitude)) {
                        master.setLongitude(Double.parseDouble(lbsLongitude));
                    }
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
                // This query only tells whether row 1 exists; its contents are not read.
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO,
                        null,
                        FIELD_RECORD_ID + " = " + DEFAULT_RECORDID,
                        null,
                        null,
                        null,
                        null);

                // session_id is not put into these values, so update keeps the stored session and
                // insert leaves it null.
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_RECORD_ID, DEFAULT_RECORDID);
                contentValues.put(FIELD_USER_ID, master.getUserId());
                contentValues.put(FIELD_ACCOUNT_TYPE, master.getAccountType());
                contentValues.put(FIELD_ACCOUNT, master.getAccount());
                contentValues.put(FIELD_AUTH_KEY, master.getAuthKey());
                contentValues.put(FIELD_LBS_LOCATION, master.getLocation());
                // Coordinates go in as decimal text, e.g. 31.23 becomes "31.23", which loadMaster
                // parses back with Double.parseDouble.
                contentValues.put(FIELD_LBS_LATITUDE, String.valueOf(master.getLatitude()));
                contentValues.put(FIELD_LBS_LONGITUDE, String.valueOf(master.getLongitude()));
                contentValues.put(FIELD_LBS_GEO_HASH, master.getGeoHash());
                contentValues.put(FIELD_PES_IP, master.getPesIP());
                contentValues.put(FIELD_PES_PORT, master.getPesPort());
                contentValues.put(FIELD_PES_ADDR, master.getPesAddr());

                // A count above zero means row 1 exists, so it is updated in place; otherwise
                // insert creates it, with record_id 1 taken from the values above.
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_MASTER_INFO, contentValues, FIELD_RECORD_ID + " = " + DEFAULT_RECORDID, null);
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
     * Writes only session_id. When no row exists, the inserted row holds just record_id and
     * session_id.
     */
    public void syncMasterSessionId(final Master master) {
        if (master == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = mSQLiteDatabase.query(TABLE_MASTER_INFO,
                        null,
                        FIELD_RECORD_ID + " = " + DEFAULT_RECORDID,
                        null,
                        null,
                        null,
                        null);

                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_SESSION_ID, master.getSessionId());

                // The update's where clause already names row 1, so record_id is added only in the
                // insert branch, where the new row needs its key.
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_MASTER_INFO, contentValues, FIELD_RECORD_ID + " = " + DEFAULT_RECORDID, null);
                } else {
                    contentValues.put(FIELD_RECORD_ID, DEFAULT_RECORDID);
                    mSQLiteDatabase.insert(TABLE_MASTER_INFO, null, contentValues);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }
}
