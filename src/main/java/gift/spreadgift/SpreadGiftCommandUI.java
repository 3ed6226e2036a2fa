package gift.spreadgift;

import chatroom.core.manager.ChatRoomManager;

import com.torvedor.music.R;

/**
 * 口令红包: sent in the current room; receivers grab it by typing the command text.
 */
public class SpreadGiftCommandUI extends SpreadGiftRandomUI {
    /**
     * 房间口令红包, the from type that spread results report for it.
     */
    private static final int FROM_ROOM_COMMAND = 4;

    @Override
    protected int getMessageHint() {
        return R.string.spread_gift_command_hint;
    }

    @Override
    protected boolean isMessageRequired() {
        return true;
    }

    @Override
    protected int getSpreadType() {
        return FROM_ROOM_COMMAND;
    }

    @Override
    protected int getRoomId() {
        return (int) ChatRoomManager.getRoomData().getRoomId();
    }
}
