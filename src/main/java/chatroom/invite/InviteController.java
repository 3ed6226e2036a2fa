package chatroom.invite;

import android.app.Activity;
import android.content.Context;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo;
import common.ui.BaseActivity;

/**
 * Starts the ways of inviting people to a room: the share sheet, or the friend picker that sends
 * the invitations.
 */
public class InviteController {

    /** Opens the friend picker for the room; inviteType tells the picker what kind of invite it sends. */
    public static void start(Context context, int inviteType, int roomId, long pcmsAddr, int pcmsPort) {
        RoomInviteFriendUI.start(context, inviteType, roomId, pcmsAddr, pcmsPort);
    }

    /** Opens the friend picker for the current room. */
    public static void invite(Context context, int inviteType, int roomId, String roomName, String ownerName) {
        RoomInfo room = ChatRoomManager.getRoomData();
        long pcmsAddr = room != null ? room.getPcmsAddress() : 0;
        int pcmsPort = room != null ? room.getPcmsPort() : 0;
        start(context, inviteType, roomId, pcmsAddr, pcmsPort);
    }

    /** After an entry limit was set: invites under that limit. */
    public static void startInvite(BaseActivity activity, int limitType, int roomId, String roomName, String password) {
        invite(activity, limitType, roomId, roomName, "");
    }

    /** Opens the share sheet of the room. */
    public static void showInvite(BaseActivity activity, int inviteType, int roomId, String shareTitle, String shareContent) {
        RoomInfo room = ChatRoomManager.getRoomData();
        long pcmsAddr = room != null ? room.getPcmsAddress() : 0;
        int pcmsPort = room != null ? room.getPcmsPort() : 0;
        new RoomInviteShareHelper(activity, roomId, inviteType, pcmsAddr, pcmsPort).show();
    }

    /** Invites friends (share sheet item, type 7). */
    public static void inviteFriends(Activity activity, int roomId) {
        invite(activity, 3, roomId, "", "");
    }

    /** Invites to the room (share sheet item, type 8). */
    public static void inviteToRoom(Activity activity, int roomId) {
        invite(activity, 2, roomId, "", "");
    }
}
