/*
 * Defines the schema of t_friends_rooms_info, a friend-room record keyed on room_id, and reports
 * that table name to the inherited DataTable base.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

/**
 * 好友房间信息表操作类
 */
public class FriendRoomTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase database) {
        // Maps each column name to its SQL type string; DatabaseUtil.createTable receives this map
        // plus a trailing clause that makes room_id the primary key.
        ContentValues commentColumns = new ContentValues();
        commentColumns.put("room_id", "integer");
        commentColumns.put("room_name", "text");
        commentColumns.put("room_token", "integer");
        commentColumns.put("room_intro", "text");
        commentColumns.put("room_open", "text");
        commentColumns.put("room_limit_type", "integer");
        commentColumns.put("room_current_user_name", "integer");
        commentColumns.put("room_area", "text");
        commentColumns.put("topic_type", "integer");
        DatabaseUtil.createTable(database, "t_friends_rooms_info", commentColumns, "primary key(room_id)");
    }

    @Override
    public String getTableName() {
        return "t_friends_rooms_info";
    }
}
