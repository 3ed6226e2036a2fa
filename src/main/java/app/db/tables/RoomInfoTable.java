/*
 * Stores one room profile row per room_id in t_room_info and maps rows to and from RoomProfile
 * objects. createTable defines the schema with room_id as the sole key. saveRoomInfo writes a
 * whole profile with replace, loadRoomInfos reads every row back, and updateRoomInfoByOwner
 * patches rows by owner_id. Each read and write is wrapped in a task handed to the base class's
 * submit and runs against the base class's mSQLiteDatabase, so the column names must stay the same
 * across all four methods.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import chatroom.core.model.RoomProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 房主房间信息
 */

public class RoomInfoTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_room_info";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Maps each column name to its SQL type for DatabaseUtil.createTable. These names are the
        // keys that saveRoomInfo writes and loadRoomInfos looks up, so renaming one needs the same
        // change in both.
        ContentValues columns = new ContentValues();
        columns.put("room_id", "integer");
        columns.put("owner_id", "integer");
        columns.put("room_name", "text");
        columns.put("room_intro", "text");
        columns.put("topic_type", "integer");
        columns.put("charge_setting", "integer");
        columns.put("avatar_token", "integer");
        columns.put("expire_days", "integer");
        columns.put("max_online", "integer");
        columns.put("max_online_date", "bigint");
        columns.put("field_max_hot_value", "integer");
        columns.put("field_max_hot_value_date", "bigint");
        columns.put("open_date", "bigint");
        columns.put("last_refresh_dt", "bigint");
        // room_id alone is the key, so saveRoomInfo's replace overwrites any existing row for the
        // same room instead of adding a second one.
        String pk = "primary key(room_id)";
        DatabaseUtil.createTable(db, getTableName(), columns, pk);
    }

    /**
     * Returns every stored profile, in no set order because the query has no ORDER BY; an empty
     * table gives an empty list. The value returned is whatever the base class's submit yields for
     * this Callable.
     */
    public List<RoomProfile> loadRoomInfos(){
        return submit(new Callable<List<RoomProfile>>() {
            @Override
            public List<RoomProfile> call() throws Exception {
                return loadRoomInfos();
            }

            // Builds one RoomProfile per row from a full-table query, where a null column list
            // selects all columns. getColumnIndex gives -1 for a name that is not in the table, so
            // these names must match createTable.
            public List<RoomProfile> loadRoomInfos() {
                List<RoomProfile> roomInfos = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int roomId = cursor.getInt(cursor.getColumnIndex("room_id"));
                    int ownerId = cursor.getInt(cursor.getColumnIndex("owner_id"));
                    String roomName = cursor.getString(cursor.getColumnIndex("room_name"));
                    String roomIntro = cursor.getString(cursor.getColumnIndex("room_intro"));
                    int topicType = cursor.getInt(cursor.getColumnIndex("topic_type"));
                    int chargeSetting = cursor.getInt(cursor.getColumnIndex("charge_setting"));
                    int avatarToken = cursor.getInt(cursor.getColumnIndex("avatar_token"));
                    int expire_days = cursor.getInt(cursor.getColumnIndex("expire_days"));
                    int maxOnline = cursor.getInt(cursor.getColumnIndex("max_online"));
                    long maxOnlineDate = cursor.getLong(cursor.getColumnIndex("max_online_date"));
                    // open_date feeds setLastOpenSeconds and field_max_hot_value feeds
                    // setMaxHeatValue. The column names differ from the RoomProfile property
                    // names, with the same pairing as in saveRoomInfo.
                    long openDate = cursor.getLong(cursor.getColumnIndex("open_date"));
                    long lastRefreshDt = cursor.getLong(cursor.getColumnIndex("last_refresh_dt"));
                    int maxHotValue = cursor.getInt(cursor.getColumnIndex("field_max_hot_value"));
                    int maxHotValueDate = cursor.getInt(cursor.getColumnIndex("field_max_hot_value_date"));
                    roomInfos.add(new RoomProfile()
                            .setRoomId(roomId).setOwnerId(ownerId).setRoomName(roomName)
                            .setRoomIntro(roomIntro).setTopicType(topicType)
                            .setChargeSetting(chargeSetting).setRoomAvatarToken(avatarToken)
                            .setExpireDays(expire_days).setMaxOnline(maxOnline).setMaxOnlineDate(maxOnlineDate)
                            .setLastOpenSeconds(openDate).setLastRefreshDt(lastRefreshDt)
                            .setMaxHeatValue(maxHotValue).setMaxHeatValueDate(maxHotValueDate));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return roomInfos;
            }
        });
    }

    /**
     * Writes the whole profile as one row, and a null profile returns before anything is
     * submitted. Replace settles a room_id conflict by deleting the old row and inserting the new
     * one, so every column comes from this profile, including any column that
     * updateRoomInfoByOwner changed earlier.
     */
    public void saveRoomInfo(final RoomProfile roomInfo){
        if (roomInfo==null){
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("room_id", roomInfo.getRoomId());
                values.put("owner_id", roomInfo.getOwnerId());
                values.put("room_name", roomInfo.getRoomName());
                values.put("room_intro", roomInfo.getRoomIntro());
                values.put("topic_type", roomInfo.getTopicType());
                values.put("charge_setting", roomInfo.getChargeSetting());
                values.put("avatar_token", roomInfo.getRoomAvatarToken());
                values.put("expire_days", roomInfo.getExpireDays());
                values.put("max_online", roomInfo.getMaxOnline());
                values.put("max_online_date", roomInfo.getMaxOnlineDate());
                values.put("open_date", roomInfo.getLastOpenSeconds());
                values.put("last_refresh_dt", roomInfo.getLastRefreshDt());
                values.put("field_max_hot_value", roomInfo.getMaxHeatValue());
                values.put("field_max_hot_value_date", roomInfo.getMaxHeatValueDate());

                mSQLiteDatabase.replace(getTableName(), null, values);
            }
        });
    }

    /**
     * Applies the caller's values to every row owned by ownerId. The keys in values must be this
     * table's column names, such as room_name, not RoomProfile property names.
     */
    public void updateRoomInfoByOwner(final int ownerId,final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                // ownerId is an int, so concatenating it gives a plain numeric comparison. Every
                // row with that owner is updated, which can be several rooms, or none if no row
                // matches.
                String where = "owner_id = "+ownerId;
                mSQLiteDatabase.update(getTableName(),values,where,null);
            }
        });
    }
}
