/*
 * Declares the per-account functional SQLite database. The constructor prefixes the file name with
 * the account's master id, so each account opens its own file. getTables lists the table
 * definitions that the Database base class manages inside that file. Messages, groups, rooms,
 * music lists, emoji and search history are kept per account this way. Because the id is part of
 * the file name, code that opens this database must pass the id of the account whose data it
 * wants.
 */
package app.database;

import android.content.Context;

import app.db.config.PrivilegeInfoTable;

import app.db.tables.ChatBackgroundTable;
import app.db.tables.EmojiPackageTable;
import app.db.tables.FavoriteRoomTable;
import app.db.tables.FriendRoomTable;
import app.db.tables.FriendUpdateTable;
import app.db.tables.GiftNotifyTable;
import app.db.tables.GroupApplyTable;
import app.db.tables.GroupCacheTable;
import app.db.tables.GroupDeletedMessageTable;
import app.db.tables.GroupInfoTable;
import app.db.tables.GroupListTable;
import app.db.tables.GroupMemberTable;
import app.db.tables.GroupMessageTable;
import app.db.tables.GroupSmsTable;
import app.db.tables.HiddenMusicTable;
import app.db.tables.MessageNotifyTable;
import app.db.tables.MessageTable;
import app.db.tables.MusicCollectMappingTable;
import app.db.tables.MusicListTable;
import app.db.tables.MusicCollectListTable;
import app.db.tables.OrderTable;
import app.db.tables.PlacedTopTable;
import app.db.tables.RecentEmojiTable;
import app.db.tables.RoomInfoTable;
import app.db.tables.RoomRecordLikeTable;
import app.db.tables.RoomTable;
import app.db.tables.SearchHistoryTable;
import app.db.tables.TrackTable;
import app.db.tables.RenlaliaTable;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * app功能相关数据库，每个帐号独立一个数据库
 */

public class FunctionDatabase extends Database {

    private static final String FUNCTION_DB_NAME = "_pengpeng_function.sqlite";
    private static final int FUNCTION_DB_VERSION = 1;

    public FunctionDatabase(Context context, int masterId) {
        // The id is prepended as plain digits. For example, masterId 1024 opens
        // "1024_pengpeng_function.sqlite". Two instances built with different ids therefore never
        // share rows, even for the same table class.
        super(context, masterId + FUNCTION_DB_NAME, FUNCTION_DB_VERSION);
    }

    @Override
    public List<DataTable> getTables() {
        // Builds a new list on every call, with an initial capacity of 0 that grows as tables are
        // added. Nothing is cached between calls.
        List<DataTable> tables = new ArrayList<>(0);
        tables.add(new RenlaliaTable());
        tables.add(new MessageNotifyTable());
        tables.add(new OrderTable());
        tables.add(new RoomInfoTable());
        tables.add(new GiftNotifyTable());
        tables.add(new GroupApplyTable());
        tables.add(new GroupMemberTable());
        tables.add(new GroupInfoTable());
        tables.add(new GroupDeletedMessageTable());
        tables.add(new GroupListTable());
        tables.add(new FavoriteRoomTable());
        tables.add(new FriendRoomTable());
        tables.add(new RecentEmojiTable());
        tables.add(new RoomTable());
        tables.add(new RoomRecordLikeTable());
        tables.add(new TrackTable());
        tables.add(new MusicListTable());
        tables.add(new GroupCacheTable());
        tables.add(new FriendUpdateTable());
        tables.add(new MessageTable());
        tables.add(new GroupMessageTable());
        tables.add(new MusicCollectMappingTable());
        // PrivilegeInfoTable lives in the app.db.config package, but it is registered here rather
        // than in the config database. Its data is therefore stored per account.
        tables.add(new PrivilegeInfoTable());
        tables.add(new EmojiPackageTable());
        tables.add(new ChatBackgroundTable());
        tables.add(new GroupSmsTable());
        // MusicListTable and MusicCollectListTable are registered as two separate tables in the same
        // file.
        tables.add(new MusicCollectListTable());
        tables.add(new HiddenMusicTable());
        tables.add(new PlacedTopTable());
        tables.add(new SearchHistoryTable());
        return tables;
    }
}
