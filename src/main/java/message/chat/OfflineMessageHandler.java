/*
 * Stores only chat type 11 messages in the function database's message table, records their time
 * as the urgent message time, sets a static saved flag and posts proxy message 40070020. A message
 * of any other chat type has no effect.
 */
package message.chat;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import common.settings.UserSettings;
import message.content.ChatMessage;

public class OfflineMessageHandler {
    private static boolean messageSaved;

    public static void saveOfflineMessage(ChatMessage msg) {
        if(msg.getChatType() == 11){
            DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class)
                    .saveMessage(msg);
            UserSettings.setUrgentMessageTime(msg.getTime());
            messageSaved = true;
            MessageProxy.sendEmptyMessage(40070020);
        }
    }
}
