/*
 * Callback for the room's magic replies: each method gets a result code, plus either the magic
 * used or a list of magics.
 */
package chatroom.magic.response;

import java.util.ArrayList;

import chatroom.magic.model.MagicInfo;

/**
 * Receives the room's magic replies.
 */
public interface MagicResponse {

    void onUseMagic(int result, MagicInfo info);

    void onMemberMagicked(int result, ArrayList<MagicInfo> list);
}
