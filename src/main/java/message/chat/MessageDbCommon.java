/*
 * Reads and writes interaction notifications in InteractionNotifyTable of the DbCommon database,
 * and dispatches the save and the full clear to the common thread.
 */
package message.chat;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.settings.RedDotSettings;
import app.database.table.InteractionNotifyTable;
import message.content.InteractionItem;

/***
 * 互动通知的数据库读写
 */

public class MessageDbCommon {

    // 写入数据库
    public static void insertRecord(final InteractionItem item) {
        // The save runs later on the common thread, so the row may not exist yet when insertRecord
        // returns.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).saveNotify(item);
            }
        });
    }

    /**
     * Marks notifications browsed and also turns the interaction red-dot setting off;
     * clearAllAsync clears the table instead and leaves that setting alone.
     */
    public static void clearAll() {
        // 将所有未读的通知标记为已浏览
        DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).markAllBrowsedAsync();
        RedDotSettings.setInteractionNotify(false);
    }

    public static void clearAllAsync() {
        Dispatcher.runOnCommonThread(() -> clearAllSync());
    }

    private static void clearAllSync() {
        DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).
                clearAllAsync();
    }
}
