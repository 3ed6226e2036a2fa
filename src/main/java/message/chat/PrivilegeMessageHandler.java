/*
 * Decides whether a message was taken up as a privilege update. It returns true only when the
 * message has no cancel content, has sub type 11 and holds privilege items, which are copied into
 * a new list and saved.
 */
package message.chat;

import java.util.ArrayList;
import java.util.List;

import common.cache.BadgeManager;
import message.content.ActionCancelData;
import message.content.ChatMessage;
import privilege.manager.PrivilegeManager;
import privilege.model.PrivilegeItem;

/**
 * 处理特权相关消息
 */
public class PrivilegeMessageHandler {

    public static boolean handlePrivilegeMessage(ChatMessage msg) {
        if (!msg.hasContent(ActionCancelData.class)) {
            if (msg.getSubType() == 11 && msg.hasContent(PrivilegeItem.class)) {
                List<PrivilegeItem> datas = new ArrayList<>();
                datas.addAll(msg.getContents(PrivilegeItem.class));

                PrivilegeManager.save(datas);
                return true;
            }

            return false;
        } else {
            // Cancel content marks group badges read and still returns false.
            BadgeManager.markGroupRead();
        }
        return false;
    }

}
