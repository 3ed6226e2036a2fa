/*
 * Receives chat-room server replies through ChatRoomEventListener and turns each into local side
 * effects. In most handlers a MessageProxy message carrying the result code follows. A result of 0
 * is treated as success. On success the handlers refresh RoomInfoManager caches, FunctionDatabase
 * tables, RoomListCenter pages or AllOnlineRoomManager. Some also end a pending TransactionManager
 * transaction so a waiting caller receives the data. In most handlers the message is posted after
 * the local updates. The class holds no state of its own.
 */
package chatroom.core.manager;

import chatroom.core.model.BeckonInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomPage;
import chatroom.roomlist.manager.RoomListCenter;
import chatroom.roomlist.manager.source.AllOnlineRoomManager;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.DebugConfig;

import com.torvedor.music.R;

import common.config.model.TopicLabel;

import app.database.FunctionDatabase;
import app.db.tables.FavoriteRoomTable;
import app.db.tables.RoomInfoTable;
import app.db.tables.RoomTable;

import java.util.List;

public class ChatRoomEventHandler implements ChatRoomEventListener {

    @Override
    public void onSeatUpdate(int result, int uid, RoomProfile RoomProfile) {
        // The profile must be non-null because toString runs in this log line before any check.
        ChatRoomManager.logMessage("----------onSaveChatRoomSetting(), result:" + result + ", uid:" + uid + ", info:" + RoomProfile.toString());
        if (result == 0) {
            // Only a successful reply reaches the cache, but the message below goes out for any
            // result.
            RoomInfoManager.updateRoomInfo(uid, RoomProfile);
        }
        MessageProxy.sendMessage(40120035, result);
    }

    @Override
    public void onSeatInfo(int result, RoomProfile info) {
        ChatRoomManager.logMessage("----------onGetChatRoomInfo(), result:" + result + ", info:" + info.toString());
        if (result == 0) {
            info.setLastRefreshDt(System.currentTimeMillis());
            // Replaces the favorite count in the reply with the one RoomInfoManager already holds
            // for this owner, so the saved profile keeps the local count. getRoomInfo must return
            // non-null here.
            int favoriteCount = RoomInfoManager.getRoomInfo(info.getOwnerId(), null, false).getFavoriteCount();
            info.setFavoriteCount(favoriteCount);
            RoomInfoManager.saveRoomInfo(info);
            RoomInfoManager.ensureRoomName();

            // Applies only when the reply is for the room ChatRoomManager currently holds. The
            // background id is then taken from the reply unless the current id is 999, which is
            // left as it is.
            if (info.getOwnerId() == ChatRoomManager.getRoomData().getOwnerId()) {
                if (ChatRoomManager.getRoomBgId() != 999) {
                    ChatRoomManager.setRoomBgId(info.getRoomBgId());
                }
            }
            // Runs after the in-memory save and stores a copy made with the RoomProfile copy
            // constructor.
            DatabaseManager.getDataTable(FunctionDatabase.class, RoomInfoTable.class).saveRoomInfo(new RoomProfile(info));
        } else {
            // On failure only the room's refresh time is touched; the cached profile is left
            // unchanged.
            RoomInfoManager.touchRefreshTime(info.getRoomId());
        }
        // Ends the transaction for any result. The key is built from the owner id, so owner 123
        // gives "123_getChatRoomInfo", and the profile goes to whoever waits on that key.
        TransactionManager.endTransaction(String.format("%s_getChatRoomInfo", info.getOwnerId()), info);
        MessageProxy.sendMessage(40120037, result, info.getOwnerId());
    }

    @Override
    public void onStateChanged(int result) {
        ChatRoomManager.logMessage("----------onInviteFriendJoinRoom(), result:" + result);
        MessageProxy.sendMessage(40120036, result);
    }

    @Override
    public void onMembersUpdate(int result, int total, int size, List<RoomInfo> list, int stayDuration) {
        // The list must be non-null since its size is logged.
        ChatRoomManager.logMessage("----------onGetMyRoomList(), result:" + result + ", type:" + total + ", size:" + list.size());

        // total picks the list kind. For 2 and 1 the raw result is passed on, so RoomListCenter
        // also sees failures. Any other value acts only on success, replacing the list using size.
        if (total == 2) {
            if (result == 0) {
                MessageProxy.sendEmptyMessage(40120050);
            }
            RoomListCenter.onSubscribeRoomsLoaded(result, list, stayDuration);
        } else if (total == 1) {
            RoomListCenter.onFavoriteRoomsLoaded(result, list, stayDuration);
        } else if (result == 0) {
            RoomListCenter.updateRoomList(list, size);
            MessageProxy.sendEmptyMessage(40120049);
        }
    }

    @Override
    public void onOnlineInfo(int result, RoomOnlineInfo info) {
        if (DebugConfig.isEnabled()) {
            ChatRoomManager.logMessage("----------onGetRoomOnlineInfo(), result:" + result + ", info:" + info.toString());
        }
        // 1100000 is accepted alongside 0 as a usable reply.
        if (result == 0 || result == 1100000) {
            RoomListCenter.onRoomPropertyReceived(info);
        }
    }

    @Override
    public void onRoomUpdate(int result, int roomId, int type, int subscribe) {
        ChatRoomManager.logMessage("----------onTakeRoomAction(), result:" + result + ",roomId=" + roomId + ", action:" + type + ", actionType:" + subscribe);
        // The favorite table is written for any successful action except type 3.
        if(result==0 && type != 3 ){
            DatabaseManager.getDataTable(
                    FunctionDatabase.class, FavoriteRoomTable.class).updateFavoriteRoom(roomId, type, subscribe);
        }
        // Example: type 1, subscribe 0, result 0 removes the room from both the favorite and hot
        // pages, then posts the message with roomId.
        if (type == 1) {
            if (subscribe == 1) {
                MessageProxy.sendMessage(40120052, result);
            } else {
                if (result == 0) {
                    RoomPage favoritePage = RoomListCenter.getFavoriteRoomPage();
                    // The int id is widened to long for RoomPage.removeRoom.
                    long id = roomId;
                    favoritePage.removeRoom(id);
                    RoomListCenter.getHotRoomPage().removeRoom(id);
                }
                MessageProxy.sendMessage(40120053, result, roomId);
            }
        } else if (type == 2) {
            if (subscribe == 1) {
                MessageProxy.sendMessage(40120054, result);
            } else {
                if (result == 0) {
                    AppUtils.showToast(R.string.room_open_remind_canceled);
                    RoomListCenter.getHotRoomPage().removeRoom(roomId);
                } else if (result == 1010003) {
                    AppUtils.showToast(R.string.room_open_remind_was_canceled);
                }
                MessageProxy.sendMessage(40120055, result, roomId);
            }
        } else if (type == 3 && subscribe == 1) {
            if (result == 0) {
                RoomUiManager.startLikeCountdown();
            }
            MessageProxy.sendMessage(40120056, result);
        }
    }

    @Override
    public void onError(int result) {
        // Repeats the type 3 handling of onRoomUpdate: the countdown starts only on success, and
        // the message carries any result.
        if (result == 0) {
            RoomUiManager.startLikeCountdown();
        }
        MessageProxy.sendMessage(40120056, result);
    }

    @Override
    public void onRoomInfo(int result, RoomInfo info) {
        ChatRoomManager.logMessage("----------onQueryRoomPropertyInfo(), result:" + result);
        if (result == 0) {
            // The room id is cast to int to build the transaction key; info must be non-null.
            TransactionManager.endTransaction(RoomListCenter.getRoomPropertyKey((int) info.getRoomId()), info);
            DatabaseManager.getDataTable(FunctionDatabase.class, RoomTable.class).updateRoom(info);
            AllOnlineRoomManager.getInstance().updateRoom(info);
            AllOnlineRoomManager.getInstance().updateOrRemoveFavoriteRoom(info);
        }
        // Posted for any result, with the same info object attached.
        MessageProxy.sendMessage(40120076, result, info);
    }

    @Override
    public void onEvent(int result, int showCount, int voiceSeatCount, int updateTs) {
        // Only result and updateTs are forwarded; showCount and voiceSeatCount are not used.
        MessageProxy.sendMessage(40120087, result, updateTs);
    }

    @Override
    public void onMicUpdate(int result, int bgId, boolean show, long nowTs, int lockVoiceSeat) {
        MessageProxy.sendMessage(40120088, result, show);
    }

    @Override
    public void onCodeResult(int result, int code) {
        MessageProxy.sendMessage(40130033, result, code);
    }

    @Override
    public void onUserInfo(int result, BeckonInfo info) {
        // Posts only when the reply describes the current user, as identified by MasterManager.
        if (result == 0 && info.getUserId() == MasterManager.getMasterId()) {
            MessageProxy.sendMessage(40120291, info);
        }
    }

    @Override
    public void onResult(int result, int value) {
        if (result == 0) {
            MessageProxy.sendMessage(40120292, value);
        }
    }

    @Override
    public void onMemberList(int result, List<TopicLabel> list) {
        if (result == 0) {
            MessageProxy.sendMessage(40120294, list);
        }
    }
}
