/*
 * Static wrappers that turn chat-room actions into named commands for the native worker. These
 * actions cover seats, membership, moderation, settings, music, messaging and effects. Each method
 * builds a map of mostly underscore-prefixed keys, sometimes nests JSON built with org.json, and
 * passes the command name and map to WorkerBooter.request. The class holds no state; some methods
 * first read the local user's name, id, card or honor from shared caches. Apart from
 * isVoiceStateIdle, every method returns void and discards whatever request returns.
 */
package api.cpp.request;

import android.text.TextUtils;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomJoinParams;
import chatroom.core.model.RoomTopicLabel;
import chatroom.core.lock.SeatLock;
import chatroom.daodao.model.DaodaoCount;
import chatroom.music.model.MusicPlayState;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.UserCardLoader;
import common.cache.UserHonorCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import message.content.ActMessage;
import message.content.AtMessage;
import message.content.ChatMessage;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.TextData;

import booter.WorkerBooter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomApi {

    /**
     * 检查麦状态是否空闲
     * @return
     */
    public static boolean isVoiceStateIdle(){
    	Map<String, Object> params = new HashMap<>();

        // When the native layer is not initialized, no request is made and the literal "true" is
        // parsed, so the method reports idle. Otherwise the reply is parsed with Boolean.valueOf,
        // which gives true only for a case-insensitive "true" and false for any other text,
        // including null.
        Boolean bool = Boolean.valueOf(WorkerBooter.isNativeInitialized() ? WorkerBooter.request("isVoiceStateIdle", params) : "true");
        AppLogger.e("isVoiceStateIdle result = " + bool);
    	// Unboxing here cannot fail, because Boolean.valueOf never returns null.
    	return bool;
    }

    /**
     * 踢出聊天室
     *
     * @param userId 被踢用户id
     */
    public static void kickOut(int userId) {

        Map<String, Object> params = new HashMap<>();
        // The target user id travels under the key _userId.
        params.put("_userId", userId);

        WorkerBooter.request("kickOut", params);
    }

    /**
     * 将成员踢至听众
     *
     * @param userId 被踢用户id
     */
    public static void kickMemberToListen(int userId) {
        ChatRoomManager.logMessage("kickMemberToListen   userId : " + userId);

        Map<String, Object> params = new HashMap<>();
        // The user id is sent under the key _memberID, not _userId as in kickOut.
        params.put("_memberID", userId);

        WorkerBooter.request("kickMemberToListen", params);
    }

    /**
     * Copies the join parameters one-to-one into the request; the online duration is sent as
     * _onlineDur and the mounts id as _mountsID.
     */
    public static void joinChatRoom(RoomJoinParams params) {
        Map<String, Object> request = new HashMap<>();
        request.put("_roomId", params.getRoomId());
        request.put("_clientVersion", params.getClientVersion());
        request.put("_roomType", params.getRoomType());
        request.put("_userName", params.getUserName());
        request.put("_chatRoomName", params.getChatRoomName());
        request.put("_password", params.getPassword());
        request.put("_isJoinSelfRoom", params.getJoinSelfRoom());
        request.put("_isSwitchRoom", params.getSwitchRoom());
        request.put("_joinType", params.getJoinType());
        request.put("_phoneType", params.getPhoneType());
        request.put("_phoneOS", params.getPhoneOS());
        request.put("_gender", params.getGender());
        request.put("_birthDay", params.getBirthDay());
        request.put("_wealth", params.getWealth());
        request.put("_onlineDur", params.getOnlineDuration());
        request.put("_charm", params.getCharm());
        request.put("_reserved", params.getReserved());
        request.put("_mountsID", params.getMountsId());
        // The follow fields are added only for a nonzero follow user id, so a plain join omits
        // both keys rather than sending 0.
        if (params.getFollowUserId() != 0) {
            request.put("_followUserID", params.getFollowUserId());
            request.put("_followUserName", params.getFollowUserName());
        }

        WorkerBooter.request("joinChatRoom", request);
    }

    public static void getMemberList(int memberType, int opType) {
        ChatRoomManager.logMessage("getMemberList, memberType:" + memberType + ", opType:" + opType);

        Map<String, Object> params = new HashMap<>();
        params.put("_memberType", memberType);
        params.put("_opType", opType);

        WorkerBooter.request("getMemberList", params);
    }

    /**
     * The second argument is always sent under _password, whether it holds a password or a user
     * id, and is left out entirely when null.
     */
    public static void changeSeatState(int seatNum, String pwdOrUid) {
        AppLogger.d("ChatRoomRequest_test changeSeatState userSeat=" + seatNum);

        Map<String, Object> params = new HashMap<>();
        params.put("_userSeat", seatNum);

        // 密码/uid
        if (pwdOrUid != null) {
            params.put("_password", pwdOrUid);
        }

        WorkerBooter.request("changeSeatState", params);
    }

    /**
     * 退出聊天室
     */
    public static void exitChatRoom() {

        // This command gets an empty map rather than null.
        Map<String, Object> params = new HashMap<>();

        WorkerBooter.request("exitChatRoom", params);
    }

    /**
     * 改变聊天室提示内容
     *
     * @param tips 聊天室提示内容
     */
    public static void changeChatRoomTips(RoomTopicLabel tips) {

        // A null label sends nothing; otherwise the tip text and its tag type, colour and name go
        // out together in one request.
        if (tips != null) {
            Map<String, Object> param = new HashMap<>();

            param.put("_tips", tips.getTips());
            param.put("_tagType", tips.getTagType());
            param.put("_tagColour", tips.getTagColour());
            param.put("_tagName", tips.getTagName());

            WorkerBooter.request("changeChatRoomTips", param);
        }
    }

    public static void forbidSpeak(int userId, int optType, int duration) {

        Map<String, Object> param = new HashMap<>();

        // The target user id is sent as _forbidedID; the operation type and duration pass through
        // unchanged.
        param.put("_forbidedID", userId);
        param.put("_opType", optType);
        param.put("_duration", duration);

        WorkerBooter.request("forbidSpeak", param);
    }

    public static void setBlackList(int userId, int optType) {

        Map<String, Object> param = new HashMap<>();

        // The operation type is forwarded as given, with no checking of its value.
        param.put("_userId", userId);
        param.put("_opType", optType);

        WorkerBooter.request("setBlackList", param);
    }

    /**
     * 聊天室配置相关参数，主要用来修改输入流和输出流相关参数
     *
     * @param eq      声音均衡
     * @param join    音频处理
     * @param record  音频采集流类型
     * @param playout 音频输出流类型
     */
    public static void setPccParam(String eq, String join, int record, int playout) {
        // join is sent as _joinLevel, record as _recordSourceType and playout as _playStreamType.
        Map<String, Object> map = new HashMap<>();
        map.put("_eq", eq);
        map.put("_joinLevel", join);
        map.put("_recordSourceType", record);
        map.put("_playStreamType", playout);
        WorkerBooter.request("setPccParam", map);
    }

    /**
     * 玩骰子游戏
     *
     * @param type 游戏类型
     */
    public static void playDiceGame(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("_type", type);
        WorkerBooter.request("playDiceGame", map);
    }


    /**
     * Both apply and unapply send an empty map and differ only in the command name.
     */
    public static void applyCancelForbid() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("applyCancelForbid", param);
    }

    public static void unApplyCancelForbidSpeak() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("unApplyCancelForbidSpeak", param);
    }

    public static void saveChatRoomSetting(int roomTag, String roomName, int roomType) {

        Map<String, Object> param = new HashMap<>();
        // _userName always comes from the local master, not from the arguments.
        param.put("_userName", MasterManager.getMasterName());
        try {

            // The setting is a compact JSON string: tk holds the tag, rn the name and rtt the
            // type.
            JSONObject json = new JSONObject();
            json.put("tk", roomTag);
            // A null or empty name is left out, so roomTag 3, roomName "" and roomType 1 give a
            // setting with only tk 3 and rtt 1.
            if (!TextUtils.isEmpty(roomName)) {
                json.put("rn", roomName);
            }
            json.put("rtt", roomType);

            param.put("_setting", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WorkerBooter.request("saveChatRoomSetting", param);
    }

    /**
     * Unlike the three-argument overload, this one skips only a null name, so an empty string is
     * still sent as rn. It also adds the room number as ri and the coin switch as rcs.
     */
    public static void saveChatRoomSetting(int roomTag, String roomName, String roomNum, int roomType, int roomCoinSwitch) {

        Map<String, Object> param = new HashMap<>();
        param.put("_userName", MasterManager.getMasterName());
        try {

            JSONObject json = new JSONObject();
            json.put("tk", roomTag);

            if (roomName != null) {
                json.put("rn", roomName);
            }
            if (roomNum != null) {
                json.put("ri", roomNum);
            }
            json.put("rtt", roomType);
            json.put("rcs", roomCoinSwitch);

            param.put("_setting", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WorkerBooter.request("saveChatRoomSetting", param);
    }

    public static void getChatRoomInfo(int roomId) {

        Map<String, Object> param = new HashMap<>();

        // The room id is sent under _beQueryedID.
        param.put("_beQueryedID", roomId);

        WorkerBooter.request("getChatRoomInfo", param);
    }

    public static void inviteFriendJoinRoom(long roomId, String masterName, long userId, int roomType, int[] friendIds) {
        ChatRoomManager.logMessage("inviteFriendJoinRoom");
        Map<String, Object> param = new HashMap<>();

        // userId is sent as _pcmsAddress and roomType as _pcmsPort. _masterName carries the given
        // name, while _userName is always the local master's name.
        param.put("_roomID", roomId);
        param.put("_masterName", masterName);
        param.put("_userName", MasterManager.getMasterName());
        param.put("_pcmsAddress", userId);
        param.put("_pcmsPort", roomType);

        JSONArray array = new JSONArray();
        // Each friend id becomes one user_id object. The object is appended even if its put fails,
        // so the array length always equals friendIds.length.
        for (int friendId : friendIds) {
            ChatRoomManager.logMessage("uid:" + friendId);
            JSONObject json = new JSONObject();

            try {
                json.put("user_id", friendId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(json);
        }

        // The JSONArray object itself is stored, not its string form.
        param.put("_inviteList", array);

        WorkerBooter.request("inviteFriendJoinRoom", param);
    }

    public static void roomInvite(Set<Integer> ids) {
        Map<String, Object> param = new HashMap<>();

        JSONArray array = new JSONArray();

        // Unlike inviteFriendJoinRoom, an entry is appended only when its put succeeds. Because
        // the input is a Set, each id appears at most once.
        for (int id : ids) {
            JSONObject json = new JSONObject();

            try {
                json.put("user_id", id);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        param.put("_list", array);

        WorkerBooter.request("roomInvite", param);
    }

    public static void selfInterrupted(int musicOpen) {
        Map<String, Object> param = new HashMap<>();

        // The key interruptState has no underscore prefix, and musicOpen is forwarded unchanged.
        param.put("interruptState", musicOpen);

        WorkerBooter.request("selfInterrupted", param);
    }

    public static void getMyRoomList(int lastUserId, int listType) {
        Map<String, Object> param = new HashMap<>();
        param.put("_lastUserID", lastUserId);
        param.put("_listType", listType);

        WorkerBooter.request("getMyRoomList", param);
    }

    public static void getRoomOnlineInfo(long startRoomId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", startRoomId);

        WorkerBooter.request("getRoomOnlineInfo", param);
    }

    public static void takeRoomAction(long roomId, int curVersion, int limitVersion) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", roomId);
        // curVersion is sent as _optType and limitVersion as _actType.
        param.put("_optType", curVersion);
        param.put("_actType", limitVersion);

        WorkerBooter.request("takeRoomAction", param);
    }

    public static void chatroomPraise() {
        // Sends null instead of a parameter map. querySpeakOrderList, startSolo, stopSolo,
        // stopGraffiti and queryChatroomTagPower do the same.
        WorkerBooter.request("chatroomPraise", null);
    }

    public static void openMusicMode(int musicSource) {
        Map<String, Object> param = new HashMap<>();
        // musicSource is sent as _modeType.
        param.put("_modeType", musicSource);

        WorkerBooter.request("openMusicMode", param);
    }

    public static void closeMusicMode() {
        Map<String, Object> param = new HashMap<>();

        WorkerBooter.request("closeMusicMode", param);
    }

    public static void addMusic(List<MusicPlayState> musicList) {
        // All tracks go in one request. A JSONException on any track skips the rest and the send
        // itself, so nothing reaches the worker.
        try {
            Map<String, Object> param = new HashMap<>();
            JSONArray array = new JSONArray();

            for (MusicPlayState musicPlayState : musicList) {
                JSONObject json = new JSONObject();

                json.put("music_id", musicPlayState.getMusicId());
                // The name must be non-null. Names under 20 characters pass unchanged; longer ones
                // keep their first 19 characters plus "...", so a 25-character name becomes 22
                // characters.
                if (musicPlayState.getMusicName().length() < 20) {
                    json.put("music_name", musicPlayState.getMusicName());
                } else {
                    json.put("music_name", musicPlayState.getMusicName().substring(0, 19) + "...");
                }
                array.put(json);
            }

            param.put("_list", array);

            WorkerBooter.request("addMusic", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void delMusic(int opType, long musicId) {
        Map<String, Object> param = new HashMap<>();
        JSONArray array = new JSONArray();

        // opType 1 sends a one-element list with musicId. opType 2 sends a null _list. Any other
        // value sends an empty array.
        if (opType == 1) {
            try {
                JSONObject json = new JSONObject();

                json.put("music_id", musicId);

                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (opType == 2) {
            array = null;
        }

        param.put("_opType", opType);
        param.put("_list", array);

        WorkerBooter.request("delMusic", param);
    }

    public static void delMusic(int musicType, List<Long> musicID) {
        Map<String, Object> param = new HashMap<>();
        JSONArray array = new JSONArray();

        // List form of the removal. Type 1 sends one object per id in list order, type 2 a null
        // list, and any other type an empty array. A failure partway keeps the entries already
        // added.
        if (musicType == 1) {
            try {
                for (Long musicId : musicID) {
                    JSONObject json = new JSONObject();

                    json.put("music_id", musicId);

                    array.put(json);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (musicType == 2) {
            array = null;
        }

        param.put("_opType", musicType);
        param.put("_list", array);

        WorkerBooter.request("delMusic", param);
    }

    public static void startLocalMusic(String id, String name, String url, String artist) {
        Map<String, Object> param = new HashMap<>();

        // name is sent as _musicPath and url as _musicName, and _duration is always 0.
        param.put("_musicID", id);
        param.put("_musicPath", name);
        param.put("_musicName", url);
        param.put("_musicArtist", artist);
        param.put("_duration", 0);
        WorkerBooter.request("startLocalMusic", param);
    }

    public static void getMusicList(long id) {
        Map<String, Object> param = new HashMap<>();
        param.put("_roomID", id);

        WorkerBooter.request("getMusicList", param);
    }


    public static void playShareMusic(int roomId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_shareRoomID", roomId);

        WorkerBooter.request("playShareMusic", param);
    }

    public static void getMusicShareList(int musicShare, int roomId) {
        Map<String, Object> param = new HashMap<>();
        // musicShare is sent under _roomType, next to the room id.
        param.put("_roomType", musicShare);
        param.put("_roomID", roomId);

        WorkerBooter.request("getMusicShareList", param);
    }

    public static void playMusic(long musicId) {
        Map<String, Object> param = new HashMap<>();
        // The id is sent as a long under _musicID, the same key topMusic uses.
        param.put("_musicID", musicId);

        WorkerBooter.request("playMusic", param);
    }

    public static void saveMusicPlayOrder(int order) {
        Map<String, Object> param = new HashMap<>();
        param.put("_order", order);

        WorkerBooter.request("saveMusicPlayOrder", param);
    }

    public static void setMusicPower(int power) {
        Map<String, Object> param = new HashMap<>();
        param.put("_power", power);

        WorkerBooter.request("setMusicPower", param);
    }

    public static void topMusic(long musicId) {
        Map<String, Object> param = new HashMap<>();
        param.put("_musicID", musicId);

        WorkerBooter.request("topMusic", param);
    }

    public static void nextMusic() {
        Map<String, Object> param = new HashMap<>();

        WorkerBooter.request("nextMusic", param);
    }

    public static void stopLocalMusic() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("stopLocalMusic", param);
    }


    public static void seekMusic(int progress) {
        Map<String, Object> param = new HashMap<>();
        param.put("_position", progress);
        WorkerBooter.request("seekMusic", param);
    }

    public static void setVoiceOpt(int musicVolume, int type) {
        Map<String, Object> param = new HashMap<>();
        // musicVolume is sent as _opType and type as _value.
        param.put("_opType", musicVolume);
        param.put("_value", type);
        WorkerBooter.request("setVoiceOpt", param);
    }

    /**
     * Foreground and background pause and resume are four separate commands, each sent with an
     * empty map.
     */
    public static void pauseMusic() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("pauseMusic", param);
    }

    public static void pauseBackgroundMusic() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("pauseBackgroundMusic", param);
    }

    public static void resumeMusic() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("resumeMusic", param);
    }

    public static void resumeBackgroundMusic() {
        Map<String, Object> param = new HashMap<>();
        WorkerBooter.request("resumeBackgroundMusic", param);
    }

    public static void setEnterLimit(int type, String reason) {
        Map<String, Object> param = new HashMap<>();
        param.put("_limitType", type);
        // The reason text travels under _reservInfo.
        param.put("_reservInfo", reason);
        WorkerBooter.request("setEnterLimit", param);
    }

    public static void sendDaoDaoSMS(ChatMessage message) {
        // Flattens the message's typed contents into one short-key JSON string under _smsContent,
        // tied to the message's sequence id. Each content type is checked in a fixed order, and
        // later types overwrite shared keys. For example, a message with both text and an image
        // ends up with c taken from the image.
        Map<String, Object> param = new HashMap<>();
        param.put("_seqID", message.getSeqId());

        JSONObject json = new JSONObject();

        try {
            // The message type is always written first, before any content lookups.
            json.put("mt", message.getMessageType());

            TextData textData = message.getContent(TextData.class);
            if (textData != null) {
                json.put("c", textData.getText());
            }

            ImageContent imageContent = message.getContent(ImageContent.class);
            if (imageContent != null) {
                json.put("c", imageContent.getText());
                json.put("f", imageContent.getFileName());
                json.put("p", imageContent.getFilePath());
            }

            // f and p set here replace those written by the image content above.
            FocusInfo focusInfo = message.getContent(FocusInfo.class);
            if (focusInfo != null) {
                json.put("f", focusInfo.getFileName());
                json.put("p", focusInfo.getFilePath());
                json.put("t", focusInfo.getType());
            }

            PictureAttachmentData pictureData = message.getContent(PictureAttachmentData.class);
            // ar holds the aspect ratio here, but an ActMessage present as well overwrites it with
            // its act parameter.
            if (pictureData != null) {
                json.put("f", pictureData.getFileName());
                json.put("ar", pictureData.getAspectRatio());
            }

            ActMessage actMessage = message.getContent(ActMessage.class);
            if (actMessage != null) {
                json.put("id", actMessage.getActId());
                json.put("at", actMessage.getAtUserId());
                json.put("ar", actMessage.getActParam());
            }

            EmojiMessage emojiMessage = message.getContent(EmojiMessage.class);
            if (emojiMessage != null) {
                // The emoji path is written twice, as p and as s_msg_ej.
                json.put("p", emojiMessage.getEmojiPath());
                json.put("f", emojiMessage.getEmojiFileName());
                json.put("s_msg_ej", emojiMessage.getEmojiPath());
            }

            AtMessage atMessage = message.getContent(AtMessage.class);
            // The first target fills at and atn directly, and only the remaining targets go into
            // ats. With three targets, ats gets entries for targets 1 and 2. ats is added only for
            // two or more targets, and an empty list adds nothing.
            if (atMessage != null && !atMessage.getTargets().isEmpty()) {
                List<AtMessage.AtTarget> targets = atMessage.getTargets();
                json.put("at", targets.get(0).userId);
                json.put("atn", targets.get(0).userName);

                JSONArray multiTags = new JSONArray();
                for (int i = 1; i < targets.size(); i++) {
                    AtMessage.AtTarget tag = targets.get(i);

                    JSONObject jo = new JSONObject();
                    jo.put("at", tag.userId);
                    jo.put("atn", tag.userName);

                    multiTags.put(jo);
                }
                if (multiTags.length() > 0)
                    json.put("ats", multiTags);
            }
            DaodaoCount daodaoCount = message.getContent(DaodaoCount.class);
            // Checked last, so the count and at-user id override any c and at written by earlier
            // contents.
            if (daodaoCount != null) {
                json.put("c", daodaoCount.getCount());
                json.put("at", daodaoCount.getAtUserId());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSON failure stops filling the object, but the partly built JSON is still sent.
        param.put("_smsContent", json.toString());

        WorkerBooter.request("sendDaoDaoSMS", param);
    }

    public static void setTextTime(int textTime, int textPower) {
        Map<String, Object> param = new HashMap<>();
        // Both values are forwarded as given, with no range checks.
        param.put("_textTime", textTime);
        param.put("_textPower", textPower);

        WorkerBooter.request("setTextTime", param);
    }

    public static void querySpeakOrderList() {
        WorkerBooter.request("querySpeakOrderList", null);
    }

    /**
     * 获取聊天室属性
     */
    public static void queryRoomPropertyInfo(long roomId) {
        AppLogger.d(" queryRoomPropertyInfo roomId=" + roomId);
        Map<String, Object> param = new HashMap<>();
        // The room id is sent as a long under _roomID.
        param.put("_roomID", roomId);

        WorkerBooter.request("queryRoomPropertyInfo", param);
    }

    public static void chatroomReport(int roomId, String roomName, int roomType, int userId, String userName, int reportId, String reportName, int reportType, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("_roomID", roomId);
        params.put("_roomName", roomName);
        // roomType is sent as _isLock and reason as _picturePath. The reporter's id and name go
        // under _reporterID and _reporterName.
        params.put("_isLock", roomType);
        params.put("_userID", userId);
        params.put("_userName", userName);
        params.put("_reporterID", reportId);
        params.put("_reporterName", reportName);
        params.put("_reportType", reportType);
        params.put("_picturePath", reason);

        WorkerBooter.request("chatroomReport", params);
    }

    public static void sendNotification(List<Integer> idList, int friendCount, String reportName) {
        Map<String, Object> param = new HashMap<>();
        JSONArray array = new JSONArray();

        // Each id becomes one user_id object, appended even if its put fails.
        for (Integer friendId : idList) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", friendId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(json);
        }

        param.put("_list", array);
        // friendCount is sent as _notifyListener and reportName as _content.
        param.put("_notifyListener", friendCount);
        param.put("_content", reportName);
        // Logs the whole map as JSON, with the id list nested as an array, just before sending.
        ChatRoomManager.logMessage("sendNotification    " + new JSONObject(param).toString());
        WorkerBooter.request("sendNotification", param);
    }

    /**
     * @see 设置限时发言状态
     * @param targetId 操作类型
     * @param duration 时长
     */
    public static void setTimeLimitSpeakState(int targetId, int duration) {
        Map<String, Object> param = new HashMap<>();
        // targetId is sent as _opType.
        param.put("_opType", targetId);
        param.put("_duration", duration);

        WorkerBooter.request("setTimeLimitSpeakState", param);
    }

    public static void setSoundPitch(int max) {
        Map<String, Object> params = new HashMap<>();
        // The keys pitch and reverbType have no underscore prefix, unlike most commands here.
        params.put("pitch", max);

        WorkerBooter.request("setSoundPitch", params);
    }

    public static void setReverbType(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("reverbType", type);

        WorkerBooter.request("setReverbType", params);
    }

    public static void setAction(int actionType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_actionType", actionType);

        WorkerBooter.request("setAction", params);
    }

    public static void supportSpeaker(int userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_speakerID", userID);

        WorkerBooter.request("supportSpeaker", params);
    }

    public static void challengeResponse(long challengeId, int seatNum, int accept) {
        Map<String, Object> params = new HashMap<>();
        // seatNum is sent as _type and accept as _opt.
        params.put("_challengeID", challengeId);
        params.put("_type", seatNum);
        params.put("_opt", accept);

        WorkerBooter.request("challengeResponse", params);
    }

    public static void queryUserGiftInfo(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", userId);

        WorkerBooter.request("queryUserGiftInfo", params);
    }

    public static void useMagic(int userID, int magicCount) {
        Map<String, Object> params = new HashMap<>();
        // userID is sent as _beMagickedID and magicCount as _magicType. The map is logged before
        // sending.
        params.put("_beMagickedID", userID);
        params.put("_magicType", magicCount);
        AppLogger.i("ChatRoomRequest", params.toString());

        WorkerBooter.request("useMagic", params);
    }

    public static void queryMagicInfo(int userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", userID);

        WorkerBooter.request("queryMagicInfo", params);
    }

    public static void startSolo() {
        WorkerBooter.request("startSolo", null);
    }

    public static void stopSolo() {
        WorkerBooter.request("stopSolo", null);
    }

    public static void queryRoomCoin(int userID) {
        Map<String, Object> params = new HashMap<>();
        // The user id travels under _beQueryedID, the same key getChatRoomInfo uses for a room id.
        params.put("_beQueryedID", userID);

        WorkerBooter.request("queryRoomCoin", params);
    }

    public static void chatroomShake(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_opType", type);

        WorkerBooter.request("chatroomShake", params);
    }

    public static void lockSeat(SeatLock seatLock, int seatNum) {
        // seatLock and its lock type must be non-null, because the type's value is read before
        // anything else.
        Map<String, Object> params = new HashMap<>();
        params.put("_seatNum", seatNum);
        params.put("_lockType", seatLock.getLockType().getValue());

        Object content = seatLock.getContent();
        // _lockParam stays the empty string when content is null or the JSON cannot be built.
        String lockParam = "";
        try {
            JSONObject json = new JSONObject();
            if (content != null) {
                // 使用密码
                if (seatLock.getLockType() == SeatLock.LockType.USE_PASSWORD) {
                    json.put("pwd", content);
                }
                // 使用uid
                else {
                    json.put("uid", content);
                }
                lockParam = json.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("_lockParam", lockParam);

        WorkerBooter.request("lockSeat", params);
    }

    public static void unlockSeat(int seatNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("_seatNum", seatNum);

        WorkerBooter.request("unlockSeat", params);
    }

    public static void audioMix(boolean isAudioMix) {
        Map<String, Object> params = new HashMap<>();
        // true becomes 1 and false 0; setSubsSpeakerOrderState and dealTransfer encode their flags
        // the same way.
        params.put("_opType", isAudioMix ? 1 : 0);

        WorkerBooter.request("audioMix", params);
    }

    public static void mpPausePlay(boolean pausePlay) {
        Map<String, Object> params = new HashMap<>();
        // Unlike audioMix, the flag is sent as a Boolean under isPause, and the command name is
        // mp_PausePlay.
        params.put("isPause", pausePlay);

        WorkerBooter.request("mp_PausePlay", params);
    }

    public static void setDynamicExpression(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("_expressionID", id);

        WorkerBooter.request("setDynamicExpression", params);
    }

    public static void setRandomExpression(int id, int min, int max) {
        Map<String, Object> params = new HashMap<>();
        params.put("_expressionID", id);
        params.put("_randomMin", min);
        params.put("_randomMax", max);

        WorkerBooter.request("setRandomExpression", params);
    }

    public static void stopGraffiti() {
        WorkerBooter.request("stopGraffiti", null);
    }

    public static void queryBeckonCnt() {
        Map<String, Object> params = new HashMap<>();
        // The query always targets the local master's own id.
        params.put("_peerID", MasterManager.getMasterId());

        WorkerBooter.request("queryBeckonCnt", params);
    }

    public static void beckonUser(int beckonTo, String giftMsg) {
        Map<String, Object> params = new HashMap<>();
        // beckonTo is sent as _roomID and giftMsg as _masterName.
        params.put("_roomID", beckonTo);
        params.put("_masterName", giftMsg);

        WorkerBooter.request("beckonUser", params);
    }

    public static void queryChatroomTagPower() {
        WorkerBooter.request("queryChatroomTagPower", null);
    }

    public static void setSubsSpeakerOrderState(boolean isOpen) {
        Map<String, Object> params = new HashMap<>();
        params.put("_state", isOpen ? 1 : 0);

        WorkerBooter.request("setSubsSpeakerOrderState", params);
    }

    public static void receiveBeckonGift(int masterId) {
        Map<String, Object> params = new HashMap<>();
        // masterId is sent under _peerID, the key queryBeckonCnt uses for the local id.
        params.put("_peerID", masterId);

        WorkerBooter.request("receiveBeckonGift", params);
    }

    public static void getRandomRoomId(int playertype, int randomType, int selfRoomId) {
        // Needs cached card and honor entries for the local master. Gender comes from the card and
        // _grade from the honor's online minutes; playertype goes to _getFrom and randomType to
        // _joinType.
        UserCard card = UserCardLoader.getUserCard(MasterManager.getMasterId());
        Map<String, Object> params = new HashMap<>();
        params.put("_gender", card.getGenderType());
        params.put("_getFrom", playertype);
        params.put("_joinType", randomType);
        params.put("_grade", UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes());
        params.put("_userID", MasterManager.getMasterId());
        params.put("_roomID", selfRoomId);

        WorkerBooter.request("getRandomRoomId", params);
    }

    public static void dealTransfer(boolean isTransfer) {
        Map<String, Object> params = new HashMap<>();
        params.put("_opType", isTransfer ? 1 : 0);

        WorkerBooter.request("dealTransfer", params);
    }

    public static void notifyChangeRoom(int waitRoomId, int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_roomID", waitRoomId);
        // userId is sent as _targetRoomID, beside waitRoomId as _roomID.
        params.put("_targetRoomID", userId);

        WorkerBooter.request("notifyChangeRoom", params);
    }
}
