/*
 * Receives the room server's responses and pushed events as overloaded callback methods, and turns
 * each one into updates of shared static state plus a broadcast. Most handlers first log the
 * event, then change state held in ChatRoomManager, the music and expression managers from
 * ChatRoomManagers, RoomRecord, RoomUiManager and the seat or card caches. They then post a
 * numeric message id through MessageProxy so that UI listeners can react. Many handlers change
 * state only when the result is zero, but several post their message for any result. The state is
 * updated before the message is posted, so listeners that read that state see the new values.
 */
package chatroom.core.manager;

import android.util.SparseIntArray;

import chatroom.cache.RecentMessageList;
import chatroom.cache.SeatInfoCache;
import chatroom.cache.SeatStateCache;
import chatroom.cache.UserCardCache;
import chatroom.cache.model.MicSwitchInfo;
import chatroom.core.lock.SeatLock;
import chatroom.core.lock.UnlockSeatLock;
import chatroom.core.model.AccompanyTransfer;
import chatroom.core.model.AllRoomGift;
import chatroom.core.model.AudienceListResult;
import chatroom.core.model.DaodaoUserInfo;
import chatroom.core.model.DynamicMessageBody;
import chatroom.core.model.GiftInfo;
import chatroom.core.model.GiftRecord;
import chatroom.core.model.GraffitiInfo;
import chatroom.core.model.GraffitiSeatInfo;
import chatroom.core.model.InviteMessage;
import chatroom.core.model.MemberJoinInfo;
import chatroom.core.model.QueueEntry;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomJoinInfo;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomMember;
import chatroom.core.model.RoomTopicLabel;
import chatroom.daodao.manager.DaodaoManager;
import chatroom.expression.model.SeatEffect;
import chatroom.expression.model.SeatExpression;
import chatroom.expression.model.SeatGiftEffect;
import chatroom.invite.cache.InviteCache;
import api.cpp.request.ChatRoomApi;
import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;
import common.audio.mode.AudioModeLoader;
import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.settings.UserSettings;
import friend.util.FriendDbTasks;
import group.chat.GroupChatManager;
import message.content.GiftMessage2;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The overloads are told apart only by their parameter lists, because many share names such as
 * notifyRoomChange; the text logged in each body is the clearest sign of which event a method
 * handles.
 */
public class RoomStateResponseHandler implements ChatRoomCallback {

	/**
	 * Handles the result of creating a room; both branches post 40120040, with a RoomInfo on
	 * success and null otherwise.
	 */
	@Override
	public void notifyRoomChange(int result, int roomId, String roomName,
			long pcmsIp, int pcmsPort, long createTime, int roomType) {
		ChatRoomManager.logMessage("----------onSelfCreateChatRoom(), result:" + result + ", roomId:" + roomId + ", roomName:"
				+ roomName + ", pcmsIp:" + pcmsIp + ", pcmsPort" + pcmsPort
				+ ", createTime:" + createTime + ", roomType:" + roomType);

		// Audio config and the "processIncall" mode are set before the RoomInfo is posted, so a
		// listener that opens the room finds audio already prepared.
		if(result == 0){
			RoomHelper.applyAudioConfig();
			AudioModeLoader.getAdapter().setRightMode("processIncall");
			RoomInfo roomInfo = new RoomInfo();
			roomInfo.setRoomId(roomId);
			roomInfo.setRoomName(roomName);
			roomInfo.setPcmsIp(pcmsIp);
			roomInfo.setPcmsPort(pcmsPort);
			roomInfo.setCreateTime(createTime);
			roomInfo.setRoomType(roomType);
			MessageProxy.sendMessage(40120040, result, roomInfo);
		} else {
			// Listeners of 40120040 must handle a null payload, since every nonzero result lands
			// here.
			MessageProxy.sendMessage(40120040, result, null);
		}
	}

	@Override
	public void notifyRoomChange(int result, final RoomJoinInfo joinInfo) {
 	    // Runs before the result is checked, so the transaction named by this room id is closed on
 	    // failure as well as success.
 	    TransactionManager.endTransaction("joinRoom_" + joinInfo.getRoomId(), null);

        if(result == 0){
        	ChatRoomManager.logMessage("----------onSelfJoinChatRoom(), result:" + result + "  == " + joinInfo.toString());
        }else{
        	ChatRoomManager.logMessage("----------onSelfJoinChatRoom(), result:" + result);
        }

		ChatRoomManager.setAudioEnabled(false);

        if(result == 0){
    		RoomInfo roomInfo = new RoomInfo();
    		roomInfo.setRoomId(joinInfo.getRoomId());
    		roomInfo.setRoomName(joinInfo.getRoomName());
    		roomInfo.setOwnerId(joinInfo.getOwnerId());
    		roomInfo.setRoomFlag(joinInfo.getRoomFlag());
			roomInfo.setRoomLevel(joinInfo.getRoomLevel());
			roomInfo.setEnterType(joinInfo.getEnterType());
			roomInfo.setRoomState(joinInfo.getRoomState());
			roomInfo.setRoomType(joinInfo.getRoomType());
			// Join time is taken from the local clock at the moment the response is handled, not
			// from a server value.
			roomInfo.setJoinTime(System.currentTimeMillis());
    		ChatRoomManagers.enterRoom(roomInfo);
			ChatRoomManagers.getMusicManager().setRoomPreview(joinInfo.getRoomPreview());
    		
    		// The owner is marked with identity 1 and status 1 and placed in seat 1 below; the
    		// honor callback writes into this same roomMember object once it returns.
    		final RoomMember roomMember = ChatRoomManagers.getMusicManager().getMember(joinInfo.getOwnerId());
			roomMember.setIdentity(1);
			roomMember.setStatus(1);
			// The honor request is asynchronous, so the owner's dynamic message may be set after
			// this method has returned and the seat has been filled.
			UserHonorCache.requestHonor(joinInfo.getOwnerId(), new Callback<UserHonor>(){
				@Override
				public void onTimeout(int callbackId) {
				}

				// Not an override: onCallback forwards here. A timeout does nothing, and a nonzero
				// errcode or a null honor leaves the member unchanged.
				public void onHonorLoaded(int callbackId, int errcode, UserHonor honor) {
					if(errcode == 0 && honor != null){
						roomMember.setDynamicMessage(new DynamicMessageBody(honor.getCharm(), honor.getOnlineMinutes(), honor.getWealth()));
					}
				}
				
				@Override
				public void onCallback(int callbackId, int errcode, UserHonor honor) {
					onHonorLoaded(callbackId, errcode, honor);
				}
			}, true, true);
			ChatRoomManagers.getMusicManager().setSeatMember(1, roomMember);

			RoomMember selfMember = ChatRoomManagers.getMusicManager().getMember(MasterManager.getMasterId());
			// Own honor is read straight from the cache rather than requested, and its
			// DynamicMessageBody gets a fourth true argument that the owner's body does not.
			UserHonor honor = UserHonorCache.getHonor(MasterManager.getMasterId());
			selfMember.setDynamicMessage(new DynamicMessageBody(honor.getCharm(), honor.getOnlineMinutes(), honor.getWealth(), true));
			AppLogger.i("startDynamicMessage  response : " + selfMember.toString());

			// Seat expressions and effects from any previous room are cleared so they do not carry
			// over into this one.
			ChatRoomManagers.getExpressionManager().resetSeatExpressions();
			ChatRoomManagers.getExpressionManager().resetSeatEffects();

    		// A friend record is saved only when joining someone else's room; the long room id is
    		// narrowed to int for it.
    		if(!(joinInfo.getOwnerId() == MasterManager.getMasterId())){
    			FriendDbTasks.saveFriendRecord((int) roomInfo.getRoomId(), 0);
    		}

			// Clears any pending speak application left over from before the join.
			RoomRecord.isApplying = false;

			RoomUiManager.setShowingDialog(false);

			// The last-show time is recorded only for the room owner; notifyRoomChange for member
			// joins compares against it within a 30 second window.
			if(joinInfo.getOwnerId() == MasterManager.getMasterId()) {
				RoomUiManager.setLastShowTime(System.currentTimeMillis());
			}

			// The idle timeout starts only for the owner and only while the idle tip has not yet
			// been shown.
			if(!UserSettings.isIdleTipShown() && joinInfo.getOwnerId() == MasterManager.getMasterId()) {
				RoomUiManager.startIdleTimeout();
			}
        } else if(result == 60){
			if(!ChatRoomManager.isRoomActive()) {
				Dispatcher.runOnUiThread(() -> showCurrentActivity());
				return;
			}
		}else{
			AudioModeLoader.getAdapter().setRightMode("reset");
		}
        
		// Every result that reaches this point is reported to the reconnector, together with the
		// enter type.
		ChatRoomReconnector.handleRetryResult(joinInfo.getRoomId(), result, joinInfo.getEnterType());
        // Result 29 posts the blacklist extra in the fourth slot instead of the enter type;
        // listeners must read that slot according to the result.
        if(result == 29) {
            MessageProxy.sendMessage(40120003, result, joinInfo.getRoomId(), joinInfo.getBlacklistExtra());
        } else {
            MessageProxy.sendMessage(40120003, result, joinInfo.getRoomId(), joinInfo.getEnterType());
        }
        MessageProxy.sendEmptyMessage(40120267);
	}

	/**
	 * Runs on the UI thread, posted from the join handler, and uses the current activity for the
	 * blacklist dialog.
	 */
	private static void showCurrentActivity() {
		ChatRoomManager.showJoinBlacklistDialog(AppUtils.getCurrentActivity());
	}

	@Override
	public void notifyRoomChange() {
		ChatRoomManager.logMessage("----------onStartMedia()");
		RoomUiManager.releaseAudio();
	}

	@Override
	public void notifyRoomChange(int result, List<RoomMember> members,
			int memberType, int opType, boolean isFinished) {
		// members.toString() is called directly, so this handler needs a non-null list.
		ChatRoomManager.logMessage("----------onSelfGetMemberList(), result:" + result + ", members:" + members.toString() + ", memberType:"
				+ memberType + ", opType:" + opType + ", isFinished:"
				+ isFinished);
		AudienceListResult audienceListResult = new AudienceListResult();
		audienceListResult.result = result;
		audienceListResult.members = members;
		audienceListResult.opType = opType;
		audienceListResult.finished = isFinished;

		MessageProxy.sendMessage(40120029, audienceListResult);

	}

	@Override
	public void notifyRoomChange(int result) {
		ChatRoomManager.logMessage("----------onSelfExitChatRoom(), result:" + result);
		MessageProxy.sendMessage(40120004, result);
		ChatRoomManagers.exitRoom();
		RoomUiManager.uninitialize();
		GroupChatManager.flushPendingSync();
	}

	@Override
	public void notifyRoomChange(int result, int userSeat, int orderId, int orderCount) {
		ChatRoomManager.logMessage("----------onSelfChangeSeatState(), result:" + result + ", userSeat:" + userSeat + ", orderId:" + orderId + ",  orderCount:" + orderCount);

		if(result != 0) {
			// Code 1020052 only shows a toast that the version is too low.
			if(result == 1020052) {
				AppUtils.showToast(R.string.room_change_seat_version_low);
			}

			// For 1100051, a password-type lock on the requested seat has its stored value
			// cleared; locks of other types are left alone.
			if(result == 1100051) {
				SeatLock lock = ChatRoomManagers.getMusicManager().getSeatLock(userSeat);
				if(lock != null && lock.getType() == SeatLock.LockType.USE_PASSWORD) {
					lock.setValue(null);
				}
			}
			ChatRoomManagers.getMusicManager().refreshSeats();

			// Code 45 stores the returned orderId as the speak order id.
			if(result == 45) {
				RoomRecord.setSpeakOrderId(orderId);
			}
			MessageProxy.sendMessage(40120071, result);
		}

		RoomRecord.refresh();
		MessageProxy.sendMessage(40120005, result, userSeat);
	}

	@Override
	public void notifyRoomChange(int result, int userId) {
		ChatRoomManager.logMessage("----------onSelfKickOut(), result:" + result + ", uid" + userId);

		RoomMember member = new RoomMember();
		member.setUserId(userId);

		if (result == 0) {
			// On success the kicked member leaves the count, e.g. 5 present gives 4.
			ChatRoomManager.setClampedCount(ChatRoomManager.getOnlineCount() - 1);
		}

		MessageProxy.sendMessage(40120006, result, member);

	}

	@Override
	public void notifyRoomAction(int result, int userId, int type, int speakState) {
		ChatRoomManager.logMessage("----------onSelfForbidSpeak(), result:" + result + ", uid:" + userId + ", type");

		if (result == 0) {
			// 更新席位的禁言状态
			ChatRoomManager.updateSeatState(result, userId, type, speakState);
		}

		MessageProxy.sendMessage(40120021, result, userId);

	}

	@Override
	public void notifyRoomChange(int result, int userId, int type) {
		ChatRoomManager.logMessage("----------onSelfBlackList(), result:" + result + ", uid:" + userId + ", type:" + type);

		if (type == 1) {
			MessageProxy.sendMessage(40120023, result, userId);
		} else {
			MessageProxy.sendMessage(40120024, result, userId);
		}
	}

	@Override
	public void notifyRoomAction(int result) {
		ChatRoomManager.logMessage("----------onSelfApplyCancelForbid(), result:" + result);
		MessageProxy.sendMessage(40120031, result);
	}

	@Override
	public void notifyRoomMembers(int result) {
		ChatRoomManager.logMessage("----------onSelfUnApplyCancelForbidSpeak(), result:" + result);
		if (result == 0) {
			RoomMember member = ChatRoomManagers.getMusicManager().findMember(MasterManager.getMasterId());
			if (member != null) {
				member.setApplyCancelForbid(false);
			}
			MessageProxy.sendMessage(40120100, result);
		}
	}

	@Override
	public void notifyRoomMembers(int result, int reason) {
		ChatRoomManager.logMessage("----------onSelfConfirmRoomPay(), result:" + result + ", reason:" + reason);
		MessageProxy.sendMessage(40120044, result, reason);
	}

	@Override
	public void notifyRoomChange(int uid, String userName, int memberNum,
			int role, int cert, String cstId, final DynamicMessageBody body, MemberJoinInfo joinInfo) {
		ChatRoomManager.logMessage("----------onMemberJoinChatRoom(), uid:" + uid + ", userName:" + userName + ", memberNum:" + memberNum);
		if (uid == MasterManager.getMasterId()) {
			// Own join tips are delayed by 500 ms and shown only when the join effect id is
			// nonzero and one is not the owner; otherwise member info is set up at once.
			if (joinInfo.getJoinEffect().getId() != 0 && MasterManager.getMasterId() != ChatRoomManager.getRoomData().getOwnerId()) {
				Dispatcher.delayRunOnUiThread(() -> showMemberJoinTips(joinInfo), 500);
			} else {
				RoomUiManager.initMemberInfo();
			}
		} else {
			RoomMember member = new RoomMember();
			member.setUserId(uid);
			member.setUserName(userName);
			member.setStatus(0);
			// body is dereferenced here for every other user's join, so it must be non-null on
			// this path.
			body.setShowEffect(true);

			ChatRoomManager.setClampedCount(memberNum);
			if (uid == ChatRoomManager.getRoomData().getOwnerId()) {
				ChatRoomManagers.getMusicManager().setSeatMember(1, member);
			}

			if (uid == ChatRoomManager.getRoomData().getOwnerId()) {
				InviteMessage inviteMsg = new InviteMessage(uid, userName, 12);
				inviteMsg.setDynamicMessage(body);
				RoomUiManager.appendMemberNews(inviteMsg);
			} else if(joinInfo.getJoinEffect().getId() != 0) {
				RoomUiManager.enqueuePendingOp(joinInfo);
			} else {
				InviteMessage inviteMsg = new InviteMessage(uid, userName, 1);
				inviteMsg.setRole(role);
				inviteMsg.setCert(cert);
				inviteMsg.setCstId(cstId);
				inviteMsg.setDynamicMessage(body);
				RoomUiManager.addMemberNews(inviteMsg);
			}

			// While the idle tip is unseen, a join within 30 seconds of the last show time cancels
			// the idle timeout, unless the room settings are showing. For example, a join 10
			// seconds after the last show gives 10000 < 30000, so the timeout is cancelled.
			if (!UserSettings.isIdleTipShown()) {
				if(!RoomUiManager.getRoomSettings().isShowing() && System.currentTimeMillis() - RoomUiManager.getLastShowTime() < (30 * 1000)) {
					RoomUiManager.cancelIdleTimeout();
				}
			}

			MessageProxy.sendMessage(40120007, member);
		}
	}

	/**
	 * Run after the 500 ms delay for one's own join; it adds the join info to the UI manager's
	 * pending operations.
	 */
	private static void showMemberJoinTips(MemberJoinInfo joinInfo) {
		RoomUiManager.enqueuePendingOp(joinInfo);
	}

	@Override
	public void notifyRoomChange(int userId, String userName, int memberNum) {
		ChatRoomManager.logMessage("----------onMemberExitChatRoom(), userId:" + userId + ", userName:" + userName + ", memberNum:" + memberNum);

		ChatRoomManagers.getMusicManager().removeMember(userId);
		ChatRoomManager.removeSeatStatus(userId);

		// When no seat entry exists, a bare member with only the id is built, so listeners always
		// get a non-null member.
		RoomMember member = ChatRoomManager.getSeat(userId);
		if (member != null) {
			member.setStatus(1);
		} else {
			member = new RoomMember();
			member.setUserId(userId);
		}

		member.setUserName(userName);

		RoomInfo roomInfo = ChatRoomManager.getRoomData();
		// During a game, the seat state cache is cleared only when the owner is the one leaving.
		if (roomInfo != null && roomInfo.isPlayingGame()) {
			if(roomInfo.getOwnerId() == member.getUserId()){
				SeatStateCache.clearAll();
			}
		}

        ChatRoomManager.setClampedCount(memberNum);
		RoomUiManager.addMemberNews(new InviteMessage(userId,
				userName, 2));

		if (userId == MasterManager.getMasterId()) {
			// One's own exit reuses the shutdown handler with reason -1; since the reason is
			// nonzero, that handler also uploads the offline log.
			notifyRoomInvite(0, -1);
		}

		// The seat is read after removeMember above, so the posted value is whatever getUserSeat
		// reports after the removal.
		int seat = ChatRoomManagers.getMusicManager().getUserSeat(userId);
		UserCardCache.removeCard(userId);
		SeatInfoCache.removeSeat(userId);
		MessageProxy.sendMessage(40120008, seat, member);
	}

	@Override
	public void notifyRoomChange(int userId, int userSeat, DynamicMessageBody body) {
		ChatRoomManager.logMessage("----------onMemberSeatStateChanged(), userId:" + userId + ", userSeat:" + userSeat);

		// The old seat must be read before updateMemberSeat, which would otherwise report the new
		// seat; the broadcast posts both.
		int oldSeat = ChatRoomManagers.getMusicManager().getUserSeat(userId);
		ChatRoomManagers.getMusicManager().updateMemberSeat(userId, userSeat, oldSeat, body);

		MessageProxy.sendMessage(40120009, userSeat,  oldSeat, userId);
		TransactionManager.endTransaction("onNotifyAction " + userId, null);

	}

	@Override
	public void notifyRoomChange(int result, String title, String notice) {
		ChatRoomManager.updateRoomInfo(result, title, notice);
	}

	@Override
	public void notifyRoomChange(int userId, String userName, int memberNum,
			int reason, int role, String cstId) {
		ChatRoomManager.logMessage("----------onMemberKickOut(), userId:" + userId + ", userName:" + userName + ", memberNum:" + memberNum + ", reason:" + reason);
		ChatRoomManagers.getMusicManager().removeMember(userId);

		if (MasterManager.getMasterId() == userId) {
			AppUtils.showToast(RoomUiManager.formatRoleText(role, R.string.chat_room_be_kicked));
			if (RoomUiManager.isInRoom()) {
				MessageProxy.sendEmptyMessage(40120271);
			} else {
				MessageProxy.sendEmptyMessage(40120012);
			}
			ChatRoomManagers.exitRoom();
		} else {
			// The seat is read before any change so the posted 40120010 shows where the kicked
			// member sat.
			int seat = ChatRoomManagers.getMusicManager().getUserSeat(userId);
			RoomMember member = ChatRoomManager.getOrCreateSeat(userId);
			member.setUserName(userName);
			ChatRoomManager.setClampedCount(memberNum);

			// Reasons other than 1, 2 or 3 queue no news, but 40120010 is still posted.
			if(reason == 1) {
				RoomUiManager.enqueueKickNews(new InviteMessage(userId, userName, role, 3));
			} else if(reason == 2) {
				RoomUiManager.enqueueKickNews(new InviteMessage(userId, userName, role, 4));
			} else if(reason == 3) {
				RoomUiManager.enqueueKickNews(new InviteMessage(userId, userName, role, 6));
			}
			MessageProxy.sendMessage(40120010, seat, member);
		}
	}

	@Override
	public void notifyRoomChange(Set<Integer> userIdList) {
		MessageProxy.sendMessage(40120011, userIdList);
	}

	@Override
	public void notifyRoomMembers(int result, int userId, int state, int reason) {
		ChatRoomManager.setSeatStatus(result, userId);
		ChatRoomManager.setClampedCount(state);
		MessageProxy.sendMessage(40120062, reason);
	}

	@Override
	public void notifyRoomInvite(int result, int reason) {
		ChatRoomManager.logMessage("----------onChatRoomShutDown(), timeout:" + result + ", reason:" + reason);
		RoomUiManager.onRoomError(result, reason);

		if(ChatRoomManager.isSeatBlocked(MasterManager.getMasterId())){
			MessageProxy.sendEmptyMessage(40122026);
		}

		if(reason != 0) {
			ChatRoomManager.uploadOfflineLog(reason);
		}
		RoomUiManager.getRoomSettings().isShowing();
		// getRoomData() is dereferenced here without a check, so room data must still exist when
		// shutdown is handled.
		SeatInfoCache.removeSeat(ChatRoomManager.getRoomData().getOwnerId());
		ChatRoomManagers.getMusicManager().getUserSeat(ChatRoomManager.getRoomData().getOwnerId());
		MessageProxy.sendMessage(40120014, result, reason);
	}

	@Override
	public void notifyRoomAction() {
        ChatRoomManager.logMessage("----------onChatRoomRestore()");
		RoomUiManager.resetShutdownCountdown();
		MessageProxy.sendEmptyMessage(40120015);
	}

	@Override
	public void notifyRoomChange(String msg, int colorType, String srcUrl,
			String linkUrl) {
        RoomTopicLabel tipsEvent = new RoomTopicLabel(msg, colorType, srcUrl, linkUrl);
		ChatRoomManager.applyRoomEvent(tipsEvent);
        ChatRoomManager.logMessage("----------onTipsChanged()：" + tipsEvent.toString());
        MessageProxy.sendEmptyMessage(40120019);
	}

	@Override
	public void notifyRoomChange(int userId, int type, int speakState, int actionType, int duration, String title) {
        ChatRoomManager.logMessage("----------onForbidSpeak(), uid:" + userId + ", type:" + type + ", speakState:" + speakState);
        ChatRoomManager.updateSeatState(0, userId, type, actionType);
        if(type == 1 && speakState != 4){
        	RoomUiManager.enqueueKickNews(new InviteMessage(userId, "", duration, 5));
        }

        MessageProxy.sendMessage(40120022, userId, type);
	}

	@Override
	public void notifyRoomFollow(int result) {
        ChatRoomManager.logMessage("----------onPurchaseChatRoomPower(), result:" + result);
        MessageProxy.sendMessage(40120025, result);
	}

	@Override
	public void notifyRoomAction(int result, int type) {
        ChatRoomManager.logMessage("----------onSelfPlayDiceGame(), result:" + result + ", type" + type);
        if(result == 0){
        	ChatRoomManager.setDiceMode(type == 1);
        	MessageProxy.sendEmptyMessage(40120027);
        }
	}

	@Override
	public void notifyRoomChange(SparseIntArray dices, int type) {
        if(dices != null){
        	ChatRoomManager.logMessage("----------onPlayDiceGame(), dices:" + dices.toString() + ", type" + type);
        }else{
        	ChatRoomManager.logMessage("----------onPlayDiceGame(), dices: null, type" + type);
        }
        // The dice state is updated in order: the mode, then the seat cache, then the recovering
        // flag from the type, and finally the dice expressions are cleared.
        ChatRoomManager.setDiceMode(type == 1);
        SeatStateCache.updateSeats(dices, type);
        RoomUiManager.setRecovering(type);
        ChatRoomManagers.getExpressionManager().clearDiceExpressions();
	}

	@Override
	public void notifyRoomInvite(int uid) {
		ChatRoomManager.logMessage("----------onApplyCancelForbid(), uid:" + uid);
		RoomMember member = ChatRoomManager.getSeat(uid);
		if (member != null) {
			member.setApplyCancelForbid(true);
		}
		MessageProxy.sendEmptyMessage(40120032);
	}

	@Override
	public void notifyRoomLeave(int userId) {
		ChatRoomManager.logMessage("----------onMemberUnApplyCancelForbidSpeak(), uid:" + userId);
		List<RoomMember> memberList = ChatRoomManagers.getMusicManager().getMembers();
        for (RoomMember member : memberList) {
            if (member.getUserId() == userId) {
                member.setApplyCancelForbid(false);
                break;
            }
        }
        MessageProxy.sendEmptyMessage(40120107);
	}

	@Override
	public void notifyRoomChange(String content, int speed) {
        ChatRoomManager.logMessage("----------onSetChatRoomWarn(), content:" + content + ", duration:" + speed);
        RoomUiManager.enqueueToast(content, speed);
	}

	@Override
	public void notifyRoomInvite(int result, int userId, int target, int type) {
		if(result == 0){
			ChatRoomManager.getRoomData().setInviteMode(type);
			if(type != 4){
				InviteCache.clear();
			}
		}

		MessageProxy.sendMessage(40120063, result, type);
	}

	@Override
	public void notifyRoomKick(int errCode) {
	}

	@Override
	public void notifyRoomChange(int result, List<Integer> list) {
        ChatRoomManager.logMessage("----------onSelfQuerySpeakOrderList(), result:" + result + ", list.size():" + list.size());
        if(result == 0){
        	RoomRecord.setSpeakerList(list);
        }

        MessageProxy.sendMessage(40120230, result, list.size());
        MessageProxy.sendMessage(40120071, result);
	}

	@Override
	public void notifyRoomAction(int opType, List<Integer> list) {
		ChatRoomManager.logMessage("----------onSpeakOrderListChg(), result:" + opType + ", list.size():" + list.size());
		if (opType == 0) {
			RoomRecord.setSpeakerList(list);
		}

		MessageProxy.sendMessage(40120071, opType);
	}

	@Override
	public void notifyRoomLeave(int errCode, int subCid, int memberId, int opType) {
        ChatRoomManager.logMessage("----------onSelfOperateSpeakOrder(), result:" + errCode + ", roomId:" + subCid + ", memberId:" + memberId + ", opType:" + opType);
        if(errCode == 0){
        	if(opType == 0){
        		RoomRecord.removeSpeaker(memberId);
				if (memberId == MasterManager.getMasterId()) {
					RoomRecord.isApplying = false;
				}
		    }else if (opType == 1){
		    	RoomRecord.pinSpeaker(memberId);
			}
		}

        MessageProxy.sendMessage(40120072, errCode, subCid, opType);
	}

	@Override
	public void notifyRoomChange(GiftMessage2 msg, int roomType) {
		ChatRoomManager.logMessage("----------RoomStateResponse.onMemberReceiveGift(), isBackground:" + RoomUiManager.isInRoom());
		if (!RoomUiManager.isInRoom()) {
			RoomUiManager.addGiftNews(msg);
			if(msg.getSenderId() == MasterManager.getMasterId() && ChatRoomManager.hasSeat(msg.getSenderId())) {
				// Keyed by gift id and send time in the gift notify table.
				DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).savePlayedNotify(msg.getGiftId(), msg.getSendTime());
			}
		}

		MessageProxy.sendMessage(40120077, roomType);
	}

	@Override
	public void notifyRoomChange(chatroom.core.model.GiftInfo info) {
		ChatRoomManager.logMessage("----------RoomStateResponse.onMemberReceiveGiftFromMusicRoom(), isBackground:" + RoomUiManager.isInRoom());
		if (!RoomUiManager.isInRoom()) {
			info.setScene(2);
			GiftBulletinManager.getInstance().addGiftBulletin(info);

			MessageProxy.sendMessage(40120078, 0, info);
		}
	}

	@Override
	public void notifyRoomChange(int result, GiftMessage2 msg) {
		if(result == 0){
        	msg.getSenderId();
        	MasterManager.getMasterId();
        }
	}

	@Override
	public void notifyRoomChange(List<GiftRecord> cards) {
		ChatRoomManager.logMessage("----------RoomStateResponse.onMemberGiftInfo()");
		UserCardCache.addCards(cards);

		MessageProxy.sendEmptyMessage(40120229);
	}

	@Override
	public void notifyRoomChange(GiftMessage2 msg) {
        ChatRoomManager.logMessage("----------RoomStateResponse.onMemberReceiveBestGift()");
        RoomUiManager.appendBestGiftNews(msg);
        MessageProxy.sendEmptyMessage(40120099);
	}

	@Override
	public void notifyRoomGift(int result) {
		MessageProxy.sendMessage(40120097, result);
	}

	@Override
	public void notifyRoomChange(int userId, String userName) {
		if(userId != MasterManager.getMasterId()){
			RecentMessageList.addEntry(userId, userName);
			MessageProxy.sendEmptyMessage(40120098);
		}
	}

	@Override
	public void notifyRoomFollow(int result, int userId) {
		MessageProxy.sendMessage(40120108, result, result == 0 ? ChatRoomManagers.getMusicManager().getUserSeat(userId) : 0);
	}

	@Override
	public void notifyRoomChange(int result, int seat, int userId, int targetSeat, String message) {
		if(result == 0){
			if(seat == 1){
				RoomRecord.removeSpeaker(userId);
				if (userId == MasterManager.getMasterId()) {
					 RoomRecord.clearSelf();
					 RoomRecord.isApplying = false;

					MessageProxy.sendMessage(40120204, userId);
					MessageProxy.sendEmptyMessage(40120271);
				}

			}else{
				ChatRoomManagers.getMusicManager().moveMemberSeat(userId, targetSeat);

				if(userId == MasterManager.getMasterId()){
					MessageProxy.sendEmptyMessage(40120271);
				}
			}
		}
	}

	@Override
	public void notifyRoomAction(int result, int type, int userId) {
		if(result == 0){
			if(type == 1){
				ChatRoomManager.startRoomSession(userId, "[]");
				RoomUiManager.setSpeakLimit(userId, MasterManager.getMasterId());
			}else{
				ChatRoomManager.endRoomSession();
			}
		}

		MessageProxy.sendMessage(40120116, type, result);
	}

	@Override
	public void notifyRoomChange(int state, int userId, String message, int keepTime, String imInfo) {
		if(state == 1){
			ChatRoomManager.startRoomSession(userId, message);

			if(message.equals("[]")){
				RoomUiManager.setSpeakLimit(userId, keepTime);
			}

			MessageProxy.sendMessage(40120116, state);
		}else{
			ChatRoomManager.endRoomSession();
			MessageProxy.sendMessage(40120116, state);
		}
	}

	@Override
	public void notifyRoomMute(int soundEnabled) {
		ChatRoomManager.getRoomData().setInviteMode(soundEnabled);
		MessageProxy.sendMessage(40120117, soundEnabled);
	}

	@Override
	public void notifyRoomMembers(int result, int svgaId, int index) {
		if(result == 0){
			SeatExpression expression = ChatRoomManagers.getExpressionManager().getExpressions().get(index);
			SeatExpression copy = new SeatExpression(expression);
			ChatRoomManagers.getExpressionManager().setSeatExpression(svgaId, copy);
		}
	}

	@Override
	public void notifyRoomChange(SparseIntArray infos) {
		for(int i = 0; i < infos.size(); i++){
			int key = infos.keyAt(i);
			int value = infos.get(key);
			SeatExpression expression = ChatRoomManagers.getExpressionManager().getExpressions().get(value);
			SeatExpression copy = new SeatExpression(expression);
			ChatRoomManagers.getExpressionManager().setSeatExpression(key, copy);
		}
	}

	@Override
	public void notifyRoomChange(int result, RoomMember msg) {
		MessageProxy.sendMessage(40120227, result, msg);
	}

	@Override
	public void notifyRoomChange(int opType, int seat, SparseIntArray infos) {
		SeatInfoCache.updateSeats(infos);
		SeatInfoCache.updateSeatsWithOwner(opType, seat, infos);
		MessageProxy.sendMessage(40120207, opType);
	}

	@Override
	public void notifyRoomAction(SparseIntArray infos) {
		SeatInfoCache.updateSeats(infos);
		MessageProxy.sendEmptyMessage(40120208);
	}

	@Override
	public void notifyRoomMembers(SparseIntArray infos) {
		MessageProxy.sendEmptyMessage(40120213);
	}

	@Override
	public void notifyRoomLeave(int result, int roomId) {
		MessageProxy.sendMessage(40120230, result, roomId);
	}

	@Override
	public void notifyRoomGift(int result, int msgId) {
		MessageProxy.sendMessage(40120246, result);
	}

	@Override
	public void notifyRoomMute(int result, int userId) {
		if (result == 0) {
			ChatRoomManager.cancelInvite(userId);
		}
		MessageProxy.sendMessage(40120247, result);
	}

	@Override
	public void notifyRoomChange(int roomId, int privilegeNum, String userName) {
		ChatRoomManager.sendInvite(roomId, privilegeNum);
		MessageProxy.sendMessage(40120246, 0);
	}

	@Override
	public void notifyRoomLock(int userId) {
		ChatRoomManager.cancelInvite(userId);
		MessageProxy.sendMessage(40120247, 0);
	}

	@Override
	public void notifyRoomMembers() {
		DaodaoManager.clearSessionData();
	}

	@Override
	public void notifyRoomAction(int result, RoomMember msg) {
		MessageProxy.sendMessage(40120249, result, msg);
	}

	@Override
	public void notifyRoomTopic(int optType) {
		if(optType == 1){
			AppUtils.showToast(R.string.chat_room_room_coin_opened);
		}else {
			AppUtils.showToast(R.string.chat_room_room_coin_closed);
		}

		ChatRoomManager.setLocked(optType == 1);
		MessageProxy.sendEmptyMessage(40120251);
	}

	@Override
	public void notifyRoomInvite(int result, int msg, int flag) {
		ChatRoomManager.setRoomTypeCode(msg);
		ChatRoomManager.setLocked(flag == 1);

		MessageProxy.sendEmptyMessage(40120252);
	}

	@Override
	public void notifyRoomKick(int result, int msgId) {
		if(result != 0){
			MessageProxy.sendMessage(40120254, result, msgId);
		}
	}

	@Override
	public void notifyRoomLock(int optType, int roomId) {
		ChatRoomManager.getQueueManager().setRoomLocked(optType == 1);
		ChatRoomManager.getQueueManager().setLockInfo(optType == 1, roomId);
		MessageProxy.sendMessage(40120255, 0, optType);
		if (optType == 1) {
			MessageProxy.sendEmptyMessage(40120271);
		}
	}

	@Override
	public void notifyRoomTopic(int userId, int hotTop) {
		MessageProxy.sendMessage(40120256, userId, hotTop);
	}

	@Override
	public void notifyRoomAction(List<Integer> privilege) {
		ChatRoomManager.getQueueManager().setPrivilegeUsers(privilege);

		MessageProxy.sendMessage(40120257, privilege);
	}

	@Override
	public void notifyRoomMembers(List<RoomMember> list) {
		ChatRoomManager.getQueueManager().setRoomLocked(false);
		ChatRoomManager.getQueueManager().setPrivilegeUsers(null);
		ChatRoomManager.getQueueManager().setLockInfo(false, 0);
		for(RoomMember member : list) {
			if (member.getUserId() == MasterManager.getMasterId() && ChatRoomManager.getRoomData().getOwnerId() != MasterManager.getMasterId()) {
				ChatRoomManager.setSpecialRoom(true);
				break;
			}
		}
		MessageProxy.sendMessage(40120258, list);
	}

	@Override
    public void notifyRoomNotice(int result, int id) {
        AppLogger.i("RoomStateResponse", "onSelfSetBackground == result:" + result + "roomBgId:" + id);
        //不管成功与否都设置背景
        ChatRoomManager.setRoomBgId(id);
        // The toast reports the outcome only; the background id above is applied in both cases.
        if(result == 0){
			AppUtils.showToast(R.string.chat_room_background_setting_success);
        } else {
			AppUtils.showToast(R.string.chat_room_background_setting_faild);
        }
    }

	@Override
	public void notifyRoomChange(int result, int bgId, int scene, DaodaoUserInfo grade){
		AppLogger.i("RoomStateResponse", "onNotifySettingChg ====" +
				"result:" + result + "roomBgId:" + bgId + "    gift:" + grade.toString());
		if (result == 0) {
            if (bgId >= 0 && "".equals(RoomUiManager.getLastHint())) {
                ChatRoomManager.setRoomBgId(bgId);

                MessageProxy.sendMessage(40120265);
            }

            if(scene >= 0) {
                if(scene > 0) {
                    InviteMessage msg = new InviteMessage();
                    msg.setScene(scene);
                    RoomUiManager.enqueueAdminNews(msg);
                }

                ChatRoomManager.setRoomCategory(scene);

                MessageProxy.sendMessage(40120297);
            }
        }
	}

	@Override
	public void notifyRoomChange(int result, int seatNum, SeatLock seatLock) {
		if (result == 0) {
			ChatRoomManagers.getMusicManager().setSeatLock(seatNum, seatLock);
			MessageProxy.sendMessage(40120266, result, seatNum);
		}
	}

	@Override
	public void notifyRoomSeat(int result, int seatNum) {
		if (result == 0) {
			ChatRoomManagers.getMusicManager().removeSeatLock(seatNum);
			MessageProxy.sendMessage(40120266, result, seatNum);
		}
	}

	@Override
	public void notifyRoomChange(int result, Map<Integer, SeatLock> seatLocks) {
		if (result == 0) {
			Set<Map.Entry<Integer, SeatLock>> entries = seatLocks.entrySet();
			int masterUid = ChatRoomManager.getRoomData().getOwnerId();
			int selfUid = MasterManager.getMasterId();

			for (Map.Entry<Integer, SeatLock> entry : entries) {
				int seatNum = entry.getKey();
				SeatLock lock = entry.getValue();

				// A lock is kept when it is not an UnlockSeatLock and either oneself owns the room
				// or one's own card cannot join. Otherwise it is removed. For example, a non-owner
				// who meets a lock's condition sees that seat as unlocked.
				if(!(lock instanceof UnlockSeatLock) && (masterUid == selfUid || !lock.canJoin(UserCardLoader.getMasterCard()))) {
					ChatRoomManagers.getMusicManager().setSeatLock(seatNum, lock);
				} else {
					ChatRoomManagers.getMusicManager().removeSeatLock(seatNum);
				}

				MessageProxy.sendMessage(40120266, result, seatNum);
			}
		}
	}

	@Override
	public void notifyRoomChange(int result, int action, DaodaoUserInfo info){
		if (result == 0) {
			if (info.getFlowerCount() > 0) {
				info.setUserName(MasterManager.getMasterName());
				RoomUiManager.applyRoomSettings(info.withOpenState(true));
				RoomUiManager.cancelIdleTimeout();
				RoomUiManager.setLastActionTime(System.currentTimeMillis());
				AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_thumb_up_flower_open_success));
				MessageProxy.sendEmptyMessage(40120316);
			} else {
				RoomUiManager.setLastActionTime(0);
				RoomUiManager.applyRoomSettings(info.withOpenState(false));
			}
		} else if (result == 1020061) {
			RoomUiManager.applyRoomSettings(info.withOpenState(true));
			RoomUiManager.setThumbUpDuration(action);
			MessageProxy.sendEmptyMessage(40120272);
		} else if (result == 1020054) {
			AppUtils.showToast(R.string.common_chatroom_already_open_thumb_up_flower_tips);
		} else {
			RoomUiManager.applyRoomSettings(info.withOpenState(false));
		}

		MessageProxy.sendMessage(40120267, result != 0 ? 1 : 0);
	}

	@Override
	public void notifyRoomLeave(int result, int effectIndex, int seat) {
		if(result == 0) {
			SeatEffect giftInfo = ChatRoomManagers.getExpressionManager().getEffects().get(effectIndex);
			SeatEffect copyGiftInfo = new SeatEffect(giftInfo);
			ChatRoomManagers.getExpressionManager().setSeatEffect(seat, copyGiftInfo);
		}
	}

	@Override
	public void notifyRoomFollow(int result, int effectIndex, int giftId, int seat) {
		if( result == 0) {
			SeatGiftEffect oldGiftInfo = ChatRoomManagers.getExpressionManager().getGiftEffects().get(effectIndex);
			SeatGiftEffect giftInfo = new SeatGiftEffect(oldGiftInfo.getId(), oldGiftInfo.getName(), oldGiftInfo.getIconUrl(), oldGiftInfo.getAnimUrl(), oldGiftInfo.getType(), giftId, oldGiftInfo.getDuration(), oldGiftInfo.getCount(), oldGiftInfo.getExtra());
			ChatRoomManagers.getExpressionManager().setSeatGiftEffect(seat, giftInfo);
		}
	}

	@Override
	public void notifyRoomOnline(int result, int subType) {
		if(result == 0) {
			MessageProxy.sendMessage(40120274, subType);
		}
	}

	@Override
	public void notifyRoomPrivate(int result, int subType) {
		if(result == 0) {
			MessageProxy.sendMessage(40120274, subType);
		}
	}

	@Override
	public void notifyRoomChange(int result, GraffitiInfo graffitiInfo) {
		if(result == 0){
			if(graffitiInfo.getMode() == 1) {
				for(GraffitiSeatInfo info : graffitiInfo.getSeatInfos()) {
					info.setTargetGroup(info.getGroup());
				}
			}
			RoomUiManager.setSuspended(true);
			RoomUiManager.setMemberInfo(graffitiInfo);
			int seatNumber = 0;
			for(GraffitiSeatInfo seatInfo : graffitiInfo.getSeatInfos()){
				// intValue() requires getSeatNumber to return a non-null Integer for oneself.
				if(seatInfo.getSeat() == ChatRoomManagers.getMusicManager().getSeatNumber(MasterManager.getMasterId()).intValue()) {
					seatNumber = seatInfo.getGroup();
				}
			}
			for(GraffitiSeatInfo seatInfo : graffitiInfo.getSeatInfos()){
				if(seatNumber == seatInfo.getTargetGroup()){
					RoomUiManager.setSpeakMode(seatInfo.getSeat());
				}
			}
			// The scrawl notice is queued only for non-owners.
			if(ChatRoomManager.getRoomData().getOwnerId() != MasterManager.getMasterId()) {
				RoomUiManager.enqueueScrawl(new InviteMessage());
			}
			RoomUiManager.setReady(true);
			MessageProxy.sendMessage(40120278, graffitiInfo);
		}
	}

	@Override
	public void notifyRoomFollow(int result, int type, int speakMode) {
		if(result == 0){
			RoomUiManager.setSuspended(false);
			RoomUiManager.setMemberInfo(null);
			RoomUiManager.setSpeakMode(1);
			RoomUiManager.setDefaultSpeakMode(2);
			MessageProxy.sendMessage(40120279, speakMode);
		}
	}

	@Override
	public void notifyRoomAction(int result, String notice) {
		if(result == 0){
			// Stores the notice on success before posting 40120281.
			RoomUiManager.setRoomNotice(notice);
			MessageProxy.sendMessage(40120281);
		}
	}

	@Override
	public void notifyRoomGift(int result, int index, int giftId) {
		// Only successful updates for index 1 to 9 inclusive are applied; index 0 or 10, for
		// example, is ignored.
		if(result != 0 || index <= 0 || index > 9){
			return;
		}
		RoomUiManager.updateMemberThumbUp(index, giftId);
	}

	@Override
	public void notifyRoomChange(int result, boolean flag) {
		if(result == 0){
			ChatRoomManager.setPendingFlag(flag);
		}
	}

	@Override
	public void notifyRoomFavorite(int result, int checkTime) {
		if(result == 0) {
			MessageProxy.sendMessage(40120296, checkTime);
		}
	}

	@Override
	public void notifyRoomChange(int result, RoomLikeModel info) {
		DaodaoManager.addSessionData(info);
		MessageProxy.sendMessage(40120060, result);
	}

	@Override
	public void notifyRoomReport(int errCode, int state) {
		if(errCode == 0){
			if(state == 0){
				AppUtils.showToast(R.string.chat_room_daodao_calcel_admin_tips);
			}else {
				AppUtils.showToast(R.string.chat_room_daodao_set_admin_tips);
			}
		}else if(errCode == 1020052){
			AppUtils.showToast(R.string.chat_room_daodao_set_manager_version_low);
		}
	}

	@Override
	public void notifyRoomMute(int errCode, int subCid, int time) {
		if(errCode == 0) {
			RoomUiManager.setMicSwitch(null);
            MessageProxy.sendMessage(40120305, subCid, time);
        }
	}

	@Override
	public void notifyRoomGift(int result, int giftId, int flag, int speakTime) {
        MicSwitchInfo info = new MicSwitchInfo();
        info.setGiftId(giftId);
        info.setSpeakTime(speakTime);
        info.setFlag(flag);
        info.setResult(result);
        RoomUiManager.setMicSwitch(info);
        RoomUiManager.startMicCountdown(speakTime);
        MessageProxy.sendMessage(40120306, info);
	}

	@Override
	public void notifyRoomChange(int result, AllRoomGift info) {
		if(result == 0) {
			RoomMessageQueue.enqueue(info);
		}
	}

	@Override
	public void notifyRoomMembers(int result, List<QueueEntry> queue) {
		if(result == 0) {
			ChatRoomManager.updateSeatQueue(queue);
		}
	}

	@Override
	public void notifyRoomChange(AccompanyTransfer transfer) {
		MessageProxy.sendMessage(40120333, transfer);
	}

	@Override
	public void notifyRoomAction(AccompanyTransfer transfer) {
		if(transfer.isValid() && transfer.isTarget(MasterManager.getMasterId())) {
			if(RoomUiManager.isInRoom()) {
				ChatRoomApi.dealTransfer(false);
			} else {
				MessageProxy.sendMessage(40120334, transfer);
			}
		}
	}

	@Override
	public void notifyRoomMembers(AccompanyTransfer transfer) {
		if(transfer.isValid()) {
			if(transfer.getStatus() == 2) {
				AppUtils.showToast(R.string.chat_room_delivery_transfer_wait_tips);
			} else if(transfer.getStatus() == 0) {
				AppUtils.showToast(R.string.chat_room_delivery_transfer_refuse_tips);
			}
		}
	}

	@Override
	public void notifyRoomInvite(AccompanyTransfer transfer) {
		if(transfer.isValid()) {
			if((transfer.getSourceId() == MasterManager.getMasterId() || transfer.getTargetId() == MasterManager.getMasterId()) && transfer.getStatus() == 0) {
				AppUtils.showToast(R.string.chat_room_delivery_transfer_refuse_tips);
			} else if(transfer.getStatus() == 1) {
				if(transfer.isTarget(MasterManager.getMasterId())) {
					RoomHelper.playDeliveryAnim(transfer);
				} else if(!RoomUiManager.isInRoom()) {
					RoomHelper.playDeliveryAnim(transfer);
				}
			}
		}
	}

	@Override
	public void notifyRoomLeave(AccompanyTransfer transfer) {
		if(transfer.isValid() && transfer.getJoinUserId() == MasterManager.getMasterId()) {
			MessageProxy.sendEmptyMessage(40120335);
			RoomInfo roomInfo = new RoomInfo(transfer.getRoomId());
			roomInfo.setEnterType(2);
			RoomEnterRequest request = new RoomEnterRequest(roomInfo, transfer.getEnterToken());
			Dispatcher.delayRunOnUiThread(() -> showEnterRoom(request), 500);
		}
	}

	/**
	 * Runs after the delay and hands the request to RoomEntry with the current activity.
	 */
	private static void showEnterRoom(final RoomEnterRequest request) {
		RoomEntry.checkAndJoin(AppUtils.getCurrentActivity(), request);
	}

	@Override
	public void notifyRoomInvite(int result, List<RoomMember> members) {
		if (result == 0) {
 			ChatRoomManagers.getMusicManager().updateMembers(members);
			MessageProxy.sendMessage(40121061);
		}
	}

    @Override
    public void notifyRoomChange(int result, int seat, int opType, int targetType, int uid) {

    }

    @Override
    public void notifyRoomNotice(int result) {
    }

    @Override
    public void notifyRoomMic(int result, int micType) {
    }
}
