/*
 * Caches room lists in t_favorite_info. The composite key (room_id, room_type) lets the same room
 * appear once per list type. saveRooms swaps every row of one room type for the given list.
 * updateFavoriteRoom changes or removes single rooms by id, acting only on room types 1 and 2.
 * Both hand their database work to submit; saveRooms returns true for any non-null list.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.List;

import chatroom.core.model.RoomInfo;

public class FavoriteRoomTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("room_id", "integer");
        values.put("room_owner_id", "integer");
        values.put("room_name", "text");
        values.put("room_token", "integer");
        values.put("room_intro", "text");
        values.put("room_open", "text");
        values.put("room_limit_type", "integer");
        values.put("room_current_user_name", "integer");
        values.put("room_area", "text");
        values.put("room_type", "integer");
        values.put("room_topic_type", "integer");
        String constraints = "primary key(room_id,room_type)";

        DatabaseUtil.createTable(db, getTableName(), values, constraints);
    }

    public boolean saveRooms(final List<RoomInfo> rooms,final int roomType) {
        // A null list returns false and writes nothing. An empty list still clears every row of
        // roomType.
        if (rooms == null) {
            AppLogger.d(TAG, "saveRooms failed, rooms is null");
            return false;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // Deleting by type first turns the save into a full replacement for that type,
                // while rows of other types stay untouched.
                mSQLiteDatabase.delete(getTableName(),"room_type = ?", new String[]{String.valueOf(roomType)});
                for (RoomInfo roomInfo : rooms) {
                    ContentValues values = new ContentValues();
                    values.put("room_id", roomInfo.getRoomId());
                    values.put("room_owner_id", roomInfo.getOwnerId());
                    values.put("room_name", roomInfo.getRoomName());
                    values.put("room_token", roomInfo.getToken());
                    values.put("room_intro", roomInfo.getIntro());
                    // room_open receives a boolean, and room_current_user_name receives the
                    // current user count.
                    values.put("room_open", roomInfo.isOpen());
                    values.put("room_limit_type", roomInfo.getLimitType());
                    values.put("room_current_user_name", roomInfo.getCurrentUserCount());
                    values.put("room_area", roomInfo.getArea());
                    values.put("room_type", roomType);
                    // This is a plain insert, so a second entry with the same room id in one list
                    // breaks the composite key and is not stored; the first entry stays.
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }
            }
        });

        AppLogger.d(TAG, "saveRooms success");
        return true;
    }

    public void updateFavoriteRoom(int userId, int roomType,int operateType) {
        /** 1:update 2:delete  */
        submit(new Runnable() {
            @Override
            public void run() {
                // Operation 1 acts only when roomType is 1: it moves this room's row from type 1
                // to type 2. The userId argument is matched against room_id.
                if(operateType == 1){
                    if(roomType == 1){
                        ContentValues values = new ContentValues();
                        values.put("room_type",2);
                        mSQLiteDatabase.update(getTableName(),values,"room_id = ? and room_type = ?", new String[]{String.valueOf(userId),String.valueOf(1)});
                    }
                }else if (operateType == 2){
                    // Deleting with roomType 1 removes every row for that room id, including its
                    // type-2 row. Deleting with roomType 2 removes only the type-2 row. Any other
                    // operation or type changes nothing.
                    if(roomType == 1){
                        mSQLiteDatabase.delete(getTableName(), "room_id = ? ", new String[]{String.valueOf(userId)});
                    }else if (roomType == 2){
                        mSQLiteDatabase.delete(getTableName(), "room_id = ? and room_type = ?", new String[]{String.valueOf(userId),String.valueOf(roomType)});
                   }
                }
            }

        });
    }

    @Override
    public String getTableName() {
        return "t_favorite_info";
    }
}
