/*
 * Declares the callbacks a chat room client receives, as abstract handlers plus default methods
 * named after single replies. Each default method passes its arguments unchanged and in the same
 * order to one abstract handler, so an implementer only has to write the abstract methods.
 * Overriding a default method instead takes that reply away from its handler.
 */
package chatroom.core.manager;

import chatroom.core.model.BeckonInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomOnlineInfo;

import common.config.model.TopicLabel;

import java.util.List;

 public interface ChatRoomEventListener {

        void onStateChanged(int state);

        void onCodeResult(int code, int result);

        void onRoomUpdate(int roomId, int type, int value, int desiredPluginId);

        void onMembersUpdate(int roomid, int type, int memberId, List<RoomInfo> memberList, int ownerId);

        void onSeatUpdate(int owner, int type, RoomProfile seat);

        void onMicUpdate(int owner, int type, boolean bIsAdd, long operator, int seatIndex);

        void onOnlineInfo(int owner, RoomOnlineInfo info);

        void onUserInfo(int owner, BeckonInfo info);

        void onRoomInfo(int type, RoomInfo info);

        void onSeatInfo(int owner, RoomProfile seatInfo);

        void onMemberList(int type, List<TopicLabel> values);

        void onError(int errorCode);

        void onResult(int owner, int result);

        void onEvent(int owner, int type, int result, int subType);

        // ---- The reply names the response parser calls, each handed to its handler above. ----

    default void onBeckonUser(int p0, int p1) {
            // The beckon reply lands in onResult, so an onResult implementation also sees every
            // onBeckonUser call, with its two ints as owner and result.
            onResult(p0, p1);
        }

        default void onGetChatRoomInfo(int p0, RoomProfile p1) {
            onSeatInfo(p0, p1);
        }

        default void onGetMyRoomList(int p0, int p1, int p2, List<RoomInfo> p3, int p4) {
            onMembersUpdate(p0, p1, p2, p3, p4);
        }

        default void onGetRoomOnlineInfo(int p0, RoomOnlineInfo p1) {
            onOnlineInfo(p0, p1);
        }

        default void onInviteFriendJoinRoom(int p0) {
            // The invite reply's single int reaches onStateChanged as the state.
            onStateChanged(p0);
        }

        default void onQueryBeckonCount(int p0, BeckonInfo p1) {
            onUserInfo(p0, p1);
        }

        default void onQueryChatroomTagPower(int p0, List<TopicLabel> p1) {
            onMemberList(p0, p1);
        }

        default void onQueryRoomPropertyInfo(int p0, RoomInfo p1) {
            onRoomInfo(p0, p1);
        }

        default void onRoomOpenStateChanged(int p0, int p1, boolean p2, long p3, int p4) {
            onMicUpdate(p0, p1, p2, p3, p4);
        }

        default void onSaveChatRoomSetting(int p0, int p1, RoomProfile p2) {
            onSeatUpdate(p0, p1, p2);
        }

        default void onSelfChatroomPraise(int p0) {
            // The praise reply's single int reaches onError as the error code, so onError
            // implementations get these calls too.
            onError(p0);
        }

        default void onSelfChatroomReport(int p0, int p1, int p2, int p3) {
            onEvent(p0, p1, p2, p3);
        }

        default void onTakeRoomAction(int p0, int p1, int p2, int p3) {
            // All four ints pass straight through, and the last one becomes desiredPluginId.
            onRoomUpdate(p0, p1, p2, p3);
        }

        default void onUpdGroupRoomStateSubscribe(int p0, int p1) {
            onCodeResult(p0, p1);
        }
    }
