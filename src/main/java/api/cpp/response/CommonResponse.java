/*
 * Static entry points that each take a result code and a JSON text from the native layer, decode
 * the fields they need, and hand them on. Power, privacy, reminder and similar settings replies go
 * to the one shared ServerEventListener held in a static field. Social, praise, accompany and
 * honor replies instead update shared managers and caches, such as friend groups, the blacklist,
 * the withu list, the honor cache and the master account, and then post a numbered message through
 * MessageProxy. Where both happen, the cache is written before the message is posted, so code
 * handling the message reads the new data. Parse errors are printed and swallowed, so a bad
 * payload silently drops that reply's callback or message.
 */
package api.cpp.response;

import android.text.TextUtils;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.withu.manager.BlackListManager;
import cn.velmeria.withu.manager.WithuManager;
import cn.velmeria.withu.model.AccompanyInfo;
import cn.velmeria.withu.model.BlackListInfo;
import cn.velmeria.withu.model.WithuCard;
import cn.velmeria.withu.model.WithuInfo;

import common.cache.ServerEventHandler;
import common.cache.ServerEventListener;
import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.debug.model.BaseMessageLayout;
import common.debug.model.FuncCallCount;
import common.model.ButtonDescriptor;
import common.model.KeyValueItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import friend.model.PeerRecord;
import friend.model.PeerRecordWithFlag;
import friend.util.FriendGroup;
import friend.util.FriendListManager;

import profile.data.DefeatInfo;
import profile.data.PraiseInfo;
import profile.data.ProfileCounts;
import profile.label2.ZanStateHelper;

public class CommonResponse {

    // 通用回调类
    private static ServerEventListener sICommonResponse;

    static {
        // Set once when the class loads; nothing in this class assigns the field again.
        sICommonResponse = new ServerEventHandler();
    }

    /**
     * 查询用户全部权限
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onQueryUserAllPower(int result, String json) {
        // _power is required: if it is missing, getInt throws and the listener is not called at
        // all, even for a failing result code.
        try {
            JSONObject jsonObj = new JSONObject(json);
            int power = jsonObj.getInt("_power");
            if (sICommonResponse != null) {
                sICommonResponse.onQueryUserAllPower2(result, power);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 会员权限信息（用户权限查询）
    public static void onQueryUserPurePower(int result, String json) {
        int powerType;
        boolean hasPower;
        // Both fields are required, so a payload lacking either one skips the callback.
        try {
            JSONObject jsonObject = new JSONObject(json);
            powerType = jsonObject.getInt("_powerType"); // 权限类型
            hasPower = jsonObject.getBoolean("_hasPower"); // 是否有权限
            if (sICommonResponse != null) {
                sICommonResponse.onQueryUserPurePower2(result, powerType, hasPower);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //会员权限信息(用户权限查询扩展)
    public static void onQueryUserPowerEx(int result, String json) {
        int power = 0;
        int studentId = 0;
        int costType = 0;
        int costValue = 0;
        boolean hasPower = false;
        try {
            // Fields are read only on success; for any other result the listener is still called,
            // with zero power, false and zero cost.
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(json);
                // _resultInfo holds JSON as text, so it is parsed a second time. power_type and
                // has_power are required; id, cost and costValue default to 0 when absent.
                JSONObject resultInfo = new JSONObject(jsonObject.getString("_resultInfo"));
                power = resultInfo.getInt("power_type"); //权限类型
                // has_power is an int flag, and any non-zero value counts as true, e.g. 2 gives
                // true.
                hasPower = resultInfo.getInt("has_power") != 0; //是否有权限
                studentId = resultInfo.optInt("id");
                costType = resultInfo.optInt("cost");
                costValue = resultInfo.optInt("costValue");
            }

            if (sICommonResponse != null) {
                sICommonResponse.onQueryUserPowerEx2(result, power, hasPower, studentId, costType, costValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 新消息获取
    public static void onGetNewEventMsg(int result, String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            // optJSONArray yields null when _list is missing or not an array, so the listener then
            // gets an empty list instead of no call.
            JSONArray list = jsonObj.optJSONArray("_list");
            List<String> arrayList = new ArrayList<>();
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    String eventMsg = list.getString(i);
                    // Empty strings are dropped, so the list can be shorter than the array.
                    if (!TextUtils.isEmpty(eventMsg)) {
                        arrayList.add(eventMsg);
                    }
                }
            }
            if (sICommonResponse != null) {
                sICommonResponse.onListResult(result, arrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 通用消息提示
    public static void onGeneralMsgNotify(int type, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String message = jsonObject.getString("_msg");
            String title = jsonObject.getString("_boxTitle");

            JSONObject leftObject;
            // A button counts as present only when its key exists and its text is not blank after
            // trim. The text is then parsed as a JSON object, and a malformed one aborts the whole
            // notify.
            if (jsonObject.has("_lBtnInfo") && jsonObject.getString("_lBtnInfo") != null && jsonObject.getString("_lBtnInfo").trim().length() != 0) {
                leftObject = new JSONObject(jsonObject.getString("_lBtnInfo"));
            } else {
                leftObject = null;
            }

            JSONObject center;
            if (jsonObject.has("_cBtnInfo") && jsonObject.getString("_cBtnInfo") != null && jsonObject.getString("_cBtnInfo").trim().length() != 0) {
                center = new JSONObject(jsonObject.getString("_cBtnInfo"));
            } else {
                center = null;
            }

            // 右按钮信息存在时替代中间按钮
            JSONObject right;
            // With no right button, the center button takes the right slot; e.g. if only _cBtnInfo
            // is set, left is null and right is built from the center info.
            if (jsonObject.has("_rBtnInfo") && jsonObject.getString("_rBtnInfo") != null && jsonObject.getString("_rBtnInfo").trim().length() != 0) {
                right = new JSONObject(jsonObject.getString("_rBtnInfo"));
            } else {
                right = center;
            }

            if (sICommonResponse != null) {
                // The third button argument is always null, since jsonToButtonDescriptor returns
                // null for a null object.
                sICommonResponse.onGeneralMsgNotify(title, message, jsonToButtonDescriptor(leftObject), jsonToButtonDescriptor(right), jsonToButtonDescriptor(null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 免费通话次数变更
    public static void onFreeCallNumChg(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // _freeCallNumInfo is nested JSON text parsed separately. Only the two counts reach
            // the listener, not the result code.
            JSONObject freeNumInfo = new JSONObject(jsonObject.getString("_freeCallNumInfo"));
            int freeCallNum = freeNumInfo.getInt("free_num"); //剩余免费次数
            int maxFreeCallNum = freeNumInfo.getInt("max_free_num"); //最大免费次数

            if (sICommonResponse != null) {
                sICommonResponse.onFreeCallCountChanged(freeCallNum, maxFreeCallNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 敏感词检测结果
    public static void onCheckSensitiveWord(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing _taskID gives 0 rather than an error, so only an unparsable payload keeps
            // the listener from hearing the result.
            int taskID = jsonObject.optInt("_taskID");
            if (sICommonResponse != null) {
                sICommonResponse.onCustomLabelChecked(result, taskID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 隐私设置
    public static void onSetPrivacy(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int mPrivacyVale = jsonObject.getInt("_privacy");//隐私设置值
            AppLogger.d("privacy_test onSetPrivacy mPrivacyVale=" + mPrivacyVale);
            if (null != sICommonResponse) {
                sICommonResponse.onSettingSaved(result, mPrivacyVale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 隐私设置查询(json)
    public static void onQueryPrivacy(int result, String json) {
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(json);
            int mPrivacyVale = jsonObject.getInt("_privacy");//隐私设置值
            // _privacy is required, but _peerID is optional and defaults to 0.
            int mPeerID = jsonObject.optInt("_peerID");
            AppLogger.d("privacy_test onQueryPrivacy mPrivacyVale=" + mPrivacyVale);

            if (null != sICommonResponse) {
                sICommonResponse.onSettingUpdated(result, mPrivacyVale, mPeerID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one button object into a ButtonDescriptor. It returns null for a null input or when
     * any of the four fields is missing or mistyped. Both flags are true only for the value 1, so
     * 2 reads as false. Returning null instead of throwing keeps one bad button from cancelling
     * the whole notify.
     */
    private static ButtonDescriptor jsonToButtonDescriptor(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            return new ButtonDescriptor(
                    jsonObject.getString("btn_text"),
                    jsonObject.getInt("action_type"),
                    jsonObject.getInt("is_visible") == 1,
                    jsonObject.getInt("is_click") == 1
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 发包速率过高上报
    public static void onSendPackOverspeed(int result, String json) {
        try {
            JSONObject jsonObj = new JSONObject(json);
            List<FuncCallCount> list = new ArrayList<FuncCallCount>();
            JSONArray listArray = jsonObj.getJSONArray("_list");
            // Each entry needs _func and _size; a single bad entry abandons the whole report.
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jsonObject = listArray.getJSONObject(i);
                FuncCallCount funcCallCount = new FuncCallCount();
                funcCallCount.funcName = jsonObject.getString("_func");
                funcCallCount.size = jsonObject.getInt("_size");
                list.add(funcCallCount);
            }
            int totalSize = jsonObj.getInt("_totalSize");

            // The listener gets the total and the per-function list, but not the result code.
            sICommonResponse.onSendPackOverspeed(totalSize, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 清除足迹
    public static void onClearTrack(int result, String json) {
        AppLogger.d("onClearTrack invoke");
        try {
            JSONObject jsonObject = new JSONObject(json);
            int peerId = jsonObject.optInt("_peerID");
            int costType = jsonObject.optInt("_costType");
            int costValue = jsonObject.optInt("_costValue");

            // The listener gets the result code and _peerID, which is 0 when absent.
            sICommonResponse.onPluginStatus(result, peerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置消息提醒
    public static void onSetMsgSetting(int result, String json) {
        try {
            AppLogger.d("onSetMsgSetting  ==   reslut=" + result + "== json = " + json);
            JSONObject jsonObject = new JSONObject(json);
            // _remindSetting defaults to 0 when absent.
            int msgSetting = jsonObject.optInt("_remindSetting");
            sICommonResponse.onRecordStatus(result, msgSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取消息提醒设置
    public static void onGetMsgSetting(int result, String json) {
        try {
            AppLogger.d("onSetMsgSetting  ==   reslut=" + result + "== json = " + json);
            JSONObject jsonObject = new JSONObject(json);
            int msgSetting = jsonObject.optInt("_remindSetting");
            // Reads the same _remindSetting as onSetMsgSetting but reports it through
            // onNotifyFlagChanged rather than onRecordStatus.
            sICommonResponse.onNotifyFlagChanged(result, msgSetting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 互动提醒设置拉取
    public static void onQueryInteractNotifySetting(int result, String json) {
        try {
            AppLogger.d("onQueryInteractNotifySetting  ==   reslut=" + result + "== json = " + json);
            JSONObject jsonObject = new JSONObject(json);
            int setting = jsonObject.optInt("_setting");
            // _setting defaults to 0 when absent.
            sICommonResponse.onInteractNotifyChanged(result, setting);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 互动提醒设置更新
    public static void onUpdInteractNotifySetting(int result, String json) {
        // Only logs the reply; no listener or cache is told about the update.
        AppLogger.d("onUpdInteractNotifySetting  ==   reslut=" + result + "== json = " + json);
    }

    // 获取客户端IP
    public static void onSetLoginIP(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // _clientIP is required and reaches the listener as plain text along with the result
            // code.
            String clientIP = jsonObject.getString("_clientIP");

            if (sICommonResponse != null) {
                sICommonResponse.onTextResult(result, clientIP);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取用户最新的标签id和对应token
    public static void onNotifyNewLabelToken(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray listArray = jsonObject.getJSONArray("_list");
            List<KeyValueItem> items = new ArrayList<KeyValueItem>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jsonObj = listArray.getJSONObject(i);
                int id = jsonObj.optInt("_id");
                int token = jsonObj.optInt("_token");

                // Each entry becomes one KeyValueItem of id and token, both 0 when absent, kept in
                // array order.
                KeyValueItem keyValueItem = new KeyValueItem(id, token);
                items.add(keyValueItem);
            }
            sICommonResponse.onUserItemsLoaded(result, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 查询修改性别
    public static void onQueryChangeGender(int result, String json) {
        // The payload is ignored; only the result code is passed on.
        if (sICommonResponse != null) {
            sICommonResponse.onNotifyCode(result);
        }
    }

    // 修改性别
    public static void onChangeGender(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // _gender defaults to 0 when missing.
            int gender = jsonObject.optInt("_gender");
            if (sICommonResponse != null) {
                sICommonResponse.onStatusChanged(result, gender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 后台通知粉丝更新
    public static void onNotifyFollowerUpd(int result, String json) {
        if (sICommonResponse != null) {
            // Neither the result nor the payload is read; the event alone triggers
            // onLoginComplete.
            sICommonResponse.onLoginComplete();
        }
    }

    // 设置Approach配置
    public static void onSetApproachSetting(int result, String json) {
        try {
            // Parsing sits inside the null check, so with no listener the payload is not even
            // parsed.
            if (sICommonResponse != null) {
                JSONObject jsonObject = new JSONObject(json);
                int setting = jsonObject.optInt("_setting");
                sICommonResponse.onSoundSwitchChanged(result, setting);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取Approach配置
    public static void onGetApproachSetting(int result, String json) {
        try {
            if (sICommonResponse != null) {
                JSONObject jsonObject = new JSONObject(json);
                int setting = jsonObject.optInt("_setting");
                // Reads the same _setting field as onSetApproachSetting but reports it through
                // onVibrateSwitchChanged.
                sICommonResponse.onVibrateSwitchChanged(result, setting);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取礼物周贡献是否展示
    public static void onGetGiftWeekRankShow(int result, String json) {
        try {
            if (sICommonResponse != null) {
                JSONObject jsonObject = new JSONObject(json);
                int isShow = jsonObject.optInt("_isShow");
                // Get and set replies both go through onBooleanSettingChanged with the same
                // arguments, so the receiver cannot tell them apart.
                sICommonResponse.onBooleanSettingChanged(result, isShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置礼物周贡献是否展示
    public static void onSetGiftWeekRankShow(int result, String json) {
        try {
            if (sICommonResponse != null) {
                JSONObject jsonObject = new JSONObject(json);
                int isShow = jsonObject.optInt("_isShow");
                sICommonResponse.onBooleanSettingChanged(result, isShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 今日点赞列表: _praiseList the praises given, _bePraisedList those received
    public static void onQueryCardPraiseList(int result, String json) {
        try {
            // Both lists are replaced only on success, but the message carrying the result code is
            // posted for every result.
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(json);
                ZanStateHelper.setPraiseLists(jsonToPraiseList(jsonObject.optJSONArray("_praiseList")),
                        jsonToPraiseList(jsonObject.optJSONArray("_bePraisedList")));
            }
            MessageProxy.sendMessage(40030056, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array yields an empty list. An element that is not an object throws, and the caller
     * then drops the whole reply, message included.
     */
    private static List<PraiseInfo> jsonToPraiseList(JSONArray array) throws JSONException {
        List<PraiseInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(PraiseInfo.fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    // 陪伴详情: the accompany card between the master and _peerID, for the accompany screen
    public static void onGetAccompanyInfo(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Every field is optional and becomes 0 when absent, and the card is built and posted
            // whatever the result code.
            WithuCard card = new WithuCard(jsonObject.optInt("_peerID"));
            card.setMeetDT(jsonObject.optInt("_meetDT"));
            card.setMeetAddr(jsonObject.optInt("_meetAddr"));
            card.setAccompanyDur(jsonObject.optInt("_accompanyDur"));
            card.setCallDur(jsonObject.optInt("_callDur"));
            card.setRoomTimes(jsonObject.optInt("_roomTimes"));
            card.setSmsTimes(jsonObject.optInt("_smsTimes"));
            card.setBeFocusedTimes(jsonObject.optInt("_beFocusedTimes"));
            card.setCurDT(jsonObject.optInt("_curDT"));
            card.setDefeatNum(jsonObject.optInt("_defeatNum"));
            card.setLastInteractDT(jsonObject.optInt("_lastInteractDT"));
            card.setFrequencyValue(jsonObject.optInt("_frequencyValue"));
            MessageProxy.sendMessage(40030019, result, card);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 陪伴值: how many others the master has beaten for the queried user
    public static void onQueryAccompanyApproachID(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // _queryID and _count both default to 0 when absent.
            DefeatInfo defeatInfo = new DefeatInfo(jsonObject.optInt("_queryID"), jsonObject.optInt("_count"));
            MessageProxy.sendMessage(40030042, result, defeatInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 关注列表: one page, "_list" of PeerRecord entries, "_lastUserID" the next page's cursor
    public static void onGetFocusList(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only a successful page touches the normal group, whose group id field is reused to
            // hold the cursor for the next page.
            if (result == 0) {
                FriendGroup group = FriendListManager.getNormalGroup();
                // addAll appends rather than replaces, so each page adds to what earlier pages
                // left in the group.
                group.getMembers().addAll(jsonToPeerRecords(jsonObject.optJSONArray("_list")));
                group.setGroupId(jsonObject.optInt("_lastUserID"));
            }
            // The message carries the result code and _isFinish, which is 0 when absent.
            MessageProxy.sendMessage(40030036, result, jsonObject.optInt("_isFinish"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 粉丝列表: the master's page fills the fans group; arg1 is the queried user's fans count
    public static void onGetFollowerList(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Pages for other users are not cached; only the master's own list fills the master
            // group.
            if (result == 0 && MasterManager.isMaster(jsonObject.optInt("_peerID"))) {
                FriendGroup group = FriendListManager.getMasterGroup();
                group.getMembers().addAll(jsonToPeerRecords(jsonObject.optJSONArray("_list")));
                group.setGroupId(jsonObject.optInt("_lastUserID"));
            }
            // Unlike onGetFocusList, the result code is not in the message: it carries the total
            // count and _isFinish instead.
            MessageProxy.sendMessage(40030038, jsonObject.optInt("_totalCount"), jsonObject.optInt("_isFinish"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 关注/取消关注: arg1 the peer, arg2 1 while the master follows him
    public static void onOperationFocus(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int peerId = jsonObject.optInt("_peerID");
            int opType = jsonObject.optInt("_opType");
            // On success, opType 1 puts a new record at the front of the normal group, stamped
            // with the current time in seconds. Any other opType removes the peer instead.
            if (result == 0 && opType == 1) {
                FriendListManager.getNormalGroup().getMembers().add(0, new PeerRecord(peerId, false, System.currentTimeMillis() / 1000));
            } else if (result == 0) {
                FriendListManager.removeFromNormalGroup(peerId);
            }
            // On failure arg2 flips back to the state before the request: a failed follow (opType
            // 1) reports 0, and a failed unfollow (0) reports 1.
            MessageProxy.sendMessage(40030035, peerId, result == 0 ? opType : 1 - opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 关注提醒: arg1 the peer, arg2 1 while his remind is on
    public static void onOperationFocusRemind(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int opType = jsonObject.optInt("_opType");
            // Follows the same flip rule as onOperationFocus, so a failed request reports 1 -
            // opType.
            MessageProxy.sendMessage(40030037, jsonObject.optInt("_peerID"), result == 0 ? opType : 1 - opType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 关注状态: the peer's focus record (read as PeerRecord.fromJson does), flagged while the master follows him
    public static void onQueryFocusInfo(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // On failure the message carries null. On success both flags are true only for the
            // value 1, and _insertDT is read as a long.
            MessageProxy.sendMessage(40030034, result, result == 0 ? new PeerRecordWithFlag(jsonObject.optInt("_peerID"),
                    jsonObject.optInt("_isRemind") == 1, jsonObject.optLong("_insertDT"), jsonObject.optInt("_isFocus") == 1) : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 账号信息: the bound phone that the account screens show, posted as 40030016 which they wait for
    public static void onQueryAccountInfo(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The bind phone is stored only on success and only when a master exists; optString
            // gives an empty string when the field is absent.
            if (result == 0 && MasterManager.getMaster() != null) {
                MasterManager.getMaster().setBindPhone(jsonObject.optString("_bindPhone"));
            }
            MessageProxy.sendMessage(40030016, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 聊天设置: the queried user's call switch ("open" in _chatSetting, as chatSetting sends it) goes on
    // his card; 40030004 tells the screens waiting for it (arg2 the user)
    public static void onQueryUserChatSetting(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int userId = jsonObject.optInt("_queryUserID");
            if (result == 0) {
                // _chatSetting is JSON text parsed a second time. The "{}" default makes a missing
                // field read as open 0 instead of throwing.
                UserCardLoader.getUserCard(userId, null).setChatOpenState(
                        new JSONObject(jsonObject.optString("_chatSetting", "{}")).optInt("open"));
            }
            MessageProxy.sendMessage(40030004, result, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 名片点赞数: UserCardFragment reads the peer from the fans slot, the count from the visits
    // slot and 1 in the gift slot while the master may still praise the peer today
    public static void onQueryCardPraiseCnt(int result, String json) {
        try {
            MessageProxy.sendMessage(40030055, result, jsonToPraiseCounts(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 名片点赞
    public static void onCardPraise(int result, String json) {
        try {
            // Decodes exactly as onQueryCardPraiseCnt does, but posts under a different message
            // id.
            MessageProxy.sendMessage(40030057, result, jsonToPraiseCounts(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static ProfileCounts jsonToPraiseCounts(JSONObject jsonObject) {
        ProfileCounts counts = new ProfileCounts();
        counts.setFanCount(jsonObject.optInt("_peerID"));
        counts.setVisitCount(jsonObject.optInt("_praiseCnt"));
        // The flag is inverted: _isPraised 0 or absent gives 1, and any other value gives 0, e.g.
        // 1 gives 0.
        counts.setGiftCount(jsonObject.optInt("_isPraised") == 0 ? 1 : 0);
        return counts;
    }

    /**
     * Builds PeerRecords in array order through PeerRecord.fromJson; a null array gives an empty
     * list.
     */
    private static List<PeerRecord> jsonToPeerRecords(JSONArray array) throws JSONException {
        List<PeerRecord> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(PeerRecord.fromJson(array.getJSONObject(i)));
        }
        return list;
    }

    // 陪伴列表: "_list" of {_peerID, _frequencyValue}, as the accompany card reads them
    public static void onGetAccompanyFrequencyList(int result, String json) {
        try {
            if (result == 0) {
                // The withu list is set only on success; a missing _list reaches it as an empty
                // list rather than null.
                WithuManager.setWithuForwardList(jsonToWithuList(new JSONObject(json).optJSONArray("_list")));
            }
            MessageProxy.sendMessage(40030018, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 陪伴值: arg1 the queried user
    public static void onGetAccompanyFrequency(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The message arguments are the peer first, then the result code, then the frequency
            // wrapped in AccompanyInfo.
            MessageProxy.sendMessage(40030017, jsonObject.optInt("_peerID"), result,
                    new AccompanyInfo(jsonObject.optInt("_frequencyValue")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 陪伴黑名单设置 (_flag 1 adds, 0 removes): arg2 the user
    public static void onSetAccompanyBlackList(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The message carries the result code and _peerID, which is 0 when absent.
            MessageProxy.sendMessage(40030029, result, jsonObject.optInt("_peerID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 陪伴黑名单: one page, "_lastUserID" the next page's cursor (0 ends)
    public static void onGetAccompanyBlackList(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (result == 0) {
                // BlackListManager gets only this page's entries, while the cursor is posted for
                // any result code.
                BlackListManager.setWithuBlackList(jsonToWithuList(jsonObject.optJSONArray("_list")));
            }
            MessageProxy.sendMessage(40030031, result, new BlackListInfo(jsonObject.optInt("_lastUserID")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each {_peerID, _frequencyValue} object to a WithuInfo, with missing values as 0; a null
     * array gives an empty list.
     */
    private static List<WithuInfo> jsonToWithuList(JSONArray array) throws JSONException {
        List<WithuInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new WithuInfo(item.optInt("_peerID"), item.optInt("_frequencyValue")));
        }
        return list;
    }

    // 荣誉信息: ends the "<uid>_queryRoomGrade" query that UserHonorCache waits on
    public static void onQueryUserHonorInfo(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int userId = jsonObject.optInt("_beQueryID");
            // The honor is cached only on success; every field but the user id defaults to 0.
            if (result == 0) {
                UserHonor honor = new UserHonor();
                honor.setUserId(userId);
                honor.setGender(jsonObject.optInt("_gender"));
                honor.setWealth(jsonObject.optInt("_wealth"));
                honor.setOnlineMinutes(jsonObject.optInt("_onlineDur"));
                honor.setCharm(jsonObject.optInt("_charm"));
                UserHonorCache.updateHonor(honor);
            }
            // The transaction key is built from the user id, e.g. "1001_queryRoomGrade" for user
            // 1001. It is ended with the cached honor on success and with null on failure.
            TransactionManager.endTransaction(userId + "_queryRoomGrade", result == 0 ? UserHonorCache.getHonor(userId) : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 闹钟与音频配置: the worker's answer to queryInitData, shown by the debug screen
    public static void onQueryInitData(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            BaseMessageLayout info = new BaseMessageLayout();
            info.configAlarmType = jsonObject.optInt("_configAlarmType");
            info.alarmType = jsonObject.optInt("_alarmType");
            info.alarmInterval = jsonObject.optInt("_alarmInterval");
            info.heartbeatInterval = jsonObject.optInt("_heartbeatInterval");
            // _alarmTypeTest is a JSON boolean stored as an int flag: true gives 1, false or
            // absent gives 0.
            info.alarmTypeTest = jsonObject.optBoolean("_alarmTypeTest") ? 1 : 0;
            info.recordSourceType = jsonObject.optInt("_recordSourceType");
            info.streamType = jsonObject.optInt("_streamType");
            // The result code is not read; only the config object is posted.
            MessageProxy.sendMessage(40000022, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
