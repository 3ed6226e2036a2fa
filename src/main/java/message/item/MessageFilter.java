/*
 * Decides whether a chat message is shown. Only a type-8 message whose first data item is a
 * TipsData of tips type 14 is rejected; every other message is accepted.
 */
package message.item;

import message.content.ChatMessage;
import message.content.TipsData;

/**
 * 聊天消息过滤器，对特定类型消息类型、特定内容的消息进行过滤，不需要显示
 */
public class MessageFilter {

    public static boolean accept(ChatMessage message) {
        if (message.getMessageType() == 8) {
            if (message.getDataList() != null && message.getDataList().get(0) instanceof TipsData) {
                return ((TipsData) message.getDataList().get(0)).getTipsType() != 14;
            }
        }
        return true;
    }

}
