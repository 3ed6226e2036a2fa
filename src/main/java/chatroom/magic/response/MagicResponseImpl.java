package chatroom.magic.response;

import java.util.ArrayList;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.magic.model.MagicInfo;

/**
 * A magic used in the room changes what the seats show, so the seats are refreshed.
 */
public class MagicResponseImpl implements MagicResponse {

    @Override
    public void onUseMagic(int result, MagicInfo info) {
        if (result == 0) {
            ChatRoomManagers.getMusicManager().refreshSeats();
        }
    }

    @Override
    public void onMemberMagicked(int result, ArrayList<MagicInfo> list) {
        if (result == 0 && list != null && !list.isEmpty()) {
            ChatRoomManagers.getMusicManager().refreshSeats();
        }
    }
}
