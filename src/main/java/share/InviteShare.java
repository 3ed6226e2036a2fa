/*
 * Hands a room invite to the invite controller: doShare calls inviteFriends for type 7 and
 * inviteToRoom for type 8 with the stored room id, and does nothing for any other type.
 */
package share;

import chatroom.invite.InviteController;

public class InviteShare extends ShareAction {

    private int roomId;
    private int inviteType;

    @Override
    public void buildShareText(String title, String content, String path, String url) {

    }

    @Override
    protected void doShare(Object content) {
        switch (inviteType){
            case 7:
                InviteController.inviteFriends(getActivity(),roomId);
                break;
            case 8:
                InviteController.inviteToRoom(getActivity(),roomId);
                break;
        }
    }
}
