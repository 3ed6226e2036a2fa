/*
 * Parses the JSON payloads that come with group, group-message and group-voice results and passes
 * the values to one shared GroupListener. Each public static handler takes an int result code and
 * a JSON string. Most handlers read fixed keys with org.json and make a single listener call. When
 * parsing fails, they print the stack trace and do not call the listener. The receive, history,
 * preload and cache handlers build their message lists through jsonToMessage, and onGetGroupInfo
 * builds its group details through jsonToGroupInfo. Some handlers skip parsing on a non-zero
 * result and pass zeros, empty lists or defaults; others parse whatever the result is.
 */
package api.cpp.response;

import api.JsonUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import group.chat.GroupEventHandler;
import group.chat.GroupListener;
import group.model.GroupSeat;
import group.model.GroupInfo;
import group.model.GroupVoiceMember;
import group.model.GroupProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import message.chat.MessageUtils;
import message.content.PictureAttachmentData;
import message.content.ShareLinkData;
import message.content.ShareMomentData;
import message.content.TagData;
import message.content.TextData;
import message.content.TipsData;
import message.content.FocusInfo;
import message.content.AtMessage;
import message.content.EmojiMessage;
import message.content.ActMessage;
import message.content.CardData;
import message.content.GiftMessage2;
import message.content.GiftMessage3;
import message.content.GroupMessage;
import message.content.ImageContent;
import message.content.BubbleMessageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupResponse {
    /**
     * Every handler below dispatches through this single static listener, built once when the
     * class loads. Nothing in this class reassigns it, so all callbacks reach the same
     * GroupEventHandler instance.
     */
    private static GroupListener sGroupListener = new GroupEventHandler();

    /**
     * Reads only _groupID and hands it, with the raw result code, to onGroupSilenced. The catch
     * takes any Exception, so a missing key or malformed string prints a trace and skips the
     * callback.
     */
    public static void onCreateGroup(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int groupId = object.getInt("_groupID");
            if (sGroupListener != null) {
                sGroupListener.onGroupSilenced(result, groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys ga, gt, gn and gi are required, and any absence throws before the listener runs. Only
     * JSONException is caught here.
     */
    public static void onSetGroupInfo(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            String grpSetting = jobj.getString("_groupSetting");
            // _groupSetting holds a JSON string rather than a nested object, so it is parsed a
            // second time.
            JSONObject setting = new JSONObject(grpSetting);
            int groupAvatar = setting.getInt("ga");
            int groupType = setting.getInt("gt");
            String groupName = setting.getString("gn");
            String groupIntro = setting.getString("gi");
            setting.optInt("gid");
            // gic and gsms use optInt and fall back to 0 when absent, so they never stop the
            // callback.
            int groupMember = setting.optInt("gic");
            int groupSmsNotify = setting.optInt("gsms");
            if (sGroupListener != null) {
                sGroupListener.onGroupCreated(result, groupAvatar, groupType, groupMember, groupName, groupIntro, groupSmsNotify);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both keys are read with optInt, so a missing key yields 0. The listener receives true only
     * when _sendMessageState is exactly 1; any other value, including a missing one, becomes
     * false.
     */
    public static void onNotifyGroupSendMsgStateChg(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int groupId = object.optInt("_groupID");
            int sendMessageState = object.optInt("_sendMessageState");
            if (sGroupListener != null) {
                sGroupListener.onSetGroupNotify(result, groupId, sendMessageState == 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one GroupInfo per entry of _list, with only the id set and the dirty flag raised. The
     * queried user id from _beQueryID and the result code go out alongside the list.
     */
    public static void onQueryUserGroupList(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int nBeQueryId = jobj.getInt("_beQueryID");
            JSONArray jsonGrps = jobj.getJSONArray("_list");
            List<GroupInfo> existGrps = new ArrayList<>();
            // getJSONArray throws JSONException instead of returning null when _list is missing.
            // An absent list therefore ends in the catch, and no callback is made.
            if (jsonGrps != null) {
                for (int i = 0; i < jsonGrps.length(); i++) {
                    GroupInfo existGrp = new GroupInfo();
                    existGrp.setId(jsonGrps.getJSONObject(i).getInt("group_id"));
                    existGrp.setDirty(true);
                    existGrps.add(existGrp);
                }
            }
            // The list is reversed before delivery, so entries with group_id 5 then 9 reach
            // onGroupListChanged as 9 then 5.
            Collections.reverse(existGrps);
            if (sGroupListener != null) {
                sGroupListener.onGroupListChanged(result, nBeQueryId, existGrps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both _groupID and _userID are required. The result code passes unchanged to
     * onVoiceMemberAllowed whether or not it signals success.
     */
    public static void onInviteJoinGroup(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int groupId = jobj.getInt("_groupID");
            int userId = jobj.getInt("_userID");
            sGroupListener.onVoiceMemberAllowed(result, groupId, userId);
        } catch (JSONException e) {
			e.printStackTrace();
        }
    }

    /**
     * Only _groupID is read; it goes with the result to onGroupMemberRemoved.
     */
    public static void onDealInviteJoinGroup(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int groupId = jobj.getInt("_groupID");
            if (sGroupListener != null) {
                sGroupListener.onGroupMemberRemoved(result, groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds each entry the same way as onQueryUserGroupList, but without reversing and without
     * the queried user id or the result code. The callback runs only after every entry has parsed.
     */
    public static void onQueryVoiceGroupList(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jsonGrps = jobj.getJSONArray("_list");
            List<GroupInfo> existGrps = new ArrayList<>();
            if (jsonGrps != null) {
                for (int i = 0; i < jsonGrps.length(); i++) {
                    GroupInfo existGrp = new GroupInfo();
                    existGrp.setId(jsonGrps.getJSONObject(i).getInt("group_id"));
                    existGrp.setDirty(true);
                    existGrps.add(existGrp);
                }
                if (sGroupListener != null) {
                    sGroupListener.onGroupListLoaded(existGrps);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON argument is ignored and only the result code reaches onQuitGroup, so this callback
     * fires even for an empty or malformed payload.
     */
    public static void onDismissGroup(int result, String json) {
        if (sGroupListener != null) {
            sGroupListener.onQuitGroup(result);
        }
    }

    /**
     * Requires both _groupID and _groupName. The result code is not passed on.
     */
    public static void onGroupDismissNotify(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int groupId = jobj.getInt("_groupID");
            String groupName = jobj.getString("_groupName");
            if (sGroupListener != null) {
                sGroupListener.onGroupNameChanged(groupId, groupName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a non-zero result the payload is not parsed, and a freshly constructed GroupInfo goes to
     * the listener with that result. Receivers have to check the code before relying on the
     * fields.
     */
    public static void onGetGroupInfo(int result, String json) {
        try {
            GroupInfo grpInfo = new GroupInfo();
           if (result == 0){
               JSONObject jobj = new JSONObject(json);
               // jsonToGroupInfo handles its own JSONException, so the catch here only covers an
               // unparseable top-level string.
               grpInfo = jsonToGroupInfo(jobj);
           }
           if (sGroupListener != null){
               sGroupListener.onGroupInfoChanged(result,grpInfo);
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * groupId stays 0 unless result is 0, in which case _groupID is required. Either way
     * onGroupDeleted receives the result and that id.
     */
    public static void onJoinGroup(int result, String json) {
        try {
            int groupId = 0;
            if (result == 0){
                JSONObject jobj = new JSONObject(json);
                groupId = jobj.getInt("_groupID");
            }
            if (sGroupListener != null){
                sGroupListener.onGroupDeleted(result,groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is read only when result is 0 or 1051004; otherwise applyuid and dealResult stay 0
     * and applyUserName stays null. With either of those two codes all three keys are required, so
     * a body lacking one produces no callback.
     */
    public static void onDealGroupApply(int result, String json) {
        try {
            int applyuid = 0;
            int dealResult = 0;
            String applyUserName = null;
            if (result == 0 || result == 1051004){
                JSONObject obj = new JSONObject(json);
                applyuid = obj.getInt("_applyUserID");
                dealResult = obj.getInt("_dealResult");
                applyUserName = obj.getString("_applyUserName");
            }
            if (sGroupListener != null) {
                sGroupListener.onApplyJoinResult(result,applyuid,dealResult,applyUserName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only result 0 triggers parsing; any other code delivers an empty list with that result. A
     * single bad entry throws out of the loop, so the whole list is dropped and the listener is
     * not called.
     */
    public static void onGetGroupApplyCacheList(int result, String json) {
        List<GroupSeat> applyInfos = new ArrayList<>(0);
        try {
            String remark;
            String fromInfo;
            if (result == 0) {
                JSONObject jsonAll = new JSONObject(json);
                JSONArray jsonArr = jsonAll.getJSONArray("_list");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    int userId = jobj.getInt("user_id");
                    long applyTime = JsonUtils.getLong(jobj, "apply_dt");
                    String userName = jobj.getString("user_name");
                    // Each entry's remark is itself a JSON string that is parsed again. Its p
                    // value becomes the note and its f value the reason, while user_id is stored
                    // through setVolume.
                    JSONObject jRemark = new JSONObject(jobj.getString("remark"));
                    remark = jRemark.getString("p");
                    fromInfo = jRemark.getString("f");
                    GroupSeat applyInfo = new GroupSeat();
                    applyInfo.setVolume(userId);
                    applyInfo.setName(userName);
                    applyInfo.setApplyTime(applyTime);
                    applyInfo.setReason(fromInfo);
                    applyInfo.setNote(remark);
                    applyInfos.add(applyInfo);
                }
            }
            if (sGroupListener != null) {
                sGroupListener.onGroupApplies(result, applyInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each entry exactly as onGetGroupApplyCacheList does; only the listener method
     * differs. A change to the entry format has to be made in both loops.
     */
    public static void onGroupApplyID(int result, String json) {
        List<GroupSeat> applyInfos = new ArrayList<>(0);
        try {
            String remark;
            String fromInfo;
            if (result == 0) {
                JSONObject jsonAll = new JSONObject(json);
                JSONArray jsonArr = jsonAll.getJSONArray("_list");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    int userId = jobj.getInt("user_id");
                    long applyTime = JsonUtils.getLong(jobj, "apply_dt");
                    String userName = jobj.getString("user_name");
                    JSONObject jRemark = new JSONObject(jobj.getString("remark"));
                    remark = jRemark.getString("p");
                    fromInfo = jRemark.getString("f");
                    GroupSeat applyInfo = new GroupSeat();
                    applyInfo.setVolume(userId);
                    applyInfo.setName(userName);
                    applyInfo.setApplyTime(applyTime);
                    applyInfo.setReason(fromInfo);
                    applyInfo.setNote(remark);
                    applyInfos.add(applyInfo);
                }
            }
            if (sGroupListener != null) {
                sGroupListener.onGroupAppliesFetched(result, applyInfos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * When result is non-zero the defaults go out: opType 2, groupId and memberId 0, and an empty
     * memberName. On success all four keys are required. They reach onMemberLeft in the order
     * result, group, member id, member name, op type.
     */
    public static void onGroupMemberChg(int result, String json) {
        try {
            int opType = 2;int groupId = 0;int memberId= 0;String memberName="";
            if (result == 0) {
                JSONObject jobj = new JSONObject(json);
                groupId = jobj.getInt("_groupID");
                memberId= jobj.getInt("_memberID");
                opType= jobj.getInt("_opType");
                memberName= jobj.getString("_memberName");
            }
            if (sGroupListener != null) {
                sGroupListener.onMemberLeft(result,groupId,memberId,memberName,opType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On result 0, the four top-level counters and _list are required. Otherwise zeros and an
     * empty list are delivered.
     */
    public static void onGetGroupList(int result, String json) {
        try {
            List<GroupProfile> groupUpdates = new ArrayList<>(0);
            int newSmsCount = 0;int applyCount = 0;long maxSmsId = 0;int maxGroupCount = 0;int groupCount = 0;

            if (result == 0) {
                JSONObject jsonAll = new JSONObject(json);
                newSmsCount = jsonAll.getInt("_newSmsCnt");
                applyCount = jsonAll.getInt("_applyCnt");
                maxSmsId = JsonUtils.getLong(jsonAll, "_maxSmsID");
                maxGroupCount = jsonAll.getInt("_maxGroupCnt");

                JSONArray jsonArr = jsonAll.getJSONArray("_list");
                // groupCount is simply the number of entries in _list, so it always matches the
                // size of groupUpdates.
                groupCount = jsonArr.length();

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    GroupProfile groupUpdate = new GroupProfile();
                    int groupId = jobj.getInt("group_id");
                    int groupNewSmsCount = jobj.getInt("new_sms_cnt");
                    int groupSmsMaxId = jobj.getInt("max_sms_id");

                    groupUpdate.setGroupId(groupId);
                    // For each entry, new_sms_cnt is stored with setRoomId and max_sms_id with
                    // setMemberCount. Readers of these profiles find the counts under those
                    // setters.
                    groupUpdate.setRoomId(groupNewSmsCount);
                    groupUpdate.setMemberCount(groupSmsMaxId);

                    groupUpdates.add(groupUpdate);
                }
            }

            if (sGroupListener != null) {
                sGroupListener.onGroupSmsSynced(result, newSmsCount, applyCount, maxSmsId, maxGroupCount,groupCount,groupUpdates);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * groupId stays 0 on a non-zero result. On success _groupID is required, and the pair goes to
     * onGroupMuted.
     */
    public static void onExitGroup(int result, String json) {
        try {
              int groupId = 0;
            if (result == 0) {
                JSONObject jobj = new JSONObject(json);
                groupId = jobj.getInt("_groupID");
            }
            if (sGroupListener != null){
                sGroupListener.onGroupMuted(result, groupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only _memberID is read, and only on result 0; otherwise 0 is passed to onGroupMemberKicked
     * with the failing result.
     */
    public static void onKickOutGroupMember(int result, String json) {
        try {
            int memberId = 0;
            if (result == 0) {
                JSONObject jobj = new JSONObject(json);
                memberId = jobj.getInt("_memberID");
            }
            if (sGroupListener != null){
                sGroupListener.onGroupMemberKicked(result,memberId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is parsed whatever the result is. A failure response therefore still has to
     * carry _groupID, _seqID, _smsID and _sendDT, or no callback is made.
     */
    public static void onSendGroupSms(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int groupID = jobj.getInt("_groupID");
            int seqID = jobj.getInt("_seqID");
            // _smsID is read as a long through JsonUtils.getLong, while _sendDT is read as an int.
            long smsID = JsonUtils.getLong(jobj,"_smsID");
            int sendTime = jobj.getInt("_sendDT");
            if (sGroupListener != null) {
                sGroupListener.onSendGroupSms(result,groupID,seqID,smsID,sendTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each _list entry is converted by jsonToMessage and stamped with the top-level _groupID. A
     * JSONException from any one entry leaves the loop and skips the callback, so one malformed
     * message drops the whole batch. The result code is neither checked nor passed on.
     */
    public static void onRecvGroupSms(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            List<GroupMessage> messages = new ArrayList<>();
            JSONArray jsonArr = allJobj.getJSONArray("_list");
            if (jsonArr != null){
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    GroupMessage message = jsonToMessage(jobj);
                    if (message == null) {
                        continue;
                    }
                    message.setGroupId(groupID);
                    messages.add(message);
                }
            }
            if (sGroupListener != null) {
                sGroupListener.onGroupSmsPreloaded(groupID,messages);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * _isFinish of exactly 1 marks the history as complete; every other value means not finished.
     * The catch takes any Exception.
     */
    public static void onGetGroupHistorySms(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            int isFinish = allJobj.getInt("_isFinish");
            boolean finished = isFinish == 1 ? true : false;
            List<GroupMessage> messages = new ArrayList<>();
            JSONArray jsonArr = allJobj.getJSONArray("_list");
            if (jsonArr != null){
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    GroupMessage message = jsonToMessage(jobj);
                    if (message == null) {
                        continue;
                    }
                    message.setGroupId(groupID);
                    // Every history message is set to status 4 after conversion, replacing the
                    // status 2 that jsonToMessage gives the current user's own messages.
                    message.setStatus(4);
                    messages.add(message);
                }
            }
            if (sGroupListener != null) {
                sGroupListener.onGroupHistorySms(result,groupID,finished,messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same conversion loop as onRecvGroupSms, delivering to onGroupSmsReceived. The catch
     * takes any Exception, including runtime errors raised while messages are built.
     */
    public static void onGroupPreloadSms(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            List<GroupMessage> messages = new ArrayList<>();
            JSONArray jsonArr = allJobj.getJSONArray("_list");
            if (jsonArr != null){
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    GroupMessage message = jsonToMessage(jobj);
                    if (message == null) {
                        continue;
                    }
                    message.setGroupId(groupID);
                    messages.add(message);
                }
            }
            if (sGroupListener != null) {
                sGroupListener.onGroupSmsReceived(groupID,messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same conversion loop again, delivering to onGroupSmsCached together with the result
     * code.
     */
    public static void onGetGroupSmsCache(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            List<GroupMessage> messages = new ArrayList<>();
            JSONArray jsonArr = allJobj.getJSONArray("_list");
            if (jsonArr != null){
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jobj = jsonArr.getJSONObject(i);
                    GroupMessage message = jsonToMessage(jobj);
                    if (message == null) {
                        continue;
                    }
                    message.setGroupId(groupID);
                    messages.add(message);
                }
            }
            sGroupListener.onGroupSmsCached(result,groupID,messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three keys are required, and they go with the result to onGroupNotice.
     */
    public static void onSetGroupMemberName(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            int memberID = allJobj.getInt("_memberID");
            String memberName = allJobj.getString("_memberName");
            if (sGroupListener != null){
                sGroupListener.onGroupNotice(result,groupID,memberID,memberName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads _groupID and _opType as required ints and passes them with the result to
     * onGroupSetting.
     */
    public static void onGroupIndisturbSet(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            int opType = allJobj.getInt("_opType");
            if (sGroupListener != null) {
                sGroupListener.onGroupSetting(result,groupID,opType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes _groupID and _memberName to onSetGroupName; no member id is read here.
     */
    public static void onGetGroupMemberName(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            int groupID = allJobj.getInt("_groupID");
            String memberName = allJobj.getString("_memberName");
            if (sGroupListener != null) {
                sGroupListener.onSetGroupName(result,groupID,memberName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetRecommendGroupList(int result, String json) {
        // The full payload is logged before parsing, outside the try block.
        AppLogger.d("onGetRecommendGroupList result = "+ result +", json=" + json.toString());
        try {
            // Nothing is delivered unless result is 0.
            if (result == 0){
                List<GroupProfile> list = new ArrayList<>();
                JSONObject jsonAll = new JSONObject(json);
                JSONArray jsonArr = jsonAll.getJSONArray("_list");
                // 1 when the server returned no recommended groups
                int isHint = 0;
                // A _list that is present but empty sets isHint to 1 and sends an empty list. An
                // absent _list throws, and nothing is sent.
                if (jsonArr != null && jsonArr.length() != 0){
                    for (int i = 0; i < jsonArr.length(); i++) {
                        GroupProfile profile = new GroupProfile();
                        JSONObject jobj = jsonArr.getJSONObject(i);
                        int groupId = jobj.getInt("rid");
                        String groupNotice = jobj.getString("rn");
                        String groupName = jobj.getString("ra");
                        int groupMaxMember = jobj.getInt("rtk");
                        // Each entry needs all six keys. open_dt is passed to setLimit and rtk to
                        // setMaxMembers.
                        int groupAvatar = jobj.getInt("open_dt");
                        String area = jobj.getString("ri");
                        profile.setGroupId(groupId);
                        profile.setNotice(groupNotice);
                        profile.setName(groupName);
                        profile.setMaxMembers(groupMaxMember);
                        profile.setLimit(groupAvatar);
                        profile.setArea(area);
                        list.add(profile);
                    }
                }else {
                    isHint = 1;
                }
                if (sGroupListener != null) {
                    sGroupListener.onGroupUpdates(result,isHint,list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts one message entry. The outer object supplies sender_id, sender_name, sms_id and
     * send_dt. sms_content holds a second JSON string, parsed into jcontent, whose mt field
     * selects the content branch. Missing required keys throw JSONException to the caller, and
     * only a null entry returns null. un and tag are optional.
     */
    private static GroupMessage jsonToMessage(JSONObject obj) throws JSONException {
        if (obj == null) {
            return null;
        }
        String sendName;
        int senderId = obj.getInt("sender_id");
        sendName = obj.getString("sender_name");
        long smsId = JsonUtils.getLong(obj, "sms_id");
        int sendTime = obj.getInt("send_dt");
        JSONObject jcontent = new JSONObject(obj.getString("sms_content"));
        int msgType = jcontent.getInt("mt");
        String unName = jcontent.optString("un");
        int grpTag = jcontent.optInt("tag");

        GroupMessage message = new GroupMessage();
        message.setSenderId(senderId);
        message.setSenderName(sendName);
        message.setSmsId(smsId);
        message.setSendTime(sendTime);
        message.setMessageType(msgType);
        // The sequence id comes from MessageUtils.nextSeqId() on each conversion; it is not read
        // from the payload.
        message.setSeqId(MessageUtils.nextSeqId());

        // A non-zero tag is attached first. The type branch and the bubble step below call
        // setContent after it.
        if (grpTag != 0){
            message.setContent(new TagData(grpTag));
        }

        switch (msgType) {
            // For type 0, a payload with both u and t becomes a share link; otherwise one with c
            // becomes plain text, and one with neither gets no text content. Mentions are then
            // gathered from a single at/atn pair and from the ats array, with user id 0 dropped.
            // setContent receives the AtMessage only when at least one target survives. For
            // example, at 0 plus ats [{at:12}] gives one target, 12.
            case 0: {
                if (jcontent.has("u") && jcontent.has("t")){
                    ShareLinkData sharedLink = new ShareLinkData();
                    sharedLink.setTitle(jcontent.optString("t"));
                    sharedLink.setSummary(jcontent.optString("c"));
                    sharedLink.setUrl(jcontent.optString("u"));
                    message.setContent(sharedLink);
                }else if (jcontent.has("c")){
                    message.setContent(new TextData(jcontent.getString("c")));
                }
                AtMessage atMessage = new AtMessage();
                if (jcontent.has("at")){
                    AtMessage.AtTarget atTarget = new AtMessage.AtTarget();
                    atTarget.userId = jcontent.getInt("at");
                    atTarget.userName = jcontent.optString("atn");
                    if (atTarget.userId != 0){
                        atMessage.addTarget(atTarget);
                    }
                }
                if (jcontent.has("ats")){
                    JSONArray jarray = jcontent.getJSONArray("ats");
                    for (int j = 0; j < jarray.length(); j++){
                        AtMessage.AtTarget atTarget = new AtMessage.AtTarget();
                        atTarget.userId = jarray.getJSONObject(j).getInt("at");
                        atTarget.userName = jarray.getJSONObject(j).optString("atn");
                        if (atTarget.userId != 0){
                            atMessage.addTarget(atTarget);
                        }
                    }
                }
                if (!atMessage.getTargets().isEmpty()){
                    message.setContent(atMessage);
                }
            }
            break;
            // Type 1 requires f, p and t.
            case 1: {
                FocusInfo focusInfo = new FocusInfo();
                focusInfo.setFrom(jcontent.getString("f"));
                focusInfo.setPicture(jcontent.getString("p"));
                focusInfo.setType(jcontent.getInt("t"));
                message.setContent(focusInfo);
            }
            break;
            // Types 2 and 27 build the same PictureAttachmentData shape and differ only in the
            // constructor argument, 2 or 8. ar is optional and reads as 0 when absent.
            case 2: {
                PictureAttachmentData picture = new PictureAttachmentData(2);
                picture.setFrom(jcontent.getString("f"));
                picture.setPicture(jcontent.getString("p"));
                picture.setMode(jcontent.optInt("ar"));
                message.setContent(picture);
            }
            break;
            // Type 3 requires f, p and c for the image. It then gathers mentions exactly as type 0
            // does and, when any remain, calls setContent again with them.
            case 3: {
                ImageContent imageContent = new ImageContent();
                imageContent.setFrom(jcontent.getString("f"));
                imageContent.setPicture(jcontent.getString("p"));
                imageContent.setCaption(jcontent.getString("c"));
                message.setContent(imageContent);
                AtMessage atMessage = new AtMessage();
                if (jcontent.has("at")){
                    AtMessage.AtTarget atTarget = new AtMessage.AtTarget();
                    atTarget.userId = jcontent.getInt("at");
                    atTarget.userName = jcontent.optString("atn");
                    if (atTarget.userId != 0){
                        atMessage.addTarget(atTarget);
                    }
                }
                if (jcontent.has("ats")){
                    JSONArray jarray = jcontent.getJSONArray("ats");
                    for (int j = 0; j < jarray.length(); j++){
                        AtMessage.AtTarget atTarget = new AtMessage.AtTarget();
                        atTarget.userId = jarray.getJSONObject(j).getInt("at");
                        atTarget.userName = jarray.getJSONObject(j).optString("atn");
                        if (atTarget.userId != 0){
                            atMessage.addTarget(atTarget);
                        }
                    }
                }
                if (!atMessage.getTargets().isEmpty()){
                    message.setContent(atMessage);
                }
            }
            break;
            // p arrives as a string and is parsed to an int. A non-numeric value prints a trace
            // and leaves the emoji id at 0 instead of failing the whole message.
            case 4: {
                EmojiMessage emojiMessage = new EmojiMessage();
                int emoji = 0;
                try {
                    emoji = Integer.parseInt(jcontent.getString("p"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                emojiMessage.setEmojiId(emoji);
                emojiMessage.setFlag(jcontent.optInt("f"));
                message.setContent(emojiMessage);
            }
            break;
            // Type 8 turns c into the title of a tips message with tips type 1.
            case 8: {
                TipsData tipsData = new TipsData();
                tipsData.setTitle(jcontent.getString("c"));
                tipsData.setTipsType(1);
                message.setContent(tipsData);
            }
            break;
            // Type 13 needs gcnt, gid, ggid, sgid, ggn and c. sgid is read as a long through
            // JsonUtils.getLong.
            case 13: {
                GiftMessage3 giftMessage = new GiftMessage3();
                giftMessage.setGiftCount(jcontent.getInt("gcnt"));
                giftMessage.setGroupId(jcontent.getInt("gid"));
                giftMessage.setGlobalGroupId(jcontent.getInt("ggid"));
                giftMessage.setSourceGroupId(JsonUtils.getLong(jcontent,"sgid"));
                giftMessage.setGlobalGroupName(jcontent.getString("ggn"));
                giftMessage.setContent(jcontent.getString("c"));
                message.setContent(giftMessage);
            }
            break;
            // Type 14 derives the card type from get: a value of 1 gives 3, and any other value
            // gives 1. get is required.
            case 14: {
                CardData cardData = new CardData();
                cardData.setGlobalGroupId(jcontent.getInt("ggid"));
                cardData.setGlobalGroupName(jcontent.getString("ggn"));
                cardData.setRoomId(jcontent.getInt("grid"));
                cardData.setRoomName(jcontent.getString("grn"));
                cardData.setCardType(jcontent.getInt("get") == 1 ? 3 : 1);
                message.setContent(cardData);
            }
            break;
            // Type 16 stores tid as the text and c as the extra, and requires all five keys.
            case 16: {
                ShareMomentData shareMomentData = new ShareMomentData();
                shareMomentData.setUid(jcontent.getInt("uid"));
                shareMomentData.setText(jcontent.getString("tid"));
                shareMomentData.setImage(jcontent.getString("i"));
                shareMomentData.setKind(jcontent.getInt("t"));
                shareMomentData.setExtra(jcontent.getString("c"));
                message.setContent(shareMomentData);

            }
            break;
            // Type 22 becomes a tips message, and its message type is rewritten to 8. The inviter
            // name comes from un, or from the group_invite_you string when the sender is the
            // current user. The invitee names are joined with U+3001, and both are fed into the
            // group_invite_text format.
            case 22: {
                TipsData tipsData = new TipsData();
                String inviteInfo = AppUtils.getContext().getString(R.string.group_invite_text);
                String name = unName;
                if (MasterManager.getMasterId() == senderId){
                    name = AppUtils.getContext().getString(R.string.group_invite_you);
                }
                JSONArray jsonArray = jcontent.getJSONArray("list");
                String userName = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    int userId = jsonArray.getJSONObject(i).optInt("uid");
                    String uName = jsonArray.getJSONObject(i).optString("unm");
                    // Entries with uid 0 are skipped, but the separator test uses the array
                    // position, not the count of kept names. Entries 3 (A), 0, 7 (B) give A、B,
                    // while 3 (A), 7 (B), 0 give A、B、 with a trailing separator.
                    if (userId == 0){
                        continue;
                    }
                    if (MasterManager.getMasterId() == userId){
                        uName = AppUtils.getContext().getString(R.string.group_invite_you);
                    }
                    if (i < jsonArray.length() -1 ){
                        uName = uName + "\u3001" ;
                    }
                    userName += uName;
                }
                tipsData.setTitle(String.format(inviteInfo, name, userName));
                tipsData.setTipsType(1);
                message.setContent(tipsData);
                message.setMessageType(8);
            }
            break;
            // Type 25 always builds a share link from the optional t, c and u keys, whereas type 0
            // does so only when u and t are present. setMessageType(25) repeats the type already
            // set from mt.
            case 25:{
                ShareLinkData sharedLink = new ShareLinkData();
                sharedLink.setTitle(jcontent.optString("t"));
                sharedLink.setSummary(jcontent.optString("c"));
                sharedLink.setUrl(jcontent.optString("u"));
                message.setMessageType(25);
                message.setContent(sharedLink);
            }
            break;
            case 27: {
                PictureAttachmentData lottery = new PictureAttachmentData(8);
                lottery.setFrom(jcontent.getString("f"));
                lottery.setPicture(jcontent.getString("p"));
                lottery.setMode(jcontent.optInt("ar"));
                message.setContent(lottery);
            }
            break;
            case 29: {
                // Type 29 passes the optional id, at and ar values straight into the ActMessage
                // constructor.
                ActMessage actMessage = new ActMessage(jcontent.optString("id"),jcontent.optInt("at"), jcontent.optInt("ar"));
                message.setContent(actMessage);
            }
            break;
            default: {
                // unsupported message types are shown as a tips message
                TipsData unknownInfo = new TipsData();
                // Any other mt value gets a tips message with tips type 7 and no title, and its
                // message type is rewritten to 8.
                unknownInfo.setTipsType(7);
                message.setContent(unknownInfo);
                message.setMessageType(8);
            }
            break;
        }

        // When s_msg_bb is present, a bubble content is set after the type content, whatever the
        // type.
        if (jcontent.has("s_msg_bb")) {
            int bubbleId = jcontent.getInt("s_msg_bb");
            BubbleMessageInfo bubbleInfo = new BubbleMessageInfo(bubbleId);
            message.setContent(bubbleInfo);
        }

        // The sender is compared with MasterManager.getMasterId(). Own messages get direction 0
        // and status 2; others get direction 1, and their status is not set here.
        int myId = MasterManager.getMasterId();
        if (senderId == myId) { // my message
            message.setDirection(0);
            message.setStatus(2);
        } else {
            message.setDirection(1);
        }
        return message;
    }

    /**
     * The GroupInfo starts dirty, and the flag is cleared only after every field has been read. A
     * missing key leaves the object partly filled and still dirty, keeping the values read before
     * the failing key. The JSONException is caught here and never reaches the caller.
     */
    private static GroupInfo jsonToGroupInfo(JSONObject jobj){
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setDirty(true);
        try {
            groupInfo.setId(jobj.getInt("_groupID"));
            groupInfo.setMaxMemberCount(jobj.getInt("_maxMemberCnt"));
            long createTime = JsonUtils.getLong(jobj,"_createTime");
            groupInfo.setCreateTime(createTime);
            groupInfo.setCreate(jobj.getInt("_isCreate") == 1);
            groupInfo.setMember(jobj.getInt("_isMember") == 1);
            groupInfo.setDisturbSet(jobj.getInt("_indisturbSet"));
            groupInfo.setAvatarToken(jobj.getInt("_groupAvatar"));
            groupInfo.setCategoryId(jobj.getInt("_groupTag"));
            groupInfo.setName(jobj.getString("_groupName"));
            groupInfo.setArea(jobj.getString("_area"));
            groupInfo.setIntroduce(jobj.getString("_groupIntro"));
            groupInfo.setMaleCount(jobj.getInt("_maleCnt"));
            groupInfo.setFemaleCount(jobj.getInt("_femaleCnt"));
            groupInfo.setNickName(jobj.getString("_memberName"));
            groupInfo.setCurrentMemberCount(jobj.getInt("_curMemberCnt"));
            // _groupInviteConfirm and _groupSendMsgState are optional. Only a value of 1 sets
            // visible or locked; absence means false.
            groupInfo.setVisible(jobj.optInt("_groupInviteConfirm") == 1 ? true : false);
            groupInfo.setLocked(jobj.optInt("_groupSendMsgState") == 1 ? true : false);
            groupInfo.setDirty(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupInfo;
    }

    /**
     * A failure result returns without any callback, so the listener only ever sees successful
     * voice info from this handler.
     */
    public static void onQueryGroupVoiceInfo(int result, String json) {
        if (result != 0){
            return;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            int groupId= jobj.getInt("_groupID");
            int roomId = jobj.getInt("_roomID");
            int isOpen = jobj.getInt("_isOpen");
            if (sGroupListener != null) {
                sGroupListener.onVoiceMemberUpdate(result,groupId,roomId,isOpen);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early on failure the same way; on success _roomID and _count go to onVoiceNotified.
     */
    public static void onQueryGroupVoiceMember(int result, String json) {
        if (result != 0){
            return;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            int roomID= jobj.getInt("_roomID");
            int count = jobj.getInt("_count");
            if (sGroupListener != null){
                sGroupListener.onVoiceNotified(result,roomID,count);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure is reported rather than dropped: onVoiceMembersChanged gets the result, group and
     * room 0, and a null list. Receivers must handle a null list there.
     */
    public static void onSelfJoinGroupVoice(int result, String json) {
        if (result != 0) {
            if (sGroupListener != null) {
                sGroupListener.onVoiceMembersChanged(result, 0, 0, (List<GroupVoiceMember>)null);
            }
            return;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            int groupId = jobj.getInt("_groupID");
            // This payload spells its keys _roomId, _userId and _userSeat, unlike the _roomID read
            // elsewhere. org.json key lookup is case-sensitive.
            int roomId = jobj.getInt("_roomId");
            JSONArray jsonArr = jobj.getJSONArray("_mapSeatMemberInfo");
            // Each seat entry needs _userId and _userSeat. The list is sized to the array length
            // up front.
            List<GroupVoiceMember> members = new ArrayList<>(jsonArr.length());
            for (int i = 0; i < jsonArr.length(); i++) {
                GroupVoiceMember member = new GroupVoiceMember();
                member.setUserId(jsonArr.getJSONObject(i).getInt("_userId"));
                member.setUserSeat(jsonArr.getJSONObject(i).getInt("_userSeat"));
                members.add(member);
            }
            if (sGroupListener != null) {
                sGroupListener.onVoiceMembersChanged(result, groupId, roomId, members);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is parsed regardless of result. _userId and _memberNum go to onVoiceInvite
     * without the result code.
     */
    public static void onMemberJoinGroupVoice(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int userId = jobj.getInt("_userId");
            int memberNum = jobj.getInt("_memberNum");
            if (sGroupListener != null) {
                sGroupListener.onVoiceInvite(userId, memberNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the payload and forwards only the result code.
     */
    public static void onSelfExitGroupVoice(int result, String json) {
        if (sGroupListener != null) {
            sGroupListener.onVoiceDisconnected(result);
        }
    }

    /**
     * Requires _userId and passes it alone to onVoiceMemberAdded.
     */
    public static void onMemberExitGroupVoice(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int userId = jobj.getInt("_userId");
            if (sGroupListener != null) {
                sGroupListener.onVoiceMemberAdded(userId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure the listener still hears about it, with seat 0. On success _userSeat is required.
     */
    public static void onSelfChangeGroupVoiceSeat(int result, String json) {
        if (result != 0) {
            if (sGroupListener != null) {
                sGroupListener.onVoiceSpeaking(result, 0);
            }
            return;
        }
        try {
            JSONObject jobj = new JSONObject(json);
            int seat = jobj.getInt("_userSeat");
            if (sGroupListener != null) {
                sGroupListener.onVoiceSpeaking(result, seat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is not checked. _userId and _userSeat are both required before onVoiceRoomChanged
     * is called.
     */
    public static void onMemberChangeGroupVoiceSeat(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int userId = jobj.getInt("_userId");
            int seat = jobj.getInt("_userSeat");
            if (sGroupListener != null) {
                sGroupListener.onVoiceRoomChanged(userId, seat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGroupVoiceClose(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int reason = jobj.getInt("_reason");
            // getInt throws when _timeOut is missing, so a payload without it produces no callback
            // even though its value is not kept.
            jobj.getInt("_timeOut");
            if (sGroupListener != null) {
                sGroupListener.onVoiceMuted(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each _vectSpeakingUserId entry is an object whose _userId goes into a HashSet, so repeated
     * ids collapse: entries 4, 4 and 9 give the set {4, 9}. A missing array or entry key throws,
     * and nothing is sent.
     */
    public static void onMemberGroupVoiceSpeaking(int result, String json) {
        Set<Integer> userIds = null;
        try {
            JSONObject jobj = new JSONObject(json);
            JSONArray jsonArr = jobj.getJSONArray("_vectSpeakingUserId");
            if (jsonArr != null) {
                userIds = new HashSet<>(jsonArr.length());
                for (int i = 0; i < jsonArr.length(); i++) {
                    userIds.add(jsonArr.getJSONObject(i).getInt("_userId"));
                }
            }
            if (userIds != null && sGroupListener != null) {
                sGroupListener.onVoiceMemberIds(userIds);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires all three keys and forwards them to onSetVoiceMode without the result code.
     */
    public static void onGroupVoiceState(int result, String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            int groupId = jobj.getInt("_groupID");
            int roomId = jobj.getInt("_roomID");
            int isOpen = jobj.getInt("_isOpen");
            if (sGroupListener != null) {
                sGroupListener.onSetVoiceMode(groupId, roomId, isOpen);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Giver, receiver and receive time are read with opt calls and may be absent. _productID,
     * _coin, _point, _charm and _notifyFlag are required. The finished GiftMessage2 goes to
     * onGroupMemberChanged.
     */
    public static void onMemberGroupReceiveGift(int result, String json) {
        try {
            GiftMessage2 giftMessage2 = new GiftMessage2();
            JSONObject jobj = new JSONObject(json);
            giftMessage2.setGiverId(jobj.optInt("_giftGiverID"));
            giftMessage2.setGiverName(jobj.optString("_giftGiverName"));
            giftMessage2.setReceiverId(jobj.optInt("_giftReceiverID"));
            giftMessage2.setReceiverName(jobj.optString("_giftReceiveName"));
            giftMessage2.setReceiveTime(jobj.optInt("_giftReceiveDT"));
            giftMessage2.setProductId(jobj.getInt("_productID"));
            giftMessage2.setCoin(jobj.getInt("_coin"));
            giftMessage2.setPoint(jobj.getInt("_point"));
            giftMessage2.setCharm(jobj.getInt("_charm"));
            giftMessage2.setNotifyFlag(jobj.getInt("_notifyFlag"));
            sGroupListener.onGroupMemberChanged(giftMessage2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetGroupMemberDistribute(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(allJobj.getInt("_groupID"));

            // _type must be present for parsing to continue, although its value is not kept.
            allJobj.getInt("_type");
            String info = allJobj.getString("_info");

            // _info is a JSON string parsed again. Its yp becomes the pending count and op the
            // join count, so the GroupInfo sent carries only the id and these two counts.
            JSONObject jobj = new JSONObject(info);
            int pendingCount = jobj.getInt("yp");
            int joinCount = jobj.getInt("op");
            groupInfo.setPendingCount(pendingCount);
            groupInfo.setJoinCount(joinCount);
            sGroupListener.onGroupInfoFetched(result,groupInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGroupVoiceMemberChg(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            // All three keys use optInt, so absent keys arrive as 0. The catch takes any
            // Exception.
            int userID = allJobj.optInt("_userID");
            int groupID = allJobj.optInt("_groupID");
            int voiceMemberCnt = allJobj.optInt("_voiceMemberCnt");
            sGroupListener.onGroupSmsRemoved(userID,groupID,voiceMemberCnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyGroupInvite(int result, String json) {
        try {
            JSONObject allJobj = new JSONObject(json);
            allJobj.getInt("_groupID");
            allJobj.getString("_groupName");
            allJobj.getInt("_userID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
