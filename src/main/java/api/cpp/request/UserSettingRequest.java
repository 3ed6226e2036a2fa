/*
 * Sends user-setting changes and profile queries. Each static method packs its arguments into a
 * map and passes it, with a command name, to WorkerBooter.request, or passes null or an empty map
 * when there are none. Some methods log through AppLogger before sending, and queryUserHonorInfo
 * nests three values in a JSON string. Nothing is stored between calls.
 */
package api.cpp.request;

import booter.WorkerBooter;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingRequest {
    // start 性别置换接口
    public static void queryChangeGender() {
        WorkerBooter.request("queryChangeGender", null);
    }

    public static void changeGender(int _gender) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_gender", _gender);
        WorkerBooter.request("changeGender", _map);
    }
    // end

    public static void sendSensitiveWordCheck(int taskId, String checkStr) {
        // Building and sending are wrapped in a catch for any Exception, so a failure is only
        // printed and the caller sees no error.
        try {
            Map<String, Object> _map = new HashMap<>();
            _map.put("_taskID", taskId);
            _map.put("_checkStr", checkStr);
            WorkerBooter.request("checkSensitiveWord", _map);
        } catch (Exception _e) {
            _e.printStackTrace();
        }

    }


    /**
     * 发送修改隐私命令
     */
    public static void setPrivacy(short _privacy) {
        // The short is cast to int only for the log text; the map holds it as a boxed Short.
        AppLogger.d("privacy_test setPrivacy privacy=" + (int) _privacy);
        Map<String, Object> _map = new HashMap<>();
        _map.put("_privacy", _privacy);
        WorkerBooter.request("setPrivacy", _map);
    }

    /**
     * 查询隐私命令
     */
    public static void queryPrivacy(int _peerId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_peerID", _peerId);
        WorkerBooter.request("queryPrivacy", _map);
    }

    /**
     * 获取附近的人设置命令
     */
    public static void getApproachSetting() {
        // Passes an empty map where the other getters here pass null.
        WorkerBooter.request("getApproachSetting", new HashMap<String, Object>());
    }

    /**
     * 获取魅力排行榜设置命令
     */
    public static void getGiftWeekRankShow() {
        WorkerBooter.request("getGiftWeekRankShow", new HashMap<String, Object>());
    }

    /**
     * 设置魅力排行榜设置命令
     */
    public static void setGiftWeekRankShow(int _isShow) {
        Map<String, Object> _map = new HashMap<>();
        // _isShow is an int passed through as given; nothing here converts it from a boolean.
        _map.put("_isShow", _isShow);
        WorkerBooter.request("setGiftWeekRankShow", _map);
    }

    /**
     * 查询用户等级勋章信息命令
     */
    public static void queryUserHonorInfo(int _beQueryID, long uw, int ug, int ip) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_beQueryID", _beQueryID);

        // uw, ug and ip are sent inside _honorInfo, as in {"uw":100,"ug":2,"ip":1}. A
        // JSONException is only printed, and the partial object is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("uw", uw);
            object.put("ug", ug);
            object.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_honorInfo", object.toString());

        WorkerBooter.request("queryUserHonorInfo", _map);
    }


    /**
     * 设置新消息提醒
     */
    public static void setMsgSetting(boolean muted) {
        Map<String, Object> _map = new HashMap<>();
        // The value is inverted: muted=true sends 0 and muted=false sends 1.
        _map.put("_remindSetting", muted ? 0 : 1);
        WorkerBooter.request("setMsgSetting", _map);
    }

    /**
     * 获取当前的消息提醒
     */
    public static void getMsgSetting() {
        WorkerBooter.request("getMsgSetting", null);
    }

    /**
     * 修改互动消息通知设置
     *
     * @param _setting 设置值：0 关闭，1 开启
     */
    public static void updInteractNotifySetting(boolean _setting) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_setting", _setting ? 1 : 0);
        WorkerBooter.request("updInteractNotifySetting", _map);
    }

    /**
     * 查询互动消息通知设置
     */
    public static void queryInteractNotifySetting() {
        WorkerBooter.request("queryInteractNotifySetting", null);
    }

    /**
     * 设置登录的IP地址
     */
    public static void setLoginIP(long _clientIP) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_clientIP", _clientIP);
        // The whole map, including the IP as a long, is written to the log before the request is
        // sent.
        AppLogger.i("CommonRequest", "setLoginIP == " + _map.toString());
        WorkerBooter.request("setLoginIP", _map);
    }
}
