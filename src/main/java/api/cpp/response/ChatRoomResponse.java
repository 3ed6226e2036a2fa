/*
 * Parses room event payloads, each given as a result code plus a JSON string, and hands them as
 * model objects to a set of listener objects held in static fields. Each public on* method reads
 * its keys, builds models such as RoomProfile, RoomMember, GiftMessage2 or MessageInfo, and calls
 * one or more listeners, sometimes several for one event in a fixed order. Keys read with getX are
 * required: if one is missing or malformed, the exception is caught and printed, and in most
 * handlers the listener call is skipped, while optX keys fall back to defaults. The listeners are
 * created when the class loads and are shared by every call; a few handlers also post MessageProxy
 * messages, update ChatRoomManager's room data or end a TransactionManager transaction.
 */
package api.cpp.response;

import android.text.TextUtils;
import android.util.SparseIntArray;

import api.JsonUtils;

import chatroom.challenge.ChallengeListener;
import chatroom.challenge.ChallengeListenerImpl;
import chatroom.core.manager.ChatRoomCallback;
import chatroom.core.manager.ChatRoomEventHandler;
import chatroom.core.manager.ChatRoomEventListener;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomStateResponseHandler;
import chatroom.core.model.AccompanyTransfer;
import chatroom.core.model.AllRoomGift;
import chatroom.core.model.BeckonInfo;
import chatroom.core.model.DaodaoUserInfo;
import chatroom.core.model.DynamicMessageBody;
import chatroom.core.model.GiftInfo;
import chatroom.core.model.GiftRecord;
import chatroom.core.model.GraffitiInfo;
import chatroom.core.model.GraffitiSeatInfo;
import chatroom.core.model.MemberJoinInfo;
import chatroom.core.model.MemberSoundInfo;
import chatroom.core.model.QueueEntry;
import chatroom.core.model.RandomRoomInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomJoinInfo;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomMember;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.lock.SeatLock;
import chatroom.daodao.manager.DaodaoCallback;
import chatroom.daodao.manager.DaodaoMessageListener;
import chatroom.daodao.model.DaodaoCount;
import chatroom.debug.info.DebugResponse;
import chatroom.debug.info.DebugResponseImpl;
import chatroom.magic.model.MagicInfo;
import chatroom.magic.response.MagicResponse;
import chatroom.magic.response.MagicResponseImpl;
import chatroom.roomlist.manager.RoomListCenter;
import chatroom.roomswitch.RoomSwitchCallback;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.config.model.TopicLabel;

import gift.model.GiftSource;
import gift.model.GiftItem;

import group.chat.GroupEventHandler;
import group.chat.GroupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import message.content.ActMessage;
import message.content.AtMessage;
import message.content.BubbleMessageInfo;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.GiftMessage2;
import message.content.ImageContent;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;
import message.content.TextData;
import message.content.TipsData;

import ornament.model.fly.ShopOrnament;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.model.GivePetInfo;

/**
 * 语音聊天室 功能回调处理类
 */
public class ChatRoomResponse {

	/**
	 * Receives room-state events such as joins, exits, seat changes, speaking, gifts, solo, seat
	 * locks and graffiti. Like the other listener fields it is private and is assigned only here,
	 * when the class loads, so every handler shares this one instance.
	 */
	private static ChatRoomCallback sIRoomStateResponse = new RoomStateResponseHandler();
	/**
	 * Receives room-level queries and actions such as online info, property info, room lists,
	 * reports, beckon and tag power, as opposed to the in-room state events above.
	 */
	private static ChatRoomEventListener sIRoomCommonResponse = new ChatRoomEventHandler();
	/**
	 * Receives message-stream events: sent and received messages, text-time settings, gift, magic
	 * and pet notices, and challenge results. getDaoDaoResponse exposes this same instance.
	 */
	private static DaodaoCallback sIDaoDaoResponse = new DaodaoMessageListener();
	/**
	 * Receives only the debug server info parsed in onDebugInfo.
	 */
	private static DebugResponse sIRoomDebugResponse = new DebugResponseImpl();
	/**
	 * Challenge listener; the challenge handlers call it alongside the room-state and daodao
	 * listeners.
	 */
	private static ChallengeListener sIRoomChallengeResponse = new ChallengeListenerImpl();
	/**
	 * Magic listener, used by onUseMagic and onMemberMagicked before the daodao listener gets the
	 * same data.
	 */
	private static MagicResponse sIRoomMagicResponse = new MagicResponseImpl();
	/**
	 * Group listener; here it is told only about media start, right after the room-state listener.
	 */
	private static GroupListener sIGroupResponse = new GroupEventHandler();
	/**
	 * Handles the change-room invitation callbacks. Unlike the other fields it is not constructed
	 * here but taken from ChatRoomManagers.getGiftStore() at class-load time, so that call must
	 * already work when this class is first used.
	 */
	private static RoomSwitchCallback sIOwnerSwitchResponse = ChatRoomManagers.getGiftStore();

	/**
	 * Hands out the shared daodao listener instance, so callers reach the same object that the
	 * message and gift handlers here notify.
	 */
	public static DaodaoCallback getDaoDaoResponse(){
		return sIDaoDaoResponse;
	}
	
	/**
	 * Builds a RoomOnlineInfo from five keys and passes it on with the raw result. The four int
	 * keys are required, so if any is missing the listener is not called.
	 */
	public static void onGetRoomOnlineInfo(int result, String json) {
		try {
			RoomOnlineInfo info = new RoomOnlineInfo();
			JSONObject object = new JSONObject(json);
			info.setRoomId(JsonUtils.parseLong(object, "_roomID"));
			// Only the value 1 counts as open: 0, 2 or any other number sets the room closed.
			info.setOpen(object.getInt("_isOpen") == 1);
			info.setLock(object.getInt("_isLock"));
			info.setMemberCount(object.getInt("_memberCount"));
			info.setRoomType(object.getInt("_roomType"));
			sIRoomCommonResponse.onGetRoomOnlineInfo(result, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the raw result and JSON through RoomListCenter before parsing, so the payload is
	 * recorded even when a required key later fails.
	 */
	public static void onQueryRoomPropertyInfo(int result, String json) {
		try {
			RoomListCenter.logMessage("onQueryRoomPropertyInfo--------result::" + result + "    json::" + json);
			RoomInfo info = new RoomInfo();
			JSONObject object = new JSONObject(json);
			// All seven keys are required here, including the string keys _roomName, _roomIntro
			// and _area; one missing key drops the whole callback.
			info.setRoomId(object.getInt("_roomID"));
			info.setRoomName(object.getString("_roomName"));
			info.setOpen(object.getInt("_isOpen") == 1);
			info.setOpenDuration(object.getInt("_openDur"));
			info.setAvatarState(object.getInt("_roomAvatarState"));
			info.setIntro(object.getString("_roomIntro"));
			info.setArea(object.getString("_area"));
			sIRoomCommonResponse.onQueryRoomPropertyInfo(result, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates parsing to jsonToRoomInfo. Because that method returns null instead of throwing
	 * when a required key is missing, the listener is still called, with a null profile.
	 */
	public static void onGetChatRoomInfo(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			RoomProfile info = jsonToRoomInfo(jsonObject);
			sIRoomCommonResponse.onGetChatRoomInfo(result, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a RoomProfile from a chat room JSON object. The owner id, room id and expire days are
	 * required: if any is missing, the result is null. Problems in the nested setting block are
	 * caught separately, so the object is still returned with those three fields set.
	 */
	public static RoomProfile jsonToRoomInfo(JSONObject json) {
		if (json == null) {
			return null;
		}

		// Stays null until all three required top-level keys have been read; an exception before
		// the assignment below leaves the method returning null.
		RoomProfile result = null;

		int _ownerID = 0;
		int _roomID = 0;
		int _expireDays = 0;
		// The outer try covers only the three required ids, and the inner try holds the setting
		// block, so setting errors cannot null out the result.
		try {
			RoomProfile info = new RoomProfile();
			_ownerID = json.getInt("_ownerID");
			info.setOwnerId(_ownerID);

			_roomID = json.getInt("_roomID");
			info.setRoomId(_roomID);

			_expireDays = json.getInt("_expireDays");
			info.setExpireDays(_expireDays);

			try {
				// _settingInfo 信息
				String _settingInfo = json.getString("_settingInfo");
				JSONObject settingInfo = new JSONObject(_settingInfo);
				// optString and optInt return "" and 0 for absent keys, so a sparse settings
				// object still fills every field, just with empty defaults.
				String _rn = settingInfo.optString("rn");
				info.setRoomName(_rn);

				String _ri = settingInfo.optString("ri");
				info.setRoomIntro(_ri);

				int rtt = settingInfo.optInt("rtt");
				info.setRtt(rtt);

				int _subscribe = settingInfo.optInt("rcs");
				info.setSubscribe(_subscribe);

				int _token = settingInfo.optInt("tk");
				info.setToken(_token);

				int _msgFrequency = settingInfo.optInt("subn");
				info.setSubn(_msgFrequency);

				int _resvn = settingInfo.optInt("resvn");
				info.setResvn(_resvn);
				
				int _resvr = settingInfo.optInt("resvr");
				info.setResvr(_resvr);

				int _prazn = settingInfo.optInt("prazn");
				info.setPrazn(_prazn);

				String area = settingInfo.optString("area");
				info.setArea(area);

				int _prazr = settingInfo.optInt("prazr");
				info.setPrazr(_prazr);
				
				long _openDt = JsonUtils.optLong(settingInfo, "opendt");
				info.setOpenDate(_openDt);

				// maxn is the one getInt in this block. If it is missing, the fields set above it
				// keep their values, but maxn_dt, mhv, mhv_dt and rbg are left unset because the
				// exception jumps past them.
				int maxNum = settingInfo.getInt("maxn");
				info.setMaxNum(maxNum);

				long maxNumDt = JsonUtils.parseLong(settingInfo, "maxn_dt");
				info.setMaxNumDate(maxNumDt);

				int rvh = settingInfo.optInt("mhv");
				info.setHeatValue(rvh);
				int rvh_dt = settingInfo.optInt("mhv_dt");

				info.setHeatValueDate(rvh_dt);
				
				int mtype = settingInfo.optInt("rbg");
				info.setRoomBackground(mtype);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whether or not the setting block failed, so a caller cannot tell from the
			// return value alone whether the settings were filled.
			result = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Turns a paged list of room ids into id-only RoomInfo objects, tags each with a source
	 * derived from _listType, and passes the list with the paging values _maxCount and
	 * _lastUserID. All top-level keys are optional.
	 */
	public static void onGetMyRoomList(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _listType = object.optInt("_listType");
			int _totalCount = object.optInt("_totalCount");
			int _maxCount = object.optInt("_maxCount");
			int _lastUserID = object.optInt("_lastUserID");

			List<RoomInfo> list = new ArrayList<RoomInfo>();
			// _list is read only when _totalCount is above zero, so a payload reporting zero rooms
			// gives an empty list even if _list is present or absent.
			if (_totalCount > 0) {
				// When _totalCount is positive, _list becomes required: a missing list throws,
				// goes to the catch below, and the listener is not called.
				JSONArray roomList = object.getJSONArray("_list");
				if (roomList != null) {
					for (int i = 0; i < roomList.length(); i++) {
						RoomInfo roomInfo = jsonToRoomOnlyHaveId(roomList.getJSONObject(i));
						if (roomInfo != null) {
							// Source tagging, for example: _listType 2 gives source 6 and
							// _listType 1 gives source 4. Any other list type leaves the source as
							// RoomInfo's default.
							if (_listType == 2) {
								roomInfo.setSource(6);
							} else if (_listType == 1) {
								roomInfo.setSource(4);
							}
							list.add(roomInfo);
						}
					}
				}
			}
			sIRoomCommonResponse.onGetMyRoomList(result, _listType, _maxCount, list, _lastUserID);
		} catch (Exception e) {
			e.printStackTrace();
			// Besides printing, the exception message is also sent to ChatRoomManager's log, so
			// failed list parses show up there.
			ChatRoomManager.logMessage(e.getMessage());
		}
	}

	/**
	 * Makes a RoomInfo that carries only a room id and is flagged id-only. optInt means a missing
	 * or non-numeric _roomID gives id 0, so entries are not dropped for that.
	 */
	private static RoomInfo jsonToRoomOnlyHaveId(JSONObject json) {
		if (json == null) {
			return null;
		}
		RoomInfo result = null;
		int _roomID = 0;
		try {
			RoomInfo info = new RoomInfo();
			_roomID = json.optInt("_roomID");
			info.setRoomId(_roomID);
			info.setIdOnly(true);
			result = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports the result of creating a room. Every key is required; note that the id key here is
	 * spelled _roomId, not _roomID as in most other handlers.
	 */
	public static void onSelfCreateChatRoom(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _roomID = object.getInt("_roomId");
			String _chatRoomName = object.getString("_chatRoomName");
			long pcmsIp = JsonUtils.parseLong(object, "_pcmsIp");
			int pcmsPort = object.getInt("_pcmsPort");
			long createTime = JsonUtils.parseLong(object, "_createTime");
			int roomType = object.getInt("_roomType");
			sIRoomStateResponse.onCreateRoom(result, _roomID, _chatRoomName, pcmsIp, pcmsPort, createTime, roomType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the reply to joining a room. _roomId and _forbidTimeout are read before the switch,
	 * so they are required for success and failure replies alike.
	 */
	public static void onSelfJoinChatRoom(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _roomID = object.getInt("_roomId");
			int _forbidTimeout = object.getInt("_forbidTimeout");
			switch (result) {
			// Result 0 is the success path and needs the full set of room keys; every other result
			// takes the default branch, which fills only id, type and forbid timeout.
			case 0: {
				String _chatRoomName = object.getString("_chatRoomName");
				int _ownerUserId = object.getInt("_ownerUserId");
				int _memberNum = object.getInt("_memberNum");
				String _tips = object.optString("_tips");
				int _roomType = object.getInt("_roomType");
				int _seatNum = object.getInt("_seatsNum");
				int _przcnt = object.getInt("_przcnt");

				// Any room type other than 1, for example 2, posts message 40120295 and returns
				// early: the seat list is not parsed and onJoinRoom is not called for this reply.
				if (_roomType != 1) {
					MessageProxy.sendEmptyMessage(40120295);
					return;
				}
				
				List<RoomMember> memberList = new ArrayList<RoomMember>();
				// Members that jsonToMemberInfo cannot parse come back as null and are skipped, so
				// the list can be shorter than the JSON array.
				JSONArray roomMemberArray = object.getJSONArray("_mapSeatMemberInfo");
				if (roomMemberArray != null) {
					for (int i = 0; i < roomMemberArray.length(); i++) {
						RoomMember info = jsonToMemberInfo(roomMemberArray.getJSONObject(i));
						if (info != null) {
							memberList.add(info);
						}
					}
				}

				RoomJoinInfo info = new RoomJoinInfo(_roomID, _chatRoomName, _ownerUserId, _memberNum, _tips, memberList, _roomType, _seatNum,_przcnt, _forbidTimeout);

				sIRoomStateResponse.onJoinRoom(result, info);
			}
				break;
			default: {
				RoomJoinInfo info = new RoomJoinInfo();
				info.setRoomId(_roomID);
				// The default branch reads _roomType with optInt, so a failure reply without that
				// key still reaches onJoinRoom with type 0.
				int _roomType = object.optInt("_roomType");
				info.setRoomType(_roomType);
				
				info.setForbidTimeout(_forbidTimeout);
				sIRoomStateResponse.onJoinRoom(result, info);
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The JSON payload is ignored; only the result code is forwarded.
	 */
	public static void onSelfExitChatRoom(int result, String json) {
		sIRoomStateResponse.onExitRoom(result);
	}

	/**
	 * Every key is read with optInt/optString, so this handler reaches the listener even for a
	 * bare object, with zeros and empty names in place of missing values.
	 */
	public static void onMemberJoinChatRoom(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _userID = object.optInt("_userID");
			String _userName = object.optString("_userName");
			int _memberNum = object.optInt("_memberNum");
			int _joinType = object.optInt("_joinType");
			int _followUserID = object.optInt("_followUserID");
			String _followUserName = object.optString("_followUserName");

			// The three stats are read as int and then widened to long, so they carry only
			// int-range values even though the model stores longs.
			long _wealth = object.optInt("_wealth"); 
			long _onlineDur = object.optInt("_onlineDur"); 
			long _charm = object.optInt("_charm"); 
			// The constructor order is charm, online duration, wealth, which differs from the
			// order in which the keys are read above.
			DynamicMessageBody dmb = new DynamicMessageBody(_charm, _onlineDur, _wealth);
			
			// 座驾信息
			int _mountID = object.optInt("_mountsID");
			String _mountName = object.optString("_mountsName");
			// The mount is wrapped as a ShopOrnament of type 4 tied to the joining user; when
			// _mountsID is absent its id is 0.
			ShopOrnament shopOrnament = new ShopOrnament();
			shopOrnament.setId(_mountID);// 座驾ID
			shopOrnament.setUserId(_userID);
			shopOrnament.setDescription(_mountName);
			shopOrnament.setType(4);
			
			MemberJoinInfo memberJoinInfo = new MemberJoinInfo(shopOrnament, dmb);
			
			sIRoomStateResponse.onMemberJoin(_userID, _userName, _memberNum, _joinType, _followUserID, _followUserName, dmb, memberJoinInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires _userId, which is spelled with a lower-case d here, as well as _userName and
	 * _memberNum.
	 */
	public static void onMemberExitChatRoom(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _userID = object.getInt("_userId");
			String _userName = object.getString("_userName");
			int _memberNum = object.getInt("_memberNum");
			sIRoomStateResponse.onMemberExit(_userID, _userName, _memberNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Notifies the room-state listener first and then the group listener; the payload is not read.
	 */
	public static void onStartMedia(int result, String json) {
		sIRoomStateResponse.onStartMedia();
		sIGroupResponse.onStartMedia();
	}

	public static void onChatRoomShutDown(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _timeOut = object.getInt("_timeOut");
			int _reason = object.getInt("_reason");

			sIRoomStateResponse.onRoomShutDown(_timeOut, _reason);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onChatRoomRestore(int result, String json) {
		sIRoomStateResponse.onRoomRestore();
	}

	/**
	 * Forwards the caller's own seat change together with an order id and count. These two stay 0
	 * except for result codes 45 and 46.
	 */
	public static void onSelfChangeSeatState(int result, String json) {
		AppLogger.d("onSelfChangeSeatState result ="+result+",json="+json.toString());
		try {
			JSONObject object = new JSONObject(json);
			int _userSeat = object.getInt("_userSeat");
			int orderId = 0;
			int orderCount = 0;
			// For 45 or 46, _reserved must exist, because getString throws otherwise. A non-empty
			// value is parsed as nested JSON, for example {"order_id":3,"order_cnt":5} gives
			// orderId 3 and orderCount 5. An empty string keeps both at 0.
			if (result == 45 || result == 46) {
				String reserved = object.getString("_reserved");
				if (!TextUtils.isEmpty(reserved)) {
					JSONObject ob = new JSONObject(reserved);
					orderId = ob.getInt("order_id");
					orderCount = ob.getInt("order_cnt");
				}
			}
			sIRoomStateResponse.onSelfSeatStateChanged(result, _userSeat, orderId, orderCount);
			// This log runs only after the listener returns normally, so it is absent when parsing
			// or the callback throws.
			AppLogger.d("onSelfChangeSeatState userSeat ="+_userSeat+",orderId="+orderId+",orderCount="+orderCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * _userID and _userSeat are required; the three stats default to 0 and are packed the same way
	 * as in onMemberJoinChatRoom.
	 */
	public static void onMemberSeatStateChanged(int result, String json) {
		AppLogger.d("onMemberSeatStateChanged json="+json);
		try {
			JSONObject object = new JSONObject(json);
			int _userID = object.getInt("_userID");
			int _userSeat = object.getInt("_userSeat");

			long _wealth = object.optInt("_wealth");
			long _onlineDur = object.optInt("_onlineDur");
			long _charm = object.optInt("_charm");
			DynamicMessageBody dmb = new DynamicMessageBody(_charm, _onlineDur, _wealth);
			sIRoomStateResponse.onMemberSeatStateChanged(_userID, _userSeat, dmb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfForbidSpeak(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _forbidedID = object.getInt("_forbidedID");
			int _opType = object.getInt("_opType");
			// _duration is optional and becomes 0 when absent; _forbidedID and _opType are
			// required.
			int _duration = object.optInt("_duration");
			sIRoomStateResponse.onSelfForbidSpeak(result, _forbidedID, _opType, _duration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Manager id and name are optional, so a ban without an acting manager arrives with id 0 and
	 * an empty name.
	 */
	public static void onForbidSpeak(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _userID = object.getInt("_userID");
			int _opType = object.getInt("_opType");
			int _speakState = object.getInt("_speakState");
			int _duration = object.optInt("_duration");
			int _managerID = object.optInt("_managerID");
			String _managerName = object.optString("_managerName");
			sIRoomStateResponse.onForbidSpeak(_userID, _opType, _speakState, _duration, _managerID,_managerName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards only the result code; the payload is not read.
	 */
	public static void onSelfApplyCancelForbid(int result, String json) {
		sIRoomStateResponse.onSelfApplyCancelForbid(result);
	}

	
	public static void onSelfUnApplyCancelForbidSpeak(int result, String json) {
		AppLogger.d("onSelfUnApplyCancelFrobidSpeak result="+result);
		sIRoomStateResponse.onSelfUnApplyCancelForbid(result);

	}

	/**
	 * Reads the _userId key, held in a local named _userSeat, and forwards that value.
	 */
	public static void onApplyCancelForbid(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _userSeat = object.getInt("_userId");
			sIRoomStateResponse.onApplyCancelForbid(_userSeat);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public static void onMemberUnApplyCancelForbidSpeak(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _userID = object.getInt("_userID");
			sIRoomStateResponse.onMemberUnApplyCancelForbid(_userID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the user ids currently speaking into a set. Duplicate ids collapse, and an empty
	 * _vectSpeakingUserId array still delivers an empty set.
	 */
	public static void onMemberSpeaking(int result, String json) {
		Set<Integer> seats = null;
		try {
			JSONObject object = new JSONObject(json);
			JSONArray seatsJsonArray = object.getJSONArray("_vectSpeakingUserId");
			if (seatsJsonArray != null){
				seats = new HashSet<Integer>(seatsJsonArray.length());
				for (int i = 0; i < seatsJsonArray.length(); i++) {
					JSONObject jobject = seatsJsonArray.getJSONObject(i);
					// Each element must be an object with _userId; one malformed element aborts
					// the whole update, so the listener is not told about any speaker.
					int id = jobject.getInt("_userId");
					seats.add(id);
				}
			}

			// The listener is called only when the array was read. With a present array this check
			// passes whenever the listener field is set.
			if (seats != null && sIRoomStateResponse != null) {
				sIRoomStateResponse.onMemberSpeaking(seats);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfConfirmRoomPay(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _reason = object.getInt("_reason");
			sIRoomStateResponse.onConfirmRoomPay(result, _reason);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onPurchaseChatRoomPower(int result, String json) {
		sIRoomStateResponse.onPurchaseRoomPower(result);
	}

	public static void onInviteFriendJoinRoom(int result, String json) {
		sIRoomCommonResponse.onInviteFriendJoinRoom(result);
	}

	/**
	 * The JSON is parsed only when result is 0. Any other result is forwarded with room, user and
	 * report type all 0, so failures still reach the listener.
	 */
	public static void onSelfChatroomReport(int result, String json) {
		int _roomID = 0;
		int _userID = 0;
		int _reportType = 0;
		try {
			if (result == 0) {
				JSONObject object = new JSONObject(json);
				_roomID = object.getInt("_roomID");
				_userID = object.getInt("_userID");
				_reportType = object.getInt("_reportType");
			}
			sIRoomCommonResponse.onSelfChatroomReport(result, _roomID, _userID, _reportType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onDebugInfo(int result, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String _pcsIp = obj.getString("_pcsIp");
			int _pcsPort = obj.getInt("_pcsPort");
			int _rtpPort = obj.getInt("_rtpPort");
			sIRoomDebugResponse.onDebugInfo(_pcsIp, _pcsPort, _rtpPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument order differs from the read order: room id, enter limit, open flag (_isOpen ==
	 * 1), then the address as a long and the port.
	 */
	public static void onRoomOpenStateChg(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _roomID = object.getInt("_roomID");
			long _pcmsAddress = JsonUtils.parseLong(object, "_pcmsAddress");
			int _pcmsPort = object.getInt("_pcmsPort");
			int _enterLimit = object.getInt("_enterLimit");
			int _isOpen = object.getInt("_isOpen");
			sIRoomCommonResponse.onRoomOpenStateChanged(_roomID, _enterLimit, _isOpen == 1, _pcmsAddress, _pcmsPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onUpdGroupRoomStateSubscribe(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _groupID = object.getInt("_groupID");
			int _opType = object.getInt("_opType");
			sIRoomCommonResponse.onUpdGroupRoomStateSubscribe(_groupID, _opType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * _praiseCount and _heatValue are required; _memberCnt and _userID are optional and become 0
	 * when absent.
	 */
	public static void onMemberRankParam(int result, String json) {
		try {
			JSONObject jbOj = new JSONObject(json);
			int _praiseCount = jbOj.getInt("_praiseCount");
			int _heatValue = jbOj.getInt("_heatValue");
			int _memberCnt = jbOj.optInt("_memberCnt");
			int _uid = jbOj.optInt("_userID");
			sIRoomStateResponse.onMemberRankParam(_praiseCount, _heatValue, _memberCnt, _uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSetChatRoomWarn(int result, String json) {
		try {
			JSONObject jbOj = new JSONObject(json);
			String _warnContent = jbOj.getString("_warnContent");
			int _warnDuration = jbOj.getInt("_warnDuration");
			sIRoomStateResponse.onRoomWarn(_warnContent, _warnDuration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the previous and current sound entries into a MemberSoundInfo. All eight keys are
	 * required through getInt and getString.
	 */
	public static void onMemberPlaySound(int result, String json) {
		try {
			MemberSoundInfo msi = new MemberSoundInfo();
			JSONObject jbOj = new JSONObject(json);
			msi.setLastUserId(jbOj.getInt("_lastUserID"));
			msi.setLastUserName(jbOj.getString("_lastUserName"));
			msi.setLastSoundId(jbOj.getInt("_lastSoundID"));
			msi.setLastSoundName(jbOj.getString("_lastSoundName"));

			msi.setCurrentUserId(jbOj.getInt("_currentUserID"));
			msi.setCurrentUserName(jbOj.getString("_currentUserName"));
			msi.setCurrentSoundId(jbOj.getInt("_currentSoundID"));
			msi.setCurrentSoundName(jbOj.getString("_currentSoundName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSaveChatRoomSetting(int result, String json) {
		try {
			JSONObject jbOj = new JSONObject(json);

			// The user id is not taken from the payload but from MasterManager, so the listener
			// always sees the current user as the one who saved.
			final int _userID = MasterManager.getMasterId();
			String _setting = jbOj.getString("_setting");

			// Only five setting keys are copied (rn, ri, rtt, rcs, tk). This is a subset of what
			// jsonToRoomInfo reads from the same kind of block.
			JSONObject settingInfo = new JSONObject(_setting);

			RoomProfile info = new RoomProfile();

			String _rn = settingInfo.optString("rn");
			info.setRoomName(_rn);

			String _ri = settingInfo.optString("ri");
			info.setRoomIntro(_ri);

			int rtt = settingInfo.optInt("rtt");
			info.setRtt(rtt);

			int _subscribe = settingInfo.optInt("rcs");
			info.setSubscribe(_subscribe);

			int _token = settingInfo.optInt("tk");
			info.setToken(_token);

			sIRoomCommonResponse.onSaveChatRoomSetting(result, _userID, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only JSONException is caught here, unlike the handlers above, so a runtime exception thrown
	 * by the listener passes up to the caller.
	 */
	public static void onMemberSettingChange(int result, String json) {
		AppLogger.v("onMemberSettingChange", "result = " + result + ", json = " + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			String _setting = jsonObject.getString("_setting");
			JSONObject setting = new JSONObject(_setting);

			// tk, rn and ri are all required in the nested setting object; the room name goes
			// through a local named rt.
			int tk = setting.getInt("tk");
			String rt = setting.getString("rn");
			String ri = setting.getString("ri");

			sIRoomStateResponse.onMemberSettingChange(tk, rt, ri);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onTipsChanged(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String _tips = jsonObject.getString("_tips");
			// _tips and _tagName are required, while the tag type and colour are optional and
			// default to 0 and "".
			int _tagType = jsonObject.optInt("_tagType");
			String _tagColour = jsonObject.optString("_tagColour");
			String _tagName = jsonObject.getString("_tagName");
			sIRoomStateResponse.onTipsChanged(_tips, _tagType, _tagColour, _tagName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onTakeRoomAction(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int _roomID = jsonObject.getInt("_roomID");
			int _optType = jsonObject.getInt("_optType");
			int _actType = jsonObject.getInt("_actType");
			sIRoomCommonResponse.onTakeRoomAction(result, _roomID, _optType, _actType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfChatroomPraise(int result, String json) {
		if (sIRoomCommonResponse != null) {
			sIRoomCommonResponse.onSelfChatroomPraise(result);
		}
	}

	/**
	 * Builds the praise list from uid/cnt pairs and wraps it with the paging values in a
	 * RoomLikeModel. _isFinish counts as finished only when it equals 1.
	 */
	public static void onSelfGetRoomPraiseList(int result, String json){
		try {
			JSONObject jb = new JSONObject(json);
			int lastId = jb.optInt("_lastUserID");
			boolean isFinish = jb.optInt("_isFinish") == 1;

			// _list is required, and each entry needs both uid and cnt. One bad entry fails the
			// whole page and sends the fallback below.
			JSONArray jList = jb.getJSONArray("_list");
			List<RoomMember> giftList = new ArrayList<RoomMember>();

			for (int i = 0; i < jList.length(); i++) {
				JSONObject jo = jList.getJSONObject(i);
				RoomMember giftRecord = new RoomMember();
				giftRecord.setUserId(jo.getInt("uid"));
				giftRecord.setPraiseCount(jo.getInt("cnt"));
				giftList.add(giftRecord);
			}

			if (sIRoomStateResponse != null){
				sIRoomStateResponse.onGetPraiseList(result, new RoomLikeModel(lastId, isFinish, giftList));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On any parse failure the listener still hears back, with result 1 and an empty
			// model, whatever result code came in.
			sIRoomStateResponse.onGetPraiseList(1, new RoomLikeModel());
		}
	}

	/**
	 * On success, parses the member page and forwards it with its member type, operation type and
	 * finished flag (_finished == 1).
	 */
	public static void onSelfGetMemberList(int result, String json) {
		try {
			List<RoomMember> memberList = new ArrayList<RoomMember>();
			if (result == 0) {
				JSONObject object = new JSONObject(json);
				JSONArray roomMemberArray = object.getJSONArray("_mapMemberInfo");// 用户信息
				if (roomMemberArray != null) {
					for (int i = 0; i < roomMemberArray.length(); i++) {
						RoomMember info = jsonToMemberInfo(roomMemberArray.getJSONObject(i));
						if (info != null) {
							memberList.add(info);
						}
					}
				}

				int _memberType = object.getInt("_memberType");
				int _opType = object.getInt("_opType");
				int _finished = object.getInt("_finished");
				boolean isFinished = (_finished == 1);

				sIRoomStateResponse.onGetMemberList(result, memberList, _memberType, _opType, isFinished);
			} else {
				// For a non-zero result the JSON is not read, and the listener gets an empty list
				// with zero type, zero operation and not finished.
				sIRoomStateResponse.onGetMemberList(result, memberList, 0, 0, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps one member object to a RoomMember. All six keys are required, and a missing one returns
	 * null so that the callers can drop that member.
	 */
	private static RoomMember jsonToMemberInfo(JSONObject json) {
		if (json == null) {
			return null;
		}
		RoomMember result = null;
		try {
			RoomMember info = new RoomMember();
			int _userId = json.getInt("_userId");
			info.setUserId(_userId);

			String _userName = json.getString("_userName");
			info.setUserName(_userName);

			int _joinDT = json.getInt("_joinDT");
			info.setJoinTime(_joinDT);

			int _status = json.getInt("_status");
			info.setStatus(_status);

			int _seat = json.getInt("_userSeat");
			info.setSeat(_seat);
			
			int _forbidSpeak = json.getInt("_forbidSpeak");
			info.setForbidSpeak(_forbidSpeak);
			result = info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Forwards the sequence id and send date of the caller's own sent message. The date is read
	 * through JsonUtils.parseLong, so it is passed as a long.
	 */
	public static void onSelfSendDaoDaoSMS(int result, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int _seqID = obj.getInt("_seqID");
			long _sendDate = JsonUtils.parseLong(obj, "_sendDate");
			sIDaoDaoResponse.onSelfSendDaoDaoSMS(result, _seqID, _sendDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a received message with jsonToMessage; a JSONException there means the listener is
	 * not called for that message.
	 */
	public static void onMemberDaoDaoSMS(int result, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			MessageInfo mi = jsonToMessage(obj);
			sIDaoDaoResponse.onMemberDaoDaoSMS(mi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both values are optional and default to 0.
	 */
	public static void onSelfSetTextTime(int result, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int _textTime = obj.optInt("_textTime");
			int _textPower = obj.optInt("_textPower");
			sIDaoDaoResponse.onSelfSetTextTime(result, _textTime, _textPower);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns one message payload into a MessageInfo. The sender fields come from the outer object,
	 * while the body is a second JSON object held as a string in _smsContent, whose mt key selects
	 * the content type. It throws JSONException instead of catching it, so the calling handler
	 * decides what a bad message means.
	 */
	private static MessageInfo jsonToMessage(JSONObject json) throws JSONException {

		if (json == null) {
			return null;
		}

		MessageInfo info = null;

		int _userID = json.getInt("_userID");
		String _userName = json.getString("_userName");
		int _sendDate = json.getInt("_sendDate");
		String _smsContent = json.getString("_smsContent");
		JSONObject obj = new JSONObject(_smsContent);
		// mt is required, so a body without a type fails the whole message; unknown types go to
		// the default case below.
		int _msgType = obj.getInt("mt");

		info = new MessageInfo();
		info.setUserId(_userID);
		info.setUserName(_userName);
		info.setSendDate(_sendDate);

		info.setMsgType(_msgType);
		// The room id is read from the inner body, not the outer object, and becomes 0 when
		// absent.
		int mtd_roomId = obj.optInt("_roomID");
		info.setRoomId(mtd_roomId);

		switch (_msgType) {
		case 2: {
			PictureAttachmentData data = new PictureAttachmentData(2);
			data.setFileName(obj.getString("f"));
			data.setFilePath(data.buildFilePath());
			data.setArFlag(obj.optInt("ar"));
			info.setData(data);
		}
			break;
		case 0: {
			// Type 0 is text. If the body has c, the text is set first. If any @-target with a
			// non-zero id is found, setData is called a second time with the AtMessage.
			if (obj.has("c")) {
				TextData text = new TextData(obj.getString("c"));
				info.setData(text);
			}

			AtMessage at = new AtMessage();
			// A single target can come in at/atn, and a list can come in ats. Both are merged; for
			// example at 0 with ats [{"at":5},{"at":0}] yields one target, user 5.
			if (obj.has("at")) {
				AtMessage.AtTarget target = new AtMessage.AtTarget();
				// at is read with getInt once has() confirms it exists, so a non-numeric value
				// throws and drops the whole message.
				target.userId = obj.getInt("at");
				target.userName = obj.optString("atn");
				if (target.userId != 0) {
					at.addTarget(target);
				}
			}
			if (obj.has("ats")) {
				JSONArray jsonArr = obj.getJSONArray("ats");
				for (int i = 0; i < jsonArr.length(); i++) {
					AtMessage.AtTarget target = new AtMessage.AtTarget();
					target.userId = jsonArr.getJSONObject(i).getInt("at");
					target.userName = jsonArr.getJSONObject(i).optString("atn");
					if (target.userId != 0) {
						at.addTarget(target);
					}
				}
			}
			if (!at.getTargets().isEmpty()) {
				info.setData(at);
			}
		}
			break;
		// Type 1 needs f, p and t; any missing key fails the message.
		case 1: {
			FocusInfo focus = new FocusInfo();
			focus.setFileName(obj.getString("f"));
			focus.setFilePath(obj.getString("p"));
			focus.setDuration(obj.getInt("t"));
			info.setData(focus);
		}
			break;
		// Type 3 needs f, p and c, and then collects @-targets by the same rules as type 0.
		case 3: {
			ImageContent imageData = new ImageContent();
			imageData.setFileName(obj.getString("f"));
			imageData.setFilePath(obj.getString("p"));
			imageData.setContent(obj.getString("c"));
			info.setData(imageData);

			AtMessage at = new AtMessage();
			if (obj.has("at")) {
				AtMessage.AtTarget target = new AtMessage.AtTarget();
				target.userId = obj.getInt("at");
				target.userName = obj.optString("atn");
				if (target.userId != 0) {
					at.addTarget(target);
				}
			}
			if (obj.has("ats")) {
				JSONArray jsonArr = obj.getJSONArray("ats");
				for (int i = 0; i < jsonArr.length(); i++) {
					AtMessage.AtTarget target = new AtMessage.AtTarget();
					target.userId = jsonArr.getJSONObject(i).getInt("at");
					target.userName = jsonArr.getJSONObject(i).optString("atn");
					if (target.userId != 0) {
						at.addTarget(target);
					}
				}
			}
			if (!at.getTargets().isEmpty()) {
				info.setData(at);
			}
		}
			break;
		// Type 4 stores p as a number. A non-numeric p is caught right here, so the message still
		// arrives, with emoji id 0.
		case 4: {
			EmojiMessage emoji = new EmojiMessage();
			String _emojiContent = obj.getString("p");
			int contentId = 0;
			try {
				contentId = Integer.parseInt(_emojiContent);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			emoji.setEmojiId(contentId);
			emoji.setFlag(obj.optInt("f"));
			info.setData(emoji);
		}
			break;
		// Type 8 tips carry c as their text, with tips type 0.
		case 8: {
			TipsData data = new TipsData();
			data.setText(obj.getString("c"));
			data.setTipsType(0);
			info.setData(data);
		}
			break;
		// Type 29 uses only opt reads, so it never fails on missing keys.
		case 29:
			ActMessage actMessage = new ActMessage(obj.optString("id"),obj.optInt("at"), obj.optInt("ar"));
			info.setData(actMessage);
			break;
		case 30: {
			DaodaoCount dd = new DaodaoCount();
			dd.setCount(obj.getInt("c"));
			dd.setActionType(obj.getInt("at"));
			info.setData(dd);
		}
			break;
		// Type 27 is built like type 2 but with 8 passed to the PictureAttachmentData constructor
		// instead of 2.
		case 27: {
			PictureAttachmentData pfdata = new PictureAttachmentData(8);
			pfdata.setFileName(obj.getString("f"));
			pfdata.setFilePath(pfdata.buildFilePath());
			pfdata.setArFlag(obj.optInt("ar"));
			info.setData(pfdata);
		}
			break;
		// Any other type, for example mt 99, is replaced by an empty tips entry of tips type 7,
		// and the message type is rewritten to 8.
		default:
			TipsData tipsData = new TipsData();
			tipsData.setTipsType(7);
			info.setData(tipsData);
			info.setMsgType(8);
			break;
		}

		// Checked for every type after the switch, so a bubble id is set in addition to whatever
		// content the type produced.
		if (obj.has("s_msg_bb")) {
			BubbleMessageInfo bbinfo = new BubbleMessageInfo(obj.getInt("s_msg_bb"));
			info.setData(bbinfo);
		}

		// Messages from the current user get direction 0 and send status 2. All others get
		// direction 1 and keep their default send status.
		if (_userID == MasterManager.getMasterId()) {
			info.setDirection(0);
			info.setSendStatus(2);
		} else {
			info.setDirection(1);
		}
		return info;
	}

	/**
	 * Like onSelfChatroomReport, the JSON is parsed only for result 0, and zeros are forwarded
	 * otherwise.
	 */
	public static void onSelfSetEnterLimit(int result, String json) {
		int _userID = 0;
		int _roomID = 0;
		int _limitType = 0;
		try {
			if (result == 0) {
				JSONObject obj = new JSONObject(json);
				_userID = obj.getInt("_userID");
				_roomID = obj.getInt("_roomID");
				_limitType = obj.getInt("_limitType");
			}
			sIRoomStateResponse.onSelfSetEnterLimit(result, _userID, _roomID, _limitType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 自己收到
	public static void onSetEnterLimit(int result, String json) {
		// Logs the raw JSON before parsing. _enterLimitType is required for the listener call.
		ChatRoomManager.logMessage("onSetEnterLimit json " + json);
		int _enterLimitType = 0;
		try {
			JSONObject obj = new JSONObject(json);
			_enterLimitType = obj.getInt("_enterLimitType");
			sIRoomStateResponse.onEnterLimitChanged(_enterLimitType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a gift event, with every key optional, and routes it by its give module. Music-room
	 * gifts with extra info go to onMusicRoomGift only, thumb-up flowers to onThumbUpFlowerGift
	 * only, pet gifts to a message plus both listeners, and everything else to the daodao listener
	 * and then the room-state listener.
	 */
	public static void onMemberReceiveGift(int result, String json) {
		try {
			GiftMessage2 gift = new GiftMessage2();
			JSONObject content = new JSONObject(json);

			final int mGiverId = content.optInt("_giftGiverID");
			gift.setGiverId(mGiverId);

			String _giftGiverName = content.optString("_giftGiverName");
			gift.setGiverName(_giftGiverName);

			final int mReceiverId = content.optInt("_giftReceiverID");
			gift.setReceiverId(mReceiverId);

			String _giftReceiverName = content.optString("_giftReceiverName");
			gift.setReceiverName(_giftReceiverName);

			int _giftReceivedt = content.optInt("_giftReceiveDT");
			gift.setReceiveTime(_giftReceivedt);

			int mProductId = content.optInt("_productID");
			gift.setProductId(mProductId);
			int mCoinNum = content.optInt("_coin");
			gift.setCoin(mCoinNum);
			int mPointNum = content.optInt("_point");
			gift.setPoint(mPointNum);
			int mCharmNum = content.optInt("_charm");
			gift.setCharm(mCharmNum);
			int mNotifyFlag = content.optInt("_notifyFlag");
			gift.setNotifyFlag(mNotifyFlag);
			int mGiftReceiverGender = content.optInt("_gender");
			gift.setReceiverGender(mGiftReceiverGender);
			// The calculate flag is not stored on the gift; it travels as a separate argument to
			// onMemberReceiveGift.
			int mGiftCalculate = content.optInt("_giftCalculate");

			String exInfo = content.optString("_exInfo");
			int giveModule = content.optInt("_giveModule");
			GiftSource giftSource = GiftSource.DEFAULT;
			// _giveModule is matched against each GiftSource value. When nothing matches, for
			// example 99, the source stays DEFAULT, and the gift stores DEFAULT's value instead of
			// 99.
			for (GiftSource source : GiftSource.values()) {
				if (source.getValue() == giveModule) {
					giftSource = source;
					break;
				}
			}
			gift.setGiveModule(giftSource.getValue());
			// A music-room gift with empty _exInfo falls through to the final else branch and is
			// delivered as an ordinary gift.
			if (giftSource == GiftSource.FROM_MUSIC_ROOM && !TextUtils.isEmpty(exInfo)) {
				JSONObject object = new JSONObject(exInfo);
				GiftInfo.GiftInfoBuilder builder = new GiftInfo.GiftInfoBuilder(JsonUtils.optLong(object, "_id"));
				// The send time is the device clock at parse time, not a time from the payload;
				// the parsed gift is attached as the message.
				builder.giverId(mGiverId).receiverId(mReceiverId).sendTime(System.currentTimeMillis()).productId(mProductId).giftCount(object.optInt("_giftCount")).giftMessage(gift);
				sIRoomStateResponse.onMusicRoomGift(builder.build());
			} else if (giftSource == GiftSource.FROM_THUMB_UP_FLOWER) {
				sIRoomStateResponse.onThumbUpFlowerGift(result, gift);
			} else if (giftSource == GiftSource.FROM_PET) {
				AppLogger.d("pet", "pet ReceiveGift");
				// Posts the gift as message 40320019 before notifying the listeners.
				MessageProxy.sendMessage(40320019, gift);
				sIDaoDaoResponse.onMemberReceiveGift(gift);
				sIRoomStateResponse.onMemberReceiveGift(gift, mGiftCalculate);
			} else {
				sIDaoDaoResponse.onMemberReceiveGift(gift);
				sIRoomStateResponse.onMemberReceiveGift(gift, mGiftCalculate);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects giver, product and receiver ids for each record. gpid is required, while ggid and
	 * grid default to 0.
	 */
	public static void onMemberGiftInfo(int result, String json) {

		try {
			ArrayList<GiftRecord> GiftList = new ArrayList<GiftRecord>();
			JSONObject obj = new JSONObject(json);

			JSONArray arr = obj.getJSONArray("_list");

			for (int j = 0; j < arr.length(); j++) {
				GiftRecord record = new GiftRecord();
				JSONObject jo = arr.getJSONObject(j);

				record.setGiverId(jo.optInt("ggid"));
				record.setProductId(jo.getInt("gpid"));
				record.setReceiverId(jo.optInt("grid"));

				GiftList.add(record);
			}

			sIRoomStateResponse.onMemberGiftInfo(GiftList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Giver and receiver fields are optional, but product, coin, point, charm and combo number are
	 * required, so a bare notice without them is dropped.
	 */
	public static void onMemberReceiveBestGift(int result, String json) {
		try {
			GiftMessage2 gift = new GiftMessage2();
			JSONObject content = new JSONObject(json);

			final int mGiverId = content.optInt("_giftGiverID");// 精华礼物赠送者
			gift.setGiverId(mGiverId);

			gift.setGiverName(content.optString("_giftGiverName"));// 赠送者姓名

			final int mReceiverId = content.optInt("_giftReceiverID"); // 精华礼物接收者
			gift.setReceiverId(mReceiverId);

			gift.setReceiverName(content.optString("_giftReceiverName"));// 接收者姓名

			gift.setReceiveTime(content.optInt("_giftReceiveDT"));// 赠送时间

			int mGiftPId = content.getInt("_productID");// 礼物ID
			gift.setProductId(mGiftPId);

			int mCoinNum = content.getInt("_coin");
			gift.setCoin(mCoinNum);

			int mPointNum = content.getInt("_point");
			gift.setPoint(mPointNum);

			int mCharmNum = content.getInt("_charm");// 魅力值
			gift.setCharm(mCharmNum);

			int mComboNum = content.getInt("_comboNumber");
			gift.setComboNumber(mComboNum);

			sIRoomStateResponse.onMemberReceiveBestGift(gift);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports how many gifts a user received and gave, found by summing gift_cnt over each list.
	 */
	public static void onQueryUserGiftInfo(int result, String json) {
		try {
			RoomMember ic = new RoomMember();

			JSONObject obj = new JSONObject(json);
			JSONArray JsonReceiveArray = obj.getJSONArray("_receiveList");
			JSONArray JsonGiveArray = obj.getJSONArray("_giveList");

			int beQueryId = obj.getInt("_beQueryID"); // 被查询ID
			ic.setUserId(beQueryId);

			// 收到的礼物个数
			int receiveCnt = 0;
			if (JsonReceiveArray != null) {
				for (int i = 0; i < JsonReceiveArray.length(); i++) {

					receiveCnt += JsonReceiveArray.getJSONObject(i).getInt("gift_cnt");
				}
			}
			ic.setReceiveGiftCount(receiveCnt);

			// 赠送的礼物个数
			int giveCnt = 0;
			if (JsonGiveArray != null) {
				for (int i = 0; i < JsonGiveArray.length(); i++) {
					giveCnt += JsonGiveArray.getJSONObject(i).getInt("gift_cnt");
				}
			}
			ic.setGiveGiftCount(giveCnt);
			sIRoomStateResponse.onQueryUserGiftInfo(result, ic);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ***************************活动相关模块开始*****************************************

	public static void onSelfSendNotification(int result, String json) {
		try {
			// The log runs before the callback, so the result is recorded even if the listener
			// throws.
			ChatRoomManager.logMessage("onSelfSendNotification   result : " + result + "   json : " + json);
			sIRoomStateResponse.onSelfSendNotification(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onMemberNotification(int result, String json) {
		try {
			ChatRoomManager.logMessage("onMemberNotification  result : " + result + "   json : " + json);
			JSONObject object = new JSONObject(json);
			int user_id = object.getInt("_userID");
			String info = object.getString("_info");
			sIRoomStateResponse.onMemberNotification(user_id, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ********************************活动相关模块结束******************************************** 

	public static void onMemberAdminKickOut(int result, String json) {
		// Forwards no data: the result and the payload are both ignored.
		sIRoomStateResponse.onAdminKickOut();
	}

	public static void onSelfKickOut(int result, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			final int userId = obj.getInt("_userId");
			// The null check sits after parsing, so a missing _userId already skips the callback
			// before it is reached.
			if (sIRoomStateResponse != null) {
				sIRoomStateResponse.onSelfKickOut(result, userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The kick reason and counts are required; the manager id and name are optional, defaulting to
	 * 0 and "".
	 */
	public static void onMemberKickOut(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _userID = object.getInt("_userID");
			String _userName = object.getString("_userName");
			int _memberNum = object.getInt("_memberNum");
			int _kickoutReason = object.getInt("_kickoutReason");
			int _managerId = object.optInt("_managerID");
			String _managerName = object.optString("_managerName");
			sIRoomStateResponse.onMemberKickOut(_userID, _userName, _memberNum, _kickoutReason, _managerId, _managerName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ***************************从麦上踢到麦下开始*******************************************

	public static void onSelfKickMemberToListen(int result, String json) {
		try {
			ChatRoomManager.logMessage("onSelfKickMemberToListen  result : " + result + "   json : " + json);
			JSONObject object = new JSONObject(json);
			int _memberID = object.getInt("_memberID");
			sIRoomStateResponse.onSelfKickMemberToListen(result, _memberID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The log comes after the required keys are read, so a payload missing _reason or _userID is
	 * not logged here.
	 */
	public static void onMemberKickToListen(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _reason = object.getInt("_reason");
			int _userID = object.getInt("_userID");
			int _managerId = object.optInt("_managerID");
			String _managerName = object.optString("_managerName");
			ChatRoomManager.logMessage("onMemberKickToListen  json : " + json);
			sIRoomStateResponse.onMemberKickToListen(result, _reason, _userID, _managerId, _managerName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 麦上用户操作黑名单
	public static void onSelfSetBlackList(int result, String json) {
		
		// _userId and _opType are both required.
		try {
			JSONObject object = new JSONObject(json);
			int userId = object.getInt("_userId");
			int opType = object.getInt("_opType");
			sIRoomStateResponse.onSelfSetBlackList(result, userId, opType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// ***************************从麦上踢到麦下结束*******************************************

	public static void onSelfQuerySpeakOrderList(int result, String json) {
		try {
			List<Integer> orderList = new ArrayList<Integer>();
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jb = array.getJSONObject(i);
				orderList.add(jb.getInt("user_id"));
			}
			sIRoomStateResponse.onQuerySpeakOrderList(result, orderList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfQuerySpeakOrderListSize(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int orderListSize = object.getInt("_count");
			sIRoomStateResponse.onQuerySpeakOrderListSize(result, orderListSize);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same element shape as onSelfQuerySpeakOrderList, but forwarded as a change notification.
	 */
	public static void onSpeakOrderListChg(int result, String json) {
		try {
			List<Integer> orderList = new ArrayList<Integer>();
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				orderList.add(o.getInt("user_id"));
			}
			sIRoomStateResponse.onSpeakOrderListChanged(result, orderList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ********************************排麦开始*****************************************

	public static void onSelfOperateSpeakOrder(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			int _roomId = object.getInt("_roomID");
			int _memberId = object.getInt("_memberID");
			int _opType = object.getInt("_opType");
			sIRoomStateResponse.onSelfOperateSpeakOrder(result, _roomId, _memberId, _opType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ********************************排麦结束*****************************************
	
	/** 房间全体禁言(即全体禁说) 以及 取消全体禁言*/
	public static void onSelfSetTimeLimitSpeakState(int result, String json) {
		// Logs before parsing; _opType and _duration are both required.
		ChatRoomManager.logMessage("onSelfSetTimeLimitSpeakState result = " + result + ",json " + json);
		try {
			JSONObject object = new JSONObject(json);
			int _opType = object.getInt("_opType");
			int _duration = object.getInt("_duration");
			sIRoomStateResponse.onSelfSetTimeLimitSpeakState(result, _opType, _duration);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 非麦上用户全体禁言(即全体禁说)
	 * 以及 麦上用户全体禁言
	 * 以及 取消全体禁言
	 */
	public static void onSetTimeLimitSpeakState(int result, String json) {
		ChatRoomManager.logMessage("onSetTimeLimitSpeakState result = " + result + ",json " + json);
		try {
			JSONObject jsonObject = new JSONObject(json);
			int _timeLimitSpeakState = jsonObject.getInt("_timeLimitSpeakState");
			// _list is passed on as the raw string; it is not parsed here.
			String _list = jsonObject.getString("_list");
			int _duration = jsonObject.getInt("_duration");
			int _managerID = jsonObject.optInt("_managerID");
			String _managerName = jsonObject.optString("_managerName");
			sIRoomStateResponse.onTimeLimitSpeakStateChanged(_timeLimitSpeakState, _duration, _list, _managerID, _managerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void onSelfSetAction(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The value of _actionType is what gets passed in the operation-type position.
			int _userID = jsonObject.getInt("_userID");
			int _optType = jsonObject.getInt("_actionType");
			sIRoomStateResponse.onSelfSetAction(result, _userID, _optType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a user-id to action map. SparseIntArray.put overwrites, so if a uid repeats, its last
	 * "at" value wins.
	 */
	public static void onMemberAction(int result, String json) {
		try {
			SparseIntArray map = new SparseIntArray();
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jlist = jsonObject.getJSONArray("_list");
			for (int i = 0; i < jlist.length(); i++) {
				JSONObject obj = jlist.getJSONObject(i);
				map.put(obj.getInt("uid"), obj.getInt("at"));
			}

			sIRoomStateResponse.onMemberAction(map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onMemberSpreadFlowers(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int _giftGiverID = jsonObject.getInt("_giftGiverID"); // 花轮赠送者
			String _giftGiverName = jsonObject.getString("_giftGiveName");
			int _giftPid = jsonObject.getInt("_giftID"); // 礼物ID
			int _giftNum = jsonObject.getInt("_giftNum");
			int _state = jsonObject.getInt("_state");
			String _postscript = jsonObject.getString("_postscript");
			long _giftSessionID = JsonUtils.parseLong(jsonObject, "_spreadGiftID");
			int _spreadType = jsonObject.optInt("_spreadType");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void onMemberGrabFlowers(int result, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int _giftGiverID = jsonObject.getInt("_giftGiverID"); // 赠送者ID
			String _giftGiverName = jsonObject.getString("_giftGiverName");
			int _giftReceiverID = jsonObject.getInt("_giftReceiverID");
			String _giftReceiverName = jsonObject.getString("_giftReceiverName");
			int _grabEndType = jsonObject.getInt("_grabEndType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onMemberSpreadGiftEnd(int result, String json) {
		try {
			JSONObject jSessionID = new JSONObject(json);
			int spreadUserId = jSessionID.optInt("_spreadUserID");
			String spreadUserName = jSessionID.optString("_spreadUserName");
			String postscript = jSessionID.optString("_postscript");
			long giftSessionID = jSessionID.optLong("_giftSessionID");
			int state = jSessionID.optInt("_state");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forwards the game type from the caller's own dice request; _type is required.
	 */
	public static void onSelfPlayDiceGame(int result, String json) {
		try {
			final JSONObject jSessionID = new JSONObject(json);
			int type = jSessionID.getInt("_type");
			sIRoomStateResponse.onSelfPlayDiceGame(result, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The per-user dice numbers are built only for type 1. Any other type is forwarded with a null
	 * array, so the listener must handle null.
	 */
	public static void onPlayDiceGame(int result, String json) {
		SparseIntArray array = null;
		try {
			final JSONObject jSessionID = new JSONObject(json);
			int type = jSessionID.getInt("_type");

			if (type == 1) {
				array = new SparseIntArray();
				JSONArray jArray = jSessionID.getJSONArray("_diceGameInfo");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObject = jArray.getJSONObject(i);
						if (jObject != null) {
							// SparseIntArray.append falls back to an ordered insert when keys are
							// not ascending, so the input order does not matter, and a repeated
							// user id keeps its last number.
							array.append(jObject.getInt("user_id"), jObject.getInt("number"));
						}
					}
				}
			}

			sIRoomStateResponse.onPlayDiceGame(array, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Here the entry keys are userID and supportNum, unlike uid/ssn in onMemberSupportSpeaker.
	 */
	public static void onSelfSupportSpeaker(int result, String json) {
		SparseIntArray array = new SparseIntArray();
		int speakId = 0;
		try {
			JSONObject jobj = new JSONObject(json);
			speakId = jobj.getInt("_speakerID");
			JSONArray arr = jobj.getJSONArray("_list");
			for (int i = 0; i < arr.length(); i++) {
				jobj = arr.getJSONObject(i);
				array.put(jobj.getInt("userID"), jobj.getInt("supportNum"));
			}
			sIRoomStateResponse.onSelfSupportSpeaker(result, speakId, array);
		} catch (JSONException e) {
			// On a parse error the listener is still called, with speaker id 0 and whatever
			// entries were added before the failure.
			sIRoomStateResponse.onSelfSupportSpeaker(result, 0, array);
			e.printStackTrace();
		}
	}

	/**
	 * Same map shape as the self variant, but keyed by uid with values from ssn.
	 */
	public static void onMemberSupportSpeaker(int result, String json) {
		try {
			SparseIntArray array = new SparseIntArray();
			JSONObject jobj = new JSONObject(json);
			JSONArray arr = jobj.getJSONArray("_list");
			for (int i = 0; i < arr.length(); i++) {
				jobj = arr.getJSONObject(i);
				array.put(jobj.getInt("uid"), jobj.getInt("ssn"));
			}
			sIRoomStateResponse.onMemberSupportSpeaker(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onClearSupport(int result, String json) {
		sIRoomStateResponse.onClearSupport(result);
	}

	public static void onSelfSendChallenge(int result, String json) {
		try {
			final JSONObject object = new JSONObject(json);
			// The challenge id goes through JsonUtils.parseLong, while the other five keys are
			// required ints.
			long challengeID = JsonUtils.parseLong(object, "_challengeID");
			int goldValue = object.getInt("_goldValue");
			int type = object.getInt("_type");
			int peerID = object.getInt("_peerID");
			int opt = object.getInt("_opt");
			sIRoomChallengeResponse.onSelfSendChallenge(result, challengeID, goldValue, type, peerID, opt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onMemberChallengeState(int result, String json) {
		SparseIntArray array = new SparseIntArray();
		try {
			final JSONObject jobj = new JSONObject(json);
			JSONArray arr = jobj.getJSONArray("_list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				array.put(obj.getInt("uid"), obj.getInt("us"));
			}
			// The same map object goes first to the room-state listener and then to the challenge
			// listener.
			sIRoomStateResponse.onMemberChallengeState(array);
			sIRoomChallengeResponse.onMemberChallengeState(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onMemberChallengeNotify(int result, String json) {
		try {
			final JSONObject object = new JSONObject(json);
			long challengeID = JsonUtils.parseLong(object, "_challengeID");
			int goldValue = object.getInt("_goldValue");
			int challengeUserId = object.getInt("_challengeUserID");
			int winRate = object.getInt("_winRate");
			int matchNum = object.getInt("_matchNum");
			int winNum = object.getInt("_winNum");
			int loseNum = object.getInt("_loseNum");
			int drawNum = object.getInt("_drawNum");
			// The win, match, win-count and lose-count values are forwarded, all read as required
			// ints.
			sIRoomChallengeResponse.onMemberChallengeNotify(challengeID, goldValue, challengeUserId, winRate, matchNum, winNum, loseNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the caller's own challenge outcome. It notifies the challenge listener, then the
	 * daodao listener, then sends the room-state listener a per-user state map built from the
	 * outcome. Here _giftList is required whatever the result.
	 */
	public static void onSelfChallengeResponse(int result, String json) {
		List<GiftItem> list = new ArrayList<GiftItem>();
		try {
			final JSONObject object = new JSONObject(json);
			long challengeID = JsonUtils.parseLong(object, "_challengeID");
			int challengeResult = object.getInt("_challengeResult");
			int winner = object.getInt("_winner");
			String winnerName = object.getString("_winnerName");
			int winnerOpt = object.getInt("_winnerOpt");
			int loser = object.getInt("_loser");
			String loserName = object.getString("_loserName");
			int loserOpt = object.getInt("_loserOpt");
			int goldValue = object.getInt("_goldValue");

			JSONArray arr = object.getJSONArray("_giftList");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jobj = arr.getJSONObject(i);
				GiftItem item = new GiftItem(jobj.getInt("gid"), jobj.getInt("gcnt"));
				list.add(item);
			}
			sIRoomChallengeResponse.onSelfChallengeResponse(result, challengeID, challengeResult, winner, winnerName, winnerOpt, loser, loserName, loserOpt, goldValue, list);
			sIDaoDaoResponse.onChallengeResult(challengeID, challengeResult, winner, winnerName, winnerOpt, loser, loserName, loserOpt, goldValue, list);

			int count = 2;
			SparseIntArray array = new SparseIntArray(count);
			// For any result other than 3 the winner is put with 3 and the loser with 4; for
			// result 3 both get 5. For example, result 1 with winner 10 and loser 20 gives {10:3,
			// 20:4}. If winner and loser are the same id, the second put overwrites the first.
			if (challengeResult != 3) {
				array.put(winner, 3);
				array.put(loser, 4);
			} else {
				array.put(winner, 5);
				array.put(loser, 5);
			}
			sIRoomStateResponse.onMemberChallengeState(array);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as onSelfChallengeResponse, except that the gift list is read only for some
	 * results, and the challenge listener's member variant is called.
	 */
	public static void onMemberChallengeResult(int result, String json) {
		List<GiftItem> list = new ArrayList<GiftItem>();
		try {
			final JSONObject object = new JSONObject(json);
			long challengeID = JsonUtils.parseLong(object, "_challengeID");
			JsonUtils.parseLong(object, "_challengeID");
			int challengeResult = object.getInt("_challengeResult");
			int winner = object.getInt("_winner");
			String winnerName = object.getString("_winnerName");
			int winnerOpt = object.getInt("_winnerOpt");
			int loser = object.getInt("_loser");
			String loserName = object.getString("_loserName");
			int loserOpt = object.getInt("_loserOpt");
			int goldValue = object.getInt("_goldValue");

			// For results 3, 4 and 5 the _giftList key is not read, so those payloads may omit it
			// and an empty list is forwarded.
			if (challengeResult != 4 && challengeResult != 5 && challengeResult != 3) {
				JSONArray arr = object.getJSONArray("_giftList");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jobj = arr.getJSONObject(i);
					GiftItem item = new GiftItem(jobj.getInt("gid"), jobj.getInt("gcnt"));
					list.add(item);
				}
			}
			sIRoomChallengeResponse.onMemberChallengeResult(challengeID, challengeResult, winner, winnerName, winnerOpt, loser, loserName, loserOpt, goldValue, list);
			sIDaoDaoResponse.onChallengeResult(challengeID, challengeResult, winner, winnerName, winnerOpt, loser, loserName, loserOpt, goldValue, list);

			int count = 2;
			SparseIntArray array = new SparseIntArray(count);
			if (challengeResult != 3) {
				array.put(winner, 3);
				array.put(loser, 4);
			} else {
				array.put(winner, 5);
				array.put(loser, 5);
			}
			sIRoomStateResponse.onMemberChallengeState(array);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void onQueryChallengeInfo(int result, String json) {
		try {
			JSONObject object = new JSONObject(json);
			// The queried id key is spelled _beQueryedID; all four keys are required.
			int beQueryID = object.getInt("_beQueryedID");
			int winNum = object.getInt("_winNum");
			int drawNum = object.getInt("_drawNum");
			int loseNum = object.getInt("_loseNum");

			sIRoomChallengeResponse.onQueryChallengeInfo(result, beQueryID, winNum, drawNum, loseNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every magic key, including the coin cost, is required. The same MagicInfo then goes to the
	 * magic listener and after that to the daodao listener.
	 */
	public static void onUseMagic(int result, String json) {
		try {
			MagicInfo info = new MagicInfo();
			JSONObject object = new JSONObject(json);
			int _userID = object.getInt("_userID");
			info.setUserId(_userID);

			int _beMagickedID = object.getInt("_beMagickedID");
			info.setBeMagickedId(_beMagickedID);

			String _userName = object.getString("_userName");
			info.setUserName(_userName);

			String _beMagickedName = object.getString("_beMagickedName");
			info.setBeMagickedName(_beMagickedName);

			int _magicType = object.getInt("_magicType");
			info.setMagicType(_magicType);

			int _magicDT = object.getInt("_magicDT");
			info.setMagicTime(_magicDT);

			int _magicDuration = object.getInt("_magicDuration");
			info.setDuration(_magicDuration);

			int _opType = object.getInt("_opType");
			info.setOpType(_opType);
			
			int _costCoin = object.getInt("_costCoin");
			info.setCostCoin(_costCoin);
			
			sIRoomMagicResponse.onUseMagic(result, info);
			sIDaoDaoResponse.onUseMagic(result, info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses short keys that are all optional, so an empty entry still adds a MagicInfo with zeros.
	 * The coin cost is not set in this path.
	 */
	public static void onMemberMagicked(int result, String json) {
		try {
			ArrayList<MagicInfo> list = new ArrayList<MagicInfo>();
			JSONObject object = new JSONObject(json);
			JSONArray arr = object.getJSONArray("_list");
			for (int i = 0; i < arr.length(); i++) {
				MagicInfo info = new MagicInfo();
				JSONObject jobj = arr.getJSONObject(i);
				int ui = jobj.optInt("ui");
				info.setUserId(ui);

				int mi = jobj.optInt("mi");
				info.setBeMagickedId(mi);

				String un = jobj.optString("un");
				info.setUserName(un);
				String pn = jobj.optString("pn");
				info.setBeMagickedName(pn);

				int mt = jobj.optInt("mt");
				info.setMagicType(mt);

				int md = jobj.optInt("md");
				info.setMagicTime(md);
				int dr = jobj.optInt("dr");
				info.setDuration(dr);
				
				int ot = jobj.optInt("ot");
				info.setOpType(ot);
				list.add(info);
			}
			sIRoomMagicResponse.onMemberMagicked(result, list);
			sIDaoDaoResponse.onMemberMagicked(result, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the counts only for result 0. On failure an empty RoomMember is forwarded with the
	 * result code.
	 */
	public static void onQueryMagicInfo(int result, String json) {
		try {
			RoomMember roomMember = new RoomMember();
			if (result == 0) {
				JSONObject object = new JSONObject(json);
				int beQueryID = object.getInt("_beQueryID");
				roomMember.setUserId(beQueryID);

				int magicCount = object.getInt("_magicCnt");
				roomMember.setMagicCount(magicCount);
				int beMagickedCount = object.getInt("_beMagicedCnt");
				roomMember.setBeMagicedCount(beMagickedCount);
			}
			sIRoomStateResponse.onQueryMagicInfo(result, roomMember);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSelfStartSolo(int result, String json) {
		try {
			final JSONObject jobj = new JSONObject(json);
			int user_id = jobj.getInt("_userID");
			sIRoomStateResponse.onSelfStartSolo(result, user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onSelfStopSolo(int result, String json) {
		try {
			final JSONObject jobj = new JSONObject(json);
			int user_id = jobj.getInt("_userID");
			sIRoomStateResponse.onSelfStopSolo(result, user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The manager id and name are optional, 0 and "" when absent, while _userID is required.
	 */
	public static void onMemberStartSolo(int result, String json) {
		try {
			final JSONObject jobj = new JSONObject(json);
			int user_id = jobj.getInt("_userID");
			//开启独奏的管理员id
			int managerID = jobj.optInt("_managerID");
			//开启独奏的管理员名字
			String managerName = jobj.optString("_managerName");
			sIRoomStateResponse.onMemberStartSolo(user_id, managerID, managerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onMemberStopSolo(int result, String json) {
		try {
			final JSONObject jobj = new JSONObject(json);
			final int user_id = jobj.getInt("_userID");
			sIRoomStateResponse.onMemberStopSolo(user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onSetCostRoomCoin(int result, String json) {
		try {
			final JSONObject jobj = new JSONObject(json);
			// _type is required and is the only value forwarded.
			int Channel_type = jobj.getInt("_type");
			sIRoomStateResponse.onCostRoomCoinChanged(Channel_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onQueryRoomCoin(int result, String json) {
		try {
			final JSONObject jobj = new JSONObject(json);
			int roomCoin_id = jobj.getInt("_beQueryedID");
			int roomCoin_count = jobj.getInt("_roomCoin");
			int roomCoin_type = jobj.getInt("_type");
			
			// The arguments follow the read order: queried id, coin count, then type.
			sIRoomStateResponse.onQueryRoomCoin(roomCoin_id, roomCoin_count, roomCoin_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onRoomCoinNotifyID(int result, String json) {
		// The result code itself is what gets forwarded to onRoomCoinNotify; the payload is not
		// read.
		sIRoomStateResponse.onRoomCoinNotify(result);
	}

	/** 自己开启或关闭摇一摇 */
	public static void onSelfChatroomShake(int result, String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			int opType = jobj.getInt("_opType");
			sIRoomStateResponse.onSelfRoomShake(result, opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both the operation and the duration are required.
	 */
	public static void onMemberShakeState(int result, String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			int opType = jobj.getInt("_opType");
			int duration = jobj.getInt("_duration");
			sIRoomStateResponse.onMemberShakeState(opType, duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onSelfShakeResponse(int result, String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			int opType = jobj.getInt("_opType");
			sIRoomStateResponse.onSelfShakeResponse(result, opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the responding user ids in array order; each entry needs a uid.
	 */
	public static void onMemberShakeResponse(int result, String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			List<Integer> shakeLst = new ArrayList<Integer>();

			JSONArray resultList = jobj.getJSONArray("_list");
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject resultObject = resultList.getJSONObject(i);
				shakeLst.add(resultObject.getInt("uid"));
			}
			sIRoomStateResponse.onMemberShakeResponse(shakeLst);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each result entry needs a uid and an sn, and sn is stored as the member's seat.
	 */
	public static void onMemberShakeResult(int result, String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			List<RoomMember> resultLst = new ArrayList<RoomMember>();
			JSONArray resultList = jobj.getJSONArray("_list");
			for (int i = 0; i < resultList.length(); i++) {
				final JSONObject resultObject = resultList.getJSONObject(i);
				RoomMember member = new RoomMember();
				member.setUserId(resultObject.getInt("uid"));
				member.setSeat(resultObject.getInt("sn"));
				resultLst.add(member);
			}
			sIRoomStateResponse.onMemberShakeResult(resultLst);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the whole payload, then requires _background.
	 */
	public static void onSelfSetBackground(int result, String json){
		try{
			AppLogger.i("ChatRoomResponse", json.toString());
			JSONObject jobj = new JSONObject(json);
			int bg = jobj.getInt("_background");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onSelfSetBackground(result, bg);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	//房间设置变化通知
	public static void onNotifySettingChg(int result,String json){
		try{
			AppLogger.i("ChatRoomResponse", json.toString());
			JSONObject jobj = new JSONObject(json);
			int bg = jobj.optInt("_background", -1);
			int pGiftId = jobj.optInt("_praiseGiftID", -1);
			int pGiftCnt = jobj.optInt("_praiseGiftCnt", -1);
			// The text power defaults to 0, not -1, so the text-setting check below depends in
			// practice only on whether _textTime is present.
			int textPower = jobj.optInt("_textPower", 0);
			int textTime = jobj.optInt("_textTime", -1);
			int onceGiftCnt = jobj.optInt("_onceGiftCnt", 1);
			int adminId = jobj.optInt("_managerID", -1);
			int praiseUserId = jobj.optInt("_praiseUserID",0);
			int enterLimitType = jobj.optInt("_enterLimitType", 0);
			// The enter limit is written even when the key is absent, in which case 0 is stored on
			// the current room data; nothing is written if there is no room data.
			RoomInfo roomInfo = ChatRoomManager.getRoomData();
			if(roomInfo!=null) {
				roomInfo.setEnterLimitType(enterLimitType);
			}
			String praiseUserName = jobj.optString("_praiseUserName");
			int praiseGiveGiftUserId = jobj.optInt("_praiseGiveGiftUserID", 0);
			// Constructor order: praise gift id, gift count, once-gift count, praise giver id,
			// praise user id. onSelfSetPraiseCost uses the same order.
			DaodaoUserInfo info = new DaodaoUserInfo(pGiftId, pGiftCnt, onceGiftCnt, praiseGiveGiftUserId, praiseUserId);
			info.setPraiseUserName(praiseUserName);
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onSettingChanged(result, bg, adminId, info);
			}
			// For example, a payload with _textTime 30 and no _textPower forwards (30, 0); one
			// without _textTime skips the daodao listener.
			if (textTime != -1 && textPower != -1) {
				if(sIDaoDaoResponse != null){
					sIDaoDaoResponse.onTextSettingChanged(result, textTime, textPower);
				}
			}
			//房间设置中更新了房间开放权限
			if (enterLimitType != 0) {
				// Posts message 40120117 with the new type only when the type is non-zero.
				MessageProxy.sendMessage(40120117, enterLimitType);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onSelfLockSeat(int result, String json){
		// 锁麦参数中含有密码，不写入日志
		AppLogger.d("onSelfLockSeat: result  " + result);
		// The lock parameters are a nested JSON string holding uid and passwd. Without it the lock
		// is built from uid -1 and a null password.
		try{
			JSONObject jobj = new JSONObject(json);
			int seatNum = jobj.optInt("_seatNum", -1);
			int type = jobj.optInt("_lockType", -1);
			String _lockParam = jobj.optString("_lockParam");
			int uid = -1;
			String passwd = null;
			
			if(!TextUtils.isEmpty(_lockParam)){
				JSONObject object = new JSONObject(_lockParam);
				uid = object.optInt("uid", -1);
				// The two-argument optString returns the given null when passwd is absent, not "",
				// so the lock can tell "no password" from an empty one.
				passwd = object.optString("passwd", null);
			}
			
			if(sIRoomStateResponse!=null){
				// The lock is created only when the listener exists, and _seatNum and _lockType
				// default to -1 when missing.
				SeatLock lock = ChatRoomManagers.getMusicManager().createSeatLock(type, uid, passwd);
				sIRoomStateResponse.onSelfLockSeat(result, seatNum, lock);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	public static void onSelfUnlockSeat(int result, String json){
		AppLogger.d("onSelfUnlockSeat: json  " + json);
		try{
			JSONObject jobj = new JSONObject(json);
			// Without -1 as a fallback here, a missing _seatNum becomes seat 0.
			int seatNum =jobj.optInt("_seatNum");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onSelfUnlockSeat(result, seatNum);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a seat-number to lock map from the _list entries, using the same nested lock
	 * parameters as onSelfLockSeat under short keys (lt, sn, lp).
	 */
	public static void onMemberLockSeat(int result, String json){
		// 锁麦参数中含有密码，不写入日志
		AppLogger.d("onMemberLockSeat: result  " + result);
		HashMap<Integer, SeatLock> map;
		try {
			JSONObject jobj = new JSONObject(json);
			map = new HashMap<Integer, SeatLock>();
			JSONArray jArry =  jobj.optJSONArray("_list");
			// If _list is missing or not an array, optJSONArray gives null and no callback is made
			// at all, not even an empty map.
			if(jArry!=null){
				SeatLock object;
				int seatNum;
				String str;
				int type;
				int uid = -1;
				String passwd = null;
				for(int i=0;i<jArry.length();i++){
					JSONObject jOb = jArry.optJSONObject(i);
					if(jOb!=null){
						type = jOb.optInt("lt");
						seatNum = jOb.optInt("sn");
						str = jOb.optString("lp");
						// uid and passwd are reset for each entry, so one seat's lock parameters
						// cannot carry over to the next seat.
						uid = -1;
						passwd = null;
						if(!TextUtils.isEmpty(str)){
							JSONObject lockParams = new JSONObject(str);
							uid = lockParams.optInt("uid", -1);
							passwd = lockParams.optString("passwd", null);
						}
						object = ChatRoomManagers.getMusicManager().createSeatLock(type, uid, passwd);
						// Seats whose lock the music manager returns as null are left out of the
						// map. A repeated seat number keeps the last lock.
						if(object!=null){
							map.put(seatNum, object);
						}
					}
				}
				if(sIRoomStateResponse!=null){
					sIRoomStateResponse.onMemberLockSeat(result, map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	
	public static void onSelfAudioMix(int result, String json){
		// Only logs; nothing is forwarded.
		AppLogger.d("onSelfAudioMix: result :  + " + result + "   json  " + json);
	}
	
	public static void onSelfSetPraiseCost(int result, String json){
		AppLogger.d("onSelfSetPraiseCost  result " + result + "    json" + json);
		try{
			JSONObject jobj = new JSONObject(json);
			int giftID = jobj.optInt("_praiseGiftID");
			int giftCnt = jobj.optInt("_praiseGiftCnt");
			int duration = jobj.optInt("_duration");
			int onceCnt = jobj.optInt("_onceGiftCnt");
			int uid = jobj.optInt("_praiseUserID");
			// The current user's id fills the praise-giver slot of DaodaoUserInfo, and
			// _praiseUserID fills the praise-user slot, following the order used in
			// onNotifySettingChg.
			int uin = MasterManager.getMasterId();
			DaodaoUserInfo daodao = new DaodaoUserInfo(giftID, giftCnt, onceCnt, uin, uid);
			sIRoomStateResponse.onSelfSetPraiseCost(result, duration, daodao);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The expression id is optional and defaults to 0.
	 */
	public static void onSelfSetDynamicExpression(int result, String json){
		try{
			JSONObject jobj = new JSONObject(json);
			int expressionId = jobj.optInt("_expressionID");
			sIRoomStateResponse.onSelfSetDynamicExpression(result, expressionId);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onMemberDynamicExpression(int result, String json){
		AppLogger.d("onMemberDynamicExpression  result " + result + "    json" + json);
		try{
			JSONObject jobj = new JSONObject(json);
			int expressionID = jobj.optInt("_expressionID");
			int userID = jobj.optInt("_userID");
			sIRoomStateResponse.onMemberDynamicExpression(result, expressionID, userID);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onSelfSetRandomExpression(int result, String json){
		AppLogger.d("onSelfSetRandomExpression  result " + result + "    json" + json);
		try{
			JSONObject jobj = new JSONObject(json);
			int expressionID = jobj.optInt("_expressionID");
			// The random result and its min and max bounds are forwarded as given, with 0 for any
			// missing key.
			int randomResult = jobj.optInt("_randomResult");
			int randomMin = jobj.optInt("_randomMin");
			int randomMax = jobj.optInt("_randomMax");
			sIRoomStateResponse.onSelfSetRandomExpression(result, expressionID, randomResult, randomMin, randomMax);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onMemberRandomExpression(int result, String json){
		AppLogger.d("onMemberRandomExpression  result " + result + "    json" + json);
		try{
			JSONObject jobj = new JSONObject(json);
			int expressionID = jobj.optInt("_expressionID");
			int randomResult = jobj.optInt("_randomResult");
			int userID = jobj.optInt("_userID");
			sIRoomStateResponse.onMemberRandomExpression(result, expressionID, randomResult, userID);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onPcsAliveDelay(int result, String json){
		try{
			JSONObject jobj = new JSONObject(json);
			int delay = jobj.optInt("_delay");
			// The delay defaults to 0 when absent, the same as in the next handler.
			sIRoomStateResponse.onPcsAliveDelay(result, delay);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onMdsAliveDelay(int result, String json){
		try{
			JSONObject jobj = new JSONObject(json);
			int delay = jobj.optInt("_delay");
			sIRoomStateResponse.onMdsAliveDelay(result, delay);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the graffiti session from connection details and per-seat colour entries. Every field
	 * is optional except _list, which getJSONArray requires.
	 */
	public static void onMemberStartGraffiti(int result, String json){
		AppLogger.d("onMemberStartGraffiti: json  " + json);
		try {
			GraffitiInfo gInfo;
			JSONObject jObj = new JSONObject(json);
			int roomID = jObj.optInt("_roomID");
			String tdsIP = jObj.optString("_tdsIP");
			int tdsPort = jObj.optInt("_tdsPort");
			String channel = jObj.optString("_channel");
			int reson = jObj.optInt("_reason");
			List<GraffitiSeatInfo> ciList = new ArrayList<GraffitiSeatInfo>();
			GraffitiSeatInfo  ci;
			JSONArray jArry = jObj.getJSONArray("_list");
			if(jArry!=null&&jArry.length()>0){
				for(int i=0;i<jArry.length();i++){
					ci = new GraffitiSeatInfo();
					ci.setSeat(jArry.getJSONObject(i).optInt("seat"));
					ci.setColour(jArry.getJSONObject(i).optInt("colour"));
					// A seat entry without cfg gets -1 instead of 0.
					ci.setConfig(jArry.getJSONObject(i).optInt("cfg", -1));
					ciList.add(ci);
				}
			}
			// The reason is set after construction; a missing _reason gives 0.
			gInfo = new GraffitiInfo(roomID, tdsIP, tdsPort, channel, ciList);
			gInfo.setReason(reson);
			if(sIRoomStateResponse!=null){
				sIRoomStateResponse.onMemberStartGraffiti(result, gInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onMemberStopGraffiti(int result, String json){
		AppLogger.d("onMemberStopGraffiti: json  " + json);
		// Defaults of 0 apply to room id and reason if the keys are absent.
		int roomId =0;
		int reason = 0;
		try {
			JSONObject obj = new JSONObject(json);
			roomId = obj.optInt("_roomID");
			reason = obj.optInt("_reason");
			if(sIRoomStateResponse!=null){
				sIRoomStateResponse.onMemberStopGraffiti(result, roomId, reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onMemberTips(int result, String json){
		AppLogger.d("onMemberTips: result  : "+result+"     json : " + json);
		try {
			JSONObject obj = new JSONObject(json);
			String content = obj.optString("_content");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onMemberTips(result, content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards in the order result, duration, peer id, new room id to the room-switch handler
	 * taken from ChatRoomManagers.
	 */
	public static void onSelfInviteChangeRoom(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			int peerID = obj.optInt("_peerID");
			int duration = obj.optInt("_duration");
			int newRoomID = obj.optInt("_roomID");
			int userID = obj.optInt("_userID");
			sIOwnerSwitchResponse.onSelfInviteChangeRoom(result, duration, peerID, newRoomID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onMemberInviteChangeRoom(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			// Only the duration is forwarded; the rest of the payload is not read.
			int duration = obj.optInt("_duration");
			sIOwnerSwitchResponse.onMemberInviteChangeRoom(duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onNotifyChangeRoom(int result, String json){
		
	}
	
	public static void onSelfDealChangeRoom(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			int opType = obj.optInt("_opType");
			// The operation type defaults to 0 when absent.
			sIOwnerSwitchResponse.onSelfDealChangeRoom(result, opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onMemberInviteChangeRoomResult(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			// The operation type and peer id are passed without the result code.
			int opType = obj.optInt("_opType");
			int peerID = obj.optInt("_peerID");
			sIOwnerSwitchResponse.onInviteChangeRoomResult(opType, peerID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void onSelfSetGraffitiColour(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			int colour = obj.optInt("_colour");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the seat and colour with the result to the room-state listener, if it is set.
	 */
	public static void onMemberGraffitiColourChg(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			int setSeat = obj.optInt("_seat");
			int colour = obj.optInt("_colour");
			if(sIRoomStateResponse!=null){
				sIRoomStateResponse.onGraffitiColourChanged(result, setSeat, colour);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onQueryBeckonCnt(int result, String json){
		// Logs the raw payload before parsing.
		AppLogger.i("onQueryBeckonCnt  ", "result :" + result + "  Json :"+json.toString());
		try {
			JSONObject obj = new JSONObject(json);
			int id = obj.optInt("_peerID");
			int beckonCount = obj.optInt("_beckonCnt");
			int beckonGold = obj.optInt("_beckonGold");
			int beckonPerson = obj.optInt("_beckonPerson");
			if(sIRoomCommonResponse != null){
				// Wraps the peer id, count, gold and person count in a BeckonInfo, in that order.
				sIRoomCommonResponse.onQueryBeckonCount(result, new BeckonInfo(id, beckonCount, beckonGold, beckonPerson));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onBeckonUser(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			int roomId = obj.optInt("_roomID");
			if(sIRoomCommonResponse != null){
				sIRoomCommonResponse.onBeckonUser(result, roomId);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds TopicLabel entries from _list. A missing or empty list forwards an empty list, and
	 * null entries are skipped.
	 */
	public static void onQueryChatroomTagPower(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			int count = obj.optInt("_count");
			int userID = obj.optInt("_userID");
			JSONArray arr = obj.optJSONArray("_list");
			List<TopicLabel> list = new ArrayList<TopicLabel>();
			if(arr!=null&&arr.length()>0){
				for(int i=0;i<arr.length();i++){
					JSONObject jb = arr.getJSONObject(i);
					if(jb!=null){
						int id = jb.optInt("_tagID");
						String name = jb.optString("_tagName");
						list.add(new TopicLabel(id, name));
					}
				}
			}
			
			if(sIRoomCommonResponse != null){
				sIRoomCommonResponse.onQueryChatroomTagPower(result, list);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onSelfSetSubsSpeakerOrderState(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			int state = obj.optInt("_state");
			if(sIRoomStateResponse != null){
				// The state is forwarded as a boolean that is true only when _state equals 1.
				sIRoomStateResponse.onSelfSetSubsSpeakerOrderState(result, state==1);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onMemberSpeakerOrderCnt(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			// The total count defaults to 0.
			int cnt = obj.optInt("_totalCnt");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onSpeakerOrderCount(result, cnt);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onSelfSetManager(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			// The manager value is read from _manager and forwarded as-is.
			int manger = obj.optInt("_manager");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onSelfSetManager(result, manger);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onMemberBeckonGift(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			// The _peerID value, held in a local named coin, is passed first, followed by product
			// id, count and duration.
			int coin = obj.optInt("_peerID");
			int productid = obj.optInt("_productID");
			int count = obj.optInt("_count");
			int duration = obj.optInt("_duration");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onMemberBeckonGift(coin, productid, count, duration);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onSelfReceiveBeckonGift(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			// Forwards the product id and count, both 0 when absent.
			int productId = obj.optInt("_productID");
			int count = obj.optInt("_count");
			if(sIRoomStateResponse != null){
				sIRoomStateResponse.onSelfReceiveBeckonGift(result, productId, count);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onMemberAllRoomGift(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);

			// Every gift field is optional; the values go to the AllRoomGift constructor in the
			// order read.
			int _giverId = obj.optInt("_giverID");
			String _giverName = obj.optString("_giverName");

			int _receiverId = obj.optInt("_receiverID");
			String _receiverName = obj.optString("_receiverName");

			int productId = obj.optInt("_productID");
			int _receiveDt = obj.optInt("_receiveDT");
			int _giveModule = obj.optInt("_giveModule");
			AllRoomGift amessageinfo= new AllRoomGift(_giverId, _giverName, _receiverId, _receiverName, productId, _receiveDt, _giveModule);
			sIRoomStateResponse.onMemberAllRoomGift(result, amessageinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each entry becomes a QueueEntry of power, progress and threshold; _list itself is required.
	 */
	public static void onMemberRoomSpecialPower(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			JSONArray arr = obj.getJSONArray("_list");
			if(arr!=null){
				List<QueueEntry> list = new ArrayList<QueueEntry>();
				for(int i=0;i<arr.length();i++){
					JSONObject jb = arr.getJSONObject(i);
					int power = jb.optInt("power");
					int progress = jb.optInt("progress");
					int threshold = jb.optInt("threshold");
					list.add(new QueueEntry(power, progress, threshold));
				}
				if(sIRoomStateResponse != null){
					sIRoomStateResponse.onRoomSpecialPower(result, list);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Packs the reply into a RandomRoomInfo and completes the transaction named after the user,
	 * for example "getRandomRoomId_123" for user 123. The request must have been started under
	 * that exact name for the result to reach it.
	 */
	public static void onGetRandomRoomId(int result, String json){
		try {
			JSONObject obj = new JSONObject(json);
			int _userID = obj.optInt("_userID");
			int _roomID = obj.optInt("_roomID");
			int _getFrom = obj.optInt("_getFrom");
			int _joinType = obj.optInt("_joinType");
			String _roomName = obj.optString("_roomName");
			RandomRoomInfo randomroominfo = new RandomRoomInfo(_userID, _roomID, _getFrom, _joinType, _roomName);
			
			TransactionManager.endTransaction("getRandomRoomId_" + _userID, randomroominfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes a pet gift by reason. Reason 0 or 1 sends a GivePetInfo to the daodao listener, and
	 * reason 1 or 2 sends a GiftMessage2 to the room-state listener as a best gift. So reason 1
	 * does both, and any other reason does neither.
	 */
	public static void onMemberGivePet(int result, String json){
		try{
			JSONObject obj = new JSONObject(json);
			int giverID = obj.optInt("_userID");
			String giverName = obj.optString("_userName");
			int receiverID = obj.optInt("_peerID");
			String receiverName = obj.optString("_peerName");
			
			int petID = obj.optInt("_petID");
			int petType = obj.optInt("_petType");
			String petName = obj.optString("_petName");
			
			int giveModule = obj.optInt("_giveModule");
			int reason = obj.optInt("_reason");
			
			GiftMessage2 gift = new GiftMessage2();
			
			gift.setGiverId(giverID);
			gift.setGiverName(giverName);
			gift.setReceiverId(receiverID);
			gift.setReceiverName(receiverName);
			
			gift.setPetType(petType);
			gift.setPetId(petID);
			// The gift is marked category 2 with a combo count of 1, since the payload carries no
			// product or combo data.
			gift.setCategory(2);
			gift.setComboNumber(1);//连击数默认为1
			
			if(reason == 0 || reason == 1){
				GivePetInfo givePetInfo = new GivePetInfo();
				givePetInfo.setGiverId(giverID);
				givePetInfo.setGiverName(giverName);
				givePetInfo.setReceiverId(receiverID);
				givePetInfo.setReceiverName(receiverName);
				givePetInfo.setPetId(petID);
				givePetInfo.setPetType(petType);
				givePetInfo.setPetName(petName);
				givePetInfo.setGiveModule(giveModule);
				givePetInfo.setReason(reason);
				sIDaoDaoResponse.onPetReceived(result, givePetInfo);
			}
			if(reason == 1 || reason == 2){
				sIRoomStateResponse.onMemberReceiveBestGift(gift);
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public static void onSelfTransferAccompanyRoom(int result, String json){
		// 用户是否可以换房结果
		AccompanyTransfer transfer = new AccompanyTransfer(result, json);
		// The result and raw JSON are handed unparsed to AccompanyTransfer, and the next four
		// handlers do the same with their own callbacks.
		sIRoomStateResponse.onSelfTransferAccompanyRoom(transfer);
	}

	public static void onMemberRequestTransfer(int result, String json){
		// 有用户请求同意换房
		AccompanyTransfer transfer = new AccompanyTransfer(result, json);
		sIRoomStateResponse.onMemberRequestTransfer(transfer);
	}

	public static void onSelfDealTransfer(int result, String json){
		// 回复同意对方换房结果
		AccompanyTransfer transfer = new AccompanyTransfer(result, json);
		sIRoomStateResponse.onSelfDealTransfer(transfer);
	}

	public static void onMemberTransferRoom(int result, String json){
		// 有用户换房成功切换到新的房间
		AccompanyTransfer transfer = new AccompanyTransfer(result, json);
		sIRoomStateResponse.onMemberTransferRoom(transfer);
	}

	public static void onNotifyJoinChatroom(int result, String json){
		// 接收到对方请求换房后的通知
		AccompanyTransfer transfer = new AccompanyTransfer(result, json);
		sIRoomStateResponse.onNotifyJoinRoom(transfer);
	}

	public static void onMemberTextTime(int result, String json){
	}
	
	/**
	 * 收听列表回调
	 */
	public static void onMemberListenList(final int result, final String json) {
		try {
			List<RoomMember> list = new ArrayList<RoomMember>();
			if (result == 0) {
				JSONObject object = new JSONObject(json);
				JSONArray array = object.optJSONArray("_list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						
						int uid = jobj.optInt("_memberID");
						int order = jobj.optInt("_order");
						RoomMember member = new RoomMember();
						member.setUserId(uid);
						// The listen order is stored in the seat field of RoomMember; there is no
						// separate order field in this path.
						member.setSeat(order);
						list.add(member);
					}
				}
			}

			sIRoomStateResponse.onMemberListenList(result, list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void onSelfChangeChatRoomTips(int result, String json){
		// 房主修改房间TIPS后的回调
	}

}
