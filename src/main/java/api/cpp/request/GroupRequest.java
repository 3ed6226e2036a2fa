/*
 * Builds group and group-voice commands for WorkerBooter.request. Each static method fills a map
 * with underscore-prefixed keys, sometimes adding a name from MasterManager or the version from
 * VersionManager, and passes it with a command name. Settings changes all go through the
 * setGroupInfo command with different keys in the _groupSetting JSON string, so each call sends
 * only the fields it names. sendGroupSms asks the message for each content type in turn and
 * flattens whatever it finds into one _smsContent JSON string. isGroupVoiceMode is the only method
 * here that reads the reply.
 */
package api.cpp.request;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import message.content.ActMessage;
import message.content.AtMessage;
import message.content.AtMessage.AtTarget;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.GroupMessage;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.ShareLinkData;
import message.content.ShareMomentData;
import message.content.TagData;
import message.content.TextData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupRequest {
    /**
     * Every argument is sent as its own top-level key, unlike setGroupInfo, which nests its fields
     * in JSON.
     */
    public static void createGroup(String groupName, String groupIntro, String area, int gender, int groupTag, int groupAvatar) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupName", groupName);
        _map.put("_groupIntro", groupIntro);
        _map.put("_area", area);
        _map.put("_gender", gender);
        _map.put("_groupTag", groupTag);
        _map.put("_groupAvatar", groupAvatar);
        WorkerBooter.request("createGroup", _map);
    }

    /**
     * All four fields ga, gt, gn and gi go in one _groupSetting object. A null gn or gi leaves
     * that key out, because org.json removes a key that is put with a null value.
     */
    public static void setGroupInfo(int groupId, int ga, int gt, String gn, String gi) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        JSONObject _json = new JSONObject();
        try {
            _json.put("ga", ga);
            _json.put("gt", gt);
            _json.put("gn", gn);
            _json.put("gi", gi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // _groupSetting is a JSON string. A JSONException is only printed, and the keys already
        // put are still sent.
        _map.put("_groupSetting", _json.toString());
        WorkerBooter.request("setGroupInfo", _map);
    }

    public static void setGroupInviteConfirm(int groupId, boolean confirm) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        JSONObject _json = new JSONObject();
        try {
            // The boolean is sent as 1 or 0, so confirm=true gives {"gic":1}.
            _json.put("gic", confirm ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_groupSetting", _json.toString());
        WorkerBooter.request("setGroupInfo", _map);
    }

    // 设置群短信推送
    public static void setGroupSmsEnabled(int groupId, boolean enabled) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        JSONObject _json = new JSONObject();
        try {
            // This reuses the setGroupInfo command with only gsms set, so no other group settings
            // are included in this request.
            _json.put("gsms", enabled ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_groupSetting", _json.toString());
        WorkerBooter.request("setGroupInfo", _map);
    }

    /**
     * 查询用户的群列表命令
     *
     * @param _beQueryId 被查询者id
     */
    public static void queryUserGroupList(int _beQueryId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_beQueryID", _beQueryId);
        WorkerBooter.request("queryUserGroupList", _map);
    }

    /**
     * 邀请成员加入群
     */
    public static void inviteJoinGroup(int[] invitedUserIds, int groupId, String groupName) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        _map.put("_groupName", groupName);
        _map.put("_userName", MasterManager.getMasterName());

        JSONArray _inviteList = new JSONArray();
        // invitedUserIds must not be null, and an empty array sends an empty _inviteList. Each
        // entry pairs an id with the name UserCardLoader returns for it, as in
        // {"user_id":7,"user_name":...}.
        for (int i = 0; i < invitedUserIds.length; i++) {
            JSONObject _json = new JSONObject();
            try {
                _json.put("user_id", invitedUserIds[i]);
                _json.put("user_name", UserCardLoader.getUserName(invitedUserIds[i]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The entry is added even if a put failed, so a partly filled object can reach the
            // list.
            _inviteList.put(_json);
        }
        // The list goes into the map as a JSONArray object, not as a string, unlike the JSON
        // fields in the other methods.
        _map.put("_inviteList", _inviteList);
        WorkerBooter.request("inviteJoinGroup", _map);
    }

    /**
     * 申请获取当前用户在房间中的群组列表
     */
    public static void queryVoiceGroupList() {
        // Commands without parameters pass null in place of a map.
        WorkerBooter.request("queryVoiceGroupList", null);
    }

    /**
     * 解散群聊天室
     */
    public static void dismissGroup(int _groupId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupId);
        WorkerBooter.request("dismissGroup", _map);
    }

    /**
     * 获取群资料命令
     */
    public static void getGroupInfo(int _groupId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupId);
        WorkerBooter.request("getGroupInfo", _map);
    }


    /**
     * 申请加入群命令
     *
     * @param groupId [in] 群id
     * @param reason  [in] 加群理由
     * @param source  来源界面
     */
    public static void joinGroup(int groupId, String reason, String source) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        Map<String, Object> _extra = new HashMap<>();
        _extra.put("p", reason);
        _extra.put("f", source);
        // The reason and the source travel, as p and f, together in the _remark JSON string.
        _map.put("_remark", new JSONObject(_extra).toString());

        WorkerBooter.request("joinGroup", _map);
    }

    /**
     * 群申请处理命令
     *
     * @param applyUserId   [in] 申请者id
     * @param dealResult    [in] 处理结果
     */
    public static void dealGroupApply(int applyUserId, int dealResult, String applyUserName) {
        // Only the applicant is identified; no group id is sent with this command.
        Map<String, Object> _map = new HashMap<>();
        _map.put("_applyUserID", applyUserId);
        _map.put("_dealResult", dealResult);
        _map.put("_applyUserName", applyUserName);
        WorkerBooter.request("dealGroupApply", _map);
    }

    /**
     * 获取群列表命令
     */
    public static void getGroupList() {
        WorkerBooter.request("getGroupList", null);
    }

    /**
     * 退出群命令
     *
     * @param groupId [in] 群id
     */
    public static void exitGroup(int groupId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        WorkerBooter.request("exitGroup", _map);
    }

    /**
     * 踢人命令
     */
    public static void kickOutGroupMember(int _memberId, String beKickedName) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_memberID", _memberId);
        _map.put("_groupName", beKickedName);
        WorkerBooter.request("kickOutGroupMember", _map);
    }

    /**
     * 发送群组短信命令
     */
    public static void sendGroupSms(GroupMessage _groupMessage) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupMessage.getGroupId());
        // The group id and the sequence id are read from the message before its content is
        // flattened.
        _map.put("_seqID", _groupMessage.getSeqId());
        JSONObject _smsContent = new JSONObject();
        try {
            // mt is always included. Each block below adds keys only when the message carries that
            // data type, and blocks that share a key overwrite earlier ones. For example, a
            // message with both TextData and ShareLinkData ends up with the link's c, and
            // ActMessage's at is replaced by the first @ target.
            _smsContent.put("mt", _groupMessage.getMsgType());

            TagData _tagData = _groupMessage.getData(TagData.class);
            if (_tagData != null) {
                _smsContent.put("tag", _tagData.getTag());
            }

            TextData _text = _groupMessage.getData(TextData.class);
            if (_text != null) {
                _smsContent.put("c", _text.getText());
            }

            ImageContent _image = _groupMessage.getData(ImageContent.class);
            if (_image != null) {
                // The image block writes c, f and p. It replaces any text set above and is itself
                // replaced by a focus, picture or emoji block that follows.
                _smsContent.put("c", _image.getContent());
                _smsContent.put("f", _image.getFileName());
                _smsContent.put("p", _image.getFilePath());
            }

            FocusInfo _focusInfo = _groupMessage.getData(FocusInfo.class);
            if (_focusInfo != null) {
                _smsContent.put("f", _focusInfo.getFileName());
                _smsContent.put("p", _focusInfo.getFilePath());
                _smsContent.put("t", _focusInfo.getTitle());
            }

            PictureAttachmentData _ad = _groupMessage.getData(PictureAttachmentData.class);
            if (_ad != null) {
                _smsContent.put("f", _ad.getFileName());
                _smsContent.put("p", _ad.getFilePath());
                // This ar value is replaced if an ActMessage block follows.
                _smsContent.put("ar", _ad.getAspectRatio());
            }

            ActMessage _actMessage = _groupMessage.getData(ActMessage.class);
            if (_actMessage != null) {
                _smsContent.put("id", _actMessage.getId());
                _smsContent.put("at", _actMessage.getActType());
                _smsContent.put("ar", _actMessage.getAspectRatio());
            }

            EmojiMessage _emoji = _groupMessage.getData(EmojiMessage.class);
            if (_emoji != null) {
                _smsContent.put("p", _emoji.getFilePath());
                _smsContent.put("f", _emoji.getFileName());
                // The emoji path is written twice, under p and under s_msg_ej.
                _smsContent.put("s_msg_ej", _emoji.getFilePath());
            }

            AtMessage _at = _groupMessage.getData(AtMessage.class);
            // The empty check keeps get(0) from failing. With targets [A, B, C], A fills at and
            // atn and ats becomes [{B},{C}]; a single target produces no ats key.
            if (_at != null && !_at.getTargets().isEmpty()) {

                List<AtTarget> _targets = _at.getTargets();
                _smsContent.put("at", _targets.get(0).userId);
                _smsContent.put("atn", _targets.get(0).userName);

                // 第一个被@的人放在 at/atn，其余放进 ats
                JSONArray _ats = new JSONArray();
                for (int i = 1; i < _targets.size(); i++) {
                    AtTarget _atTarget = _targets.get(i);
                    JSONObject _tmp = new JSONObject();
                    _tmp.put("at", _atTarget.userId);
                    _tmp.put("atn", _atTarget.userName);
                    _ats.put(_tmp);
                }

                if (_ats.length() > 0) {
                    _smsContent.put("ats", _ats);
                }
            }

            ShareLinkData _link = _groupMessage.getData(ShareLinkData.class);
            if (_link != null) {
                _smsContent.put("t", _link.getTitle());
                _smsContent.put("c", _link.getContent());
                _smsContent.put("u", _link.getUrl());

            }

            ShareMomentData _moment = _groupMessage.getData(ShareMomentData.class);
            if (_moment != null) {
                _smsContent.put("uid", _moment.getUserId());
                _smsContent.put("tid", _moment.getMomentId());
                _smsContent.put("i", _moment.getImage());
                _smsContent.put("t", _moment.getTitle());
                // ShareMomentData is handled last, so its t and c take precedence over the focus,
                // link and text values.
                _smsContent.put("c", _moment.getContent());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_smsContent", _smsContent.toString());

        WorkerBooter.request("sendGroupSms", _map);
    }

    /**
     * 获取历史群短信命令
     *
     * @param _groupId   [in] 群id
     * @param _lastSmsId [in] 上一条消息id
     */
    public static void getGroupHistorySms(int _groupId, long _lastSmsId) {
        // Both ids are sent as given, with _lastSmsID stored as a boxed Long.
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupId);
        _map.put("_lastSmsID", _lastSmsId);

        WorkerBooter.request("getGroupHistorySms", _map);
    }

    /**
     * 获取群组缓存命令
     */
    public static void getGroupSmsCache(int _groupId, long _lastSmsId, int _cacheCnt) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupId);
        // This works like getGroupHistorySms but adds a _cacheCnt count.
        _map.put("_lastSmsID", _lastSmsId);
        _map.put("_cacheCnt", _cacheCnt);
        WorkerBooter.request("getGroupSmsCache", _map);
    }

    /**
     * 设置群名片命令
     */
    public static void setGroupMemberName(int _groupId, int _memberId, String _memberName) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupId);
        _map.put("_memberID", _memberId);
        _map.put("_memberName", _memberName);
        WorkerBooter.request("setGroupMemberName", _map);
    }

    /**
     * 群消息免打扰
     */
    public static void setGroupIndisturb(int _groupId, int _opType) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", _groupId);
        _map.put("_opType", _opType);
        WorkerBooter.request("groupIndisturbSet", _map);
    }

    /**
     * 请求群聊天室的基本信息
     *
     * @param groupID 群组ID
     */
    public static void queryGroupVoiceInfo(int groupID) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupID);
        WorkerBooter.request("queryGroupVoiceInfo", _map);
    }

    /**
     * 申请语言群聊天室的成员信息
     */
    public static void queryGroupVoiceMember(int roomId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_roomID", roomId);
        // This takes a room id, not a group id, unlike queryGroupVoiceInfo.
        WorkerBooter.request("queryGroupVoiceMember", _map);
    }

    /**
     * 进入群聊天室
     */
    public static void joinGroupVoice(int groudID, int roomId, boolean isSwitch) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groudID);
        _map.put("_roomID", roomId);
        // _isSwitchRoom is stored as a Boolean, and every join also carries the installed version
        // from VersionManager and the name from MasterManager.
        _map.put("_isSwitchRoom", isSwitch);
        _map.put("_clientVersion", VersionManager.getInstalledVersion());
        _map.put("_userName", MasterManager.getMasterName());
        WorkerBooter.request("joinGroupVoice", _map);
    }

    /**
     * 离开群聊天室
     */
    public static void exitGroupVoice() {
        // Passes an empty raw map rather than null.
        WorkerBooter.request("exitGroupVoice", new HashMap());
    }

    /**
     * 更换麦序
     */
    public static void changeGroupVoiceSeat(int _userId, int _roomId, int _seatId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userID", _userId);
        _map.put("_roomID", _roomId);
        // The seat number goes under _seat, alongside the user and room it applies to.
        _map.put("_seat", _seatId);
        WorkerBooter.request("changeGroupVoiceSeat", _map);
    }

    /**
     * 判断是否处于群聊天室模式
     */
    public static boolean isGroupVoiceMode() {
        Map<String, Object> _map = new HashMap<>();
        // Before the native side is initialized, the string "true" is used, so this returns true.
        // After that, Boolean.valueOf returns true only for a reply equal to "true" ignoring case,
        // and false for null or any other text.
        return Boolean.valueOf(WorkerBooter.isNativeInitialized() ? WorkerBooter.request("isGroupVoiceMode", _map) : "true");
    }

    /**
     * 获取群聊天室里面的成员分布
     */
    public static void getGroupMemberDistribute(int groupId, int pageIndex, int pageSize) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_groupID", groupId);
        // The page index is sent under _type, and the page size as bd inside the _exInfo JSON
        // string, so page 2 of size 20 sends _type=2 and {"bd":20}.
        _map.put("_type", pageIndex);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bd", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _map.put("_exInfo", jsonObject.toString());
        WorkerBooter.request("getGroupMemberDistribute", _map);
    }
}
