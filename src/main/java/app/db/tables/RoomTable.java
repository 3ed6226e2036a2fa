/*
 * Caches room-list entries in t_room, keyed by room ID together with a room_type tag that
 * separates the ordinary list (type 0) from the special list (type 2). saveRooms and
 * saveSpecialRooms both go through insertRooms, and clearRooms and clearSpecialRooms both go
 * through deleteRoomsByType, so each list can be cleared and refilled without touching the other.
 * updateRoom rewrites the mutable fields of rooms that already exist, matched by ID. All database
 * work is wrapped in Runnables passed to the base class's submit and runs against its
 * mSQLiteDatabase.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import chatroom.core.model.RoomInfo;
import chatroom.roomlist.manager.RoomListCenter;

import java.util.List;

/**
 * 房间信息表
 */

public class RoomTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_room";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        String pk;

        // Column names here must match the keys written by updateRoom and insertRooms; room_type
        // is written only by insertRooms.
        ContentValues columns=new ContentValues();
        columns.put("_id", "bigint");//房间ID
        columns.put("owner_id", "integer");//房主ID
        columns.put("name", "text");//房间名称
        columns.put("max_user_num", "integer");//最大听众数量
        columns.put("max_speaker_num","integer");//最大说话人数
        columns.put("current_user_num","integer");//当前人数
        columns.put("create_dt","bigint");//创建时间
        columns.put("pcms_address","bigint");//混流地址
        columns.put("pcms_port","integer");//混流端口
        columns.put("discuss_topic","text");//主题
        columns.put("intro","text");//房间介绍
        columns.put("limit_type","integer");//限制
        columns.put("category","integer");//房间属性
        columns.put("charge","integer");//付费属性
        columns.put("current_order","integer");//当前排麦顺位
        columns.put("like_num","integer");//点赞人数
        columns.put("heat_num","integer");//热力峰值
        columns.put("popularity_num","integer");//人气峰值
        columns.put("favorite_num","integer");//收藏人数
        columns.put("order_id","integer");//序号
        columns.put("create_seconds","integer");//累计开播时长s
        columns.put("area","text");//城市
        columns.put("room_icon","integer");//房间头像
        columns.put("room_type","integer");//房间类型
        columns.put("topic_type","integer");//房间主题

        // The key pairs _id with room_type, so one room can be stored once per list. For example,
        // room 42 saved through saveRooms and through saveSpecialRooms gives the rows (42,0) and
        // (42,2).
        pk="primary key(_id,room_type)";

        DatabaseUtil.createTable(db, getTableName(), columns, pk);
    }

    /**
     * Overwrites the descriptive and counter columns of the rows for roomInfo's ID. The where
     * clause filters on _id only, so rows of both room types that share the ID change together. If
     * no row has that ID nothing changes, because update never inserts; _id and room_type are not
     * in values and keep their old values.
     */
    public void updateRoom(final RoomInfo roomInfo){
        submit(new Runnable() {
            @Override
            public void run() {
                String where="_id = "+roomInfo.getId();
                ContentValues values = new ContentValues();
                //房主ID
                values.put("owner_id",roomInfo.getOwnerId());
                //房间名称
                values.put("name",roomInfo.getName());
                //最大听众数量
                values.put("max_user_num",roomInfo.getMaxUserNum());
                //最大说话人数
                values.put("max_speaker_num",roomInfo.getMaxSpeakerNum());
                //当前人数
                values.put("current_user_num",roomInfo.getCurrentUserNum());
                //创建时间
                values.put("create_dt",roomInfo.getCreateDt());
                //混流地址
                values.put("pcms_address",roomInfo.getPcmsAddress());
                //混流端口
                values.put("pcms_port",roomInfo.getPcmsPort());
                //房间介绍
                values.put("intro",roomInfo.getIntro());
                //限制
                values.put("limit_type",roomInfo.getLimitType());
                //房间属性
                values.put("category",roomInfo.getCategory());
                //付费属性
                values.put("charge",roomInfo.getCharge());
                //当前排麦顺位
                values.put("current_order",roomInfo.getCurrentOrder());
                //点赞人数
                values.put("like_num",roomInfo.getLikeNum());
                //热力峰值
                values.put("heat_num",roomInfo.getHeatNum());
                //人气峰值
                values.put("popularity_num",roomInfo.getPopularityNum());
                //收藏人数
                values.put("favorite_num",roomInfo.getFavoriteNum());
                //序号
                values.put("order_id",roomInfo.getOrderId());
                //累计开播时长
                values.put("create_seconds",roomInfo.getCreateSeconds());
                //城市
                values.put("area",roomInfo.getArea());
                //房间头像
                values.put("room_icon",roomInfo.getRoomIcon());

                mSQLiteDatabase.update(getTableName(), values, where, null);
            }
        });

    }

    /**
     * Stores rooms as the ordinary list, room_type 0. Existing rows are not removed first, so
     * replacing the list takes a clearRooms call before this one.
     */
    public void saveRooms(List<RoomInfo> rooms){
        insertRooms(rooms,0);
    }

    /**
     * Works like saveRooms but tags the rows room_type 2, the value that clearSpecialRooms
     * deletes.
     */
    public void saveSpecialRooms(List<RoomInfo> rooms) {
        insertRooms(rooms,2);
    }

    /**
     * Inserts one row per room, tagged with roomType. A null or empty list returns at once, with
     * nothing logged or submitted. The task reads the same list object that was passed in when it
     * runs.
     */
    private void insertRooms(final List<RoomInfo> rooms, final int roomType) {
        if (rooms != null && !rooms.isEmpty()) {
            RoomListCenter.logMessage("save room date, list size : " + rooms.size() + "   room type : " + roomType);
            submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (RoomInfo room : rooms) {
                            ContentValues values = new ContentValues();
                            //房间ID
                            values.put("_id",room.getId());
                            //房主ID
                            values.put("owner_id",room.getOwnerId());
                            //房间名称
                            values.put("name",room.getName());
                            //最大听众数量
                            values.put("max_user_num",room.getMaxUserNum());
                            //最大说话人数
                            values.put("max_speaker_num",room.getMaxSpeakerNum());
                            //当前人数
                            values.put("current_user_num",room.getCurrentUserNum());
                            //创建时间
                            values.put("create_dt",room.getCreateDt());
                            //混流地址
                            values.put("pcms_address",room.getPcmsAddress());
                            //混流端口
                            values.put("pcms_port",room.getPcmsPort());
                            //房间介绍
                            values.put("intro",room.getIntro());
                            //限制
                            values.put("limit_type",room.getLimitType());
                            //房间属性
                            values.put("category",room.getCategory());
                            //付费属性
                            values.put("charge",room.getCharge());
                            //当前排麦顺位
                            values.put("current_order",room.getCurrentOrder());
                            //点赞人数
                            values.put("like_num",room.getLikeNum());
                            //热力峰值
                            values.put("heat_num",room.getHeatNum());
                            //人气峰值
                            values.put("popularity_num",room.getPopularityNum());
                            //收藏人数
                            values.put("favorite_num",room.getFavoriteNum());
                            //序号
                            values.put("order_id",room.getOrderId());
                            //累计开播时长
                            values.put("create_seconds",room.getCreateSeconds());
                            //城市
                            values.put("area",room.getArea());
                            //房间头像
                            values.put("room_icon",room.getRoomIcon());
                            //区分房间类型
                            values.put("room_type",roomType);

                            // insert reports a clash on the (_id, room_type) key by returning -1
                            // instead of throwing. So a room already stored with this type keeps
                            // its old row, and the loop goes on to the next room. Any exception
                            // that is thrown stops the remaining rooms and is only logged.
                            mSQLiteDatabase.insert(getTableName(), null, values);
                        }

                    } catch (Exception e) {
                        RoomListCenter.logMessage("save room data error : " + e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Deletes only room_type 0 rows; special rooms stay.
     */
    public void clearRooms(){
        deleteRoomsByType(0);
    }

    public void clearSpecialRooms(){
        deleteRoomsByType(2);
    }

    /**
     * Deletes every row with the given room_type, which is bound as a ? argument; a type with no
     * rows deletes nothing.
     */
    private void deleteRoomsByType(final int roomType){
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), "room_type = ?", new String[]{String.valueOf(roomType)});
            }
        });
    }
}
