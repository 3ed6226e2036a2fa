/*
 * Chat message entry titled with a fixed room-notification string resource. Everything else is
 * inherited from ChatMessageItem.
 */
package message.item;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import message.content.ChatMessage;

public class RoomNotifyItem extends ChatMessageItem {
    public RoomNotifyItem(ChatMessage message, int count) {
        super(message, count);
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getContext().getString(R.string.message_room_notify);
    }
}
