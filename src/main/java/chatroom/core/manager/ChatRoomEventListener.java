package chatroom.core.manager;

import chatroom.core.model.BeckonInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomInfo2;
import chatroom.core.model.RoomOnlineInfo;

import common.config.model.TopicLabel;

import java.util.List;

 /**
  * Callback for chat room events. Each method reports one kind of update, passing room or owner
  * ids and int type and result codes whose meanings come from the sender.
  */
 public interface ChatRoomEventListener {

        void onStateChanged(int state);

        void onCodeResult(int code, int result);

        void onRoomUpdate(int roomId, int type, int value, int desiredPluginId);

        void onMembersUpdate(int roomid, int type, int memberId, List<RoomInfo> memberList, int ownerId);

        void onSeatUpdate(int owner, int type, RoomInfo2 seat);

        void onMicUpdate(int owner, int type, boolean bIsAdd, long operator, int seatIndex);

        void onOnlineInfo(int owner, RoomOnlineInfo info);

        void onUserInfo(int owner, BeckonInfo info);

        void onRoomInfo(int type, RoomInfo info);

        void onSeatInfo(int owner, RoomInfo2 seatInfo);

        void onMemberList(int type, List<TopicLabel> values);

        void onError(int errorCode);

        void onResult(int owner, int result);

        void onEvent(int owner, int type, int result, int subType);
    }
