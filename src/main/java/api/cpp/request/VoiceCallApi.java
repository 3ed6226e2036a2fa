/*
 * Static wrappers for call audio and call setup that send named commands with small parameter maps
 * to the native worker through WorkerBooter.request. getNetState is the only one that reads the
 * reply, turning it into an int with a fallback. stopLoop passes null instead of a map.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;

/**
 * @see 通话相关功能
 */
public class VoiceCallApi {

    /**
     * 暂停/解除暂停麦克风
     *
     * @param isPause true:暂停，false：暂停后解除暂停
     */
    public static void pauseMic(boolean isPause) {
        Map<String, Object> params = new HashMap<>();
        params.put("isPause", isPause);

        WorkerBooter.request("pauseMic", params);
    }

    /**
     * 打开/关闭扬声器
     *
     * @param isOn True:打开，False:关闭
     */
    public static void speakerOn(boolean isOn) {
        Map<String, Object> params = new HashMap<>();
        params.put("isOn", isOn);

        WorkerBooter.request("speakerOn", params);
    }

    /**
     * 暂停/解除暂停音频输出
     *
     * @param isPause 暂停状态
     */
    public static void pausePlay(int isPause) {
        Map<String, Object> params = new HashMap<>();
        // Unlike pauseMic, the pause state here is an int, not a Boolean.
        params.put("isPause", isPause);

        WorkerBooter.request("pausePlay", params);
    }

    /**
     * 获取当前网络状态
     *
     * @return 当前网络状态，解析失败时返回3
     */
    public static int getNetState() {
        Map<String, Object> params = new HashMap<>();
        // 3 is returned when the reply is not an integer: "abc" or a null reply gives 3, while "1"
        // gives 1.
        int receptionQuality = 3;

        try {
            receptionQuality = Integer.valueOf(WorkerBooter.request("getNetState", params));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return receptionQuality;
    }

    /**
     * 查询与对方的接受状态
     *
     * @param userId       用户id
     * @param calleeUserId 对方用户id
     */
    public static void queryCallChatSetting(int userId, int calleeUserId) {
        Map<String, Object> params = new HashMap<>();
        // The caller's id goes under _userID and the other party's under _calleeID.
        params.put("_userID", userId);
        params.put("_calleeID", calleeUserId);

        WorkerBooter.request("queryCallChatSetting", params);
    }

    /**
     * 设置当前通话触发来源
     *
     * @param module 触发模块
     */
    public static void setCallInfo(int module) {
        Map<String, Object> params = new HashMap<>();
        params.put("_callModule", module);

        WorkerBooter.request("setCallInfo", params);
    }

    /**
     * 开始耳返
     */
    public static void startLoop(int recordSourceType, int streamType, String path) {
        Map<String, Object> params = new HashMap<>();
        params.put("_recordSourceType", recordSourceType);
        params.put("_streamType", streamType);
        // The path argument is sent under _samplingRates.
        params.put("_samplingRates", path);

        WorkerBooter.request("startLoop", params);
    }

    /**
     * 停止耳返
     */
    public static void stopLoop() {
        WorkerBooter.request("stopLoop", null);
    }
}
