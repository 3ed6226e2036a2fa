/*
 * Sends reports to the blog client endpoint: feedback, user, room and message reports, crash and
 * event logs, alarm settings, log files, offline events and engine records. Every method builds a
 * JSONObject, URL-encodes it, and appends it to ServerEnvironment.getBlogClientUrl(). sendFeedback
 * and uploadRecords are asynchronous and pass Dispatcher.getMainHandler() to their JsonCallback.
 * The other methods block on Http.getJson, getString or postFile and return a result directly.
 * Wherever a result is returned, success means the response code is 0, and any exception is
 * printed and turned into false or -1.
 */
package api.net;

import android.os.Build;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import message.content.TextData;
import message.content.ChatMessage;
import message.content.ImageContent;
import message.content.AttachmentData;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.channel.ChannelInfo;
import common.model.CrashLog;
import common.audio.mode.AudioModeLoader;
import booter.AlarmScheduler;
import booter.network.NetworkInfo;

/**
 * 上传相关接口
 */

public class ReportApi {

    private static final String TAG = "h";

    /**
     * 用户发送意见反馈
     *
     * @param content  意见反馈内容
     * @param callback 回调
     */
    public static void sendFeedback(final String content, final CompletionListener<Boolean> callback) {

        AppLogger.d(TAG, "意见反馈内容::" + content);

        String url = null;
        // The result starts with success and data both false. Data becomes true only when the
        // server code is 0, while success means a response with a readable code came back.
        final ApiResult<Boolean> result = new ApiResult<>(false);
        result.setData(false);

        try {
            JSONObject object = new JSONObject();
            object.put("op_type", 5004);
            object.put("user_id", MasterManager.getMasterId());
            object.put("session_id", MasterManager.getSessionId());
            object.put("authen_key", MasterManager.getMaster().getAuthKey());
            object.put("c_type", 1);
            // ver carries the OS release here, and client_version carries the installed app
            // version.
            object.put("ver", Build.VERSION.RELEASE);
            object.put("task_id", 1);
            object.put("lang", 1);
            object.put("fb_src", 1);
            object.put("user_name", MasterManager.getMasterName());
            object.put("phone_os", 1); // 1为Android
            object.put("phone_type", Build.MODEL);
            object.put("phone_os_version", Build.VERSION.RELEASE);
            object.put("client_version", VersionManager.getInstalledVersion());
            object.put("rom_version", Build.DISPLAY);
            object.put("fb_content", content);
            url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(object.toString(), "utf-8");
        } catch (Exception e) {
            // If building the request fails, the listener is completed once and no request is
            // sent.
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        if (url == null && callback != null) {
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // getInt throws when code is missing, and it throws before setData runs. The
                    // catch therefore delivers data false and success false.
                    result.setData(response.getInt("code") == 0);
                    HttpCounter.increase(5004, response);
                    result.setSuccess(true);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Reports a user synchronously and returns the server code, or -1 when reportType is null or
     * anything throws. The parameters map to fields as shown: masterId goes to user_id, taskName
     * to user_name, userId to report_id and userName to report_name.
     */
    public static int reportTask(int taskId, int masterId, String taskName, int userId, String userName, int... reportType) {

        int result = -1;

        if (reportType == null) {
            return result;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 1027);
            obj.put("c_type", 1);
            obj.put("ver", VersionManager.getInstalledVersion()); // 客户端版本号
            obj.put("task_id", taskId);
            // 被举报用户相关
            obj.put("user_id", masterId);
            obj.put("user_name", taskName);
            // 举报用户相关
            obj.put("report_id", userId);
            obj.put("report_name", userName);
            // 举报内容
            String sReportType = null;
            // The reasons are joined with hyphens, so 2, 5, 7 becomes "2-5-7". With no varargs the
            // value stays null, and org.json's put then leaves report_type out.
            for (int type : reportType) {
                if (sReportType == null) {
                    sReportType = String.valueOf(type);
                } else {
                    sReportType = sReportType + "-" + type;
                }
            }
            obj.put("report_type", sReportType);

            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            JSONObject object = Http.getJson(url);
            HttpCounter.increase(1027, object);
            result = object.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a lock or unlock report for a room synchronously and returns true only when the code
     * is 0. Fields map as written: roomId to user_id, roomName to user_name, masterUserId to
     * room_id and masterUserName to room_name. A null reportType makes the loop throw, and the
     * catch turns that into false.
     */
    public static boolean reportRoomLock(final int roomId, final String roomName,
                                         int masterId, String masterName,
                                         long masterUserId, String masterUserName, int lockType,
                                         int... reportType) {
        boolean ret = false;
        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 1049);
            obj.put("c_type", 1);
            obj.put("ver", VersionManager.getInstalledVersion()); // 客户端版本号
            obj.put("task_id", 1);
            obj.put("user_id", roomId);
            obj.put("user_name", roomName);
            obj.put("master_id", masterId);
            obj.put("master_name", masterName);
            obj.put("room_id", masterUserId);
            obj.put("room_name", masterUserName);
            // 锁定/解锁相关
            obj.put("is_lock", lockType);
            String type = null;
            for (int value : reportType) {
                if (type == null) {
                    type = String.valueOf(value);
                } else {
                    type = type + "-" + value;
                }
            }
            obj.put("report_type", type); // 举报原因

            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            JSONObject response = Http.getJson(url);
            HttpCounter.increase(1049, response);
            ret = response.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 向后台发送异常报告
     *
     * @param crashLog 异常报告
     */
    public static boolean sendCrashReport(CrashLog crashLog) {

        // A null log is rejected before any request is made.
        if (crashLog == null) {
            return false;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 5006);
            obj.put("user_id", crashLog.getUserId());
            obj.put("c_type", 1);
            obj.put("ver", Build.VERSION.RELEASE); // 手机操作系统版本
            // The crash log's report id fills both task_id and report_id.
            obj.put("task_id", crashLog.getReportId());
            obj.put("lang", 1);
            obj.put("user_account", crashLog.getUserAccount());
            obj.put("server_ip", crashLog.getServerIp());
            obj.put("report_id", crashLog.getReportId());
            obj.put("app_version_code", crashLog.getAppVersionCode());
            obj.put("operate_type", 1); // 手机操作系统
            obj.put("operate_version", crashLog.getOperateVersion());
            obj.put("phone_product", crashLog.getPhoneProduct());
            obj.put("phone_model", crashLog.getPhoneModel());
            obj.put("report_date", crashLog.getReportDate());
            obj.put("stack_trace", crashLog.getStackTrace());
            obj.put("setup_path", crashLog.getSetupPath());
            obj.put("package_name", crashLog.getPackageName());
            obj.put("total_mem_size", crashLog.getTotalMemSize());
            obj.put("available_mem_size", crashLog.getAvailableMemSize());
            obj.put("app_start_date", crashLog.getAppStartDate());
            obj.put("event_log", crashLog.getEventLog());

            String url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            AppLogger.d("sendCrashReport, json = " + obj.toString());
            JSONObject object = Http.getJson(url);
            AppLogger.d("sendCrashReport, json = " + object.toString());
            HttpCounter.increase(5006, object);
            // The return sits inside the try, so a failed request or a missing code falls through
            // to false.
            return object.getInt("code") == 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 向后台发送事件日志
     */
    public static boolean reportEventLog(final int userId, final String eventLog) {

        // Sends an event log for the given user synchronously. app_version_code receives the
        // version name from PackageHelper, and task_id is fixed at 2.
        boolean ret = false;

        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 5012);
            obj.put("user_id", userId);
            obj.put("c_type", 1);
            obj.put("ver", Build.VERSION.RELEASE); // 手机操作系统版本
            obj.put("task_id", 2);
            obj.put("lang", 1);
            obj.put("phone_model", Build.MODEL);
            obj.put("operate_version", Build.VERSION.RELEASE);
            obj.put("app_version_code", PackageHelper.getVersionName(AppUtils.getContext()));
            obj.put("event_log", eventLog);

            String url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            JSONObject object = Http.getJson(url);
            HttpCounter.increase(5012, object);
            ret = object.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 发送不良消息类型
     *
     * @param message 不良消息
     */
    public static boolean reportMessage(ChatMessage message, int... reportType) {

        // Reports a chat message synchronously, using the current master as the reporter. It
        // returns true only when the code is 0.
        boolean ret = false;

        try {
            JSONObject obj = new JSONObject();
            // 通用部分,可直接传默认值
            obj.put("op_type", 1075);
            obj.put("c_type", 1);
            obj.put("session_id", MasterManager.getSessionId());
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("task_id", 1);
            obj.put("report_id", MasterManager.getMasterId()); // 上报人 id

            // 被举报人信息
            obj.put("msg_id", message.getMessageId());
            obj.put("sender_id", message.getSenderId());
            obj.put("sender_name", message.getSenderName());
            if (message.hasContent(TextData.class)) {
                // 文字消息
                obj.put("msg_content", message.getContent(TextData.class).getText());
            }
            // Image content is checked after text, so a message holding both sends the image
            // upload path, because put replaces the earlier msg_content.
            if (message.hasContent(ImageContent.class)) {
                // 图片消息则取上传路径
                obj.put("msg_content", message.getContent(ImageContent.class).getUploadPath());
            }
            if (message.hasContent(AttachmentData.class)) {
                // 文件类型消息
                AttachmentData data = message.getContent(AttachmentData.class);
                // File name and size are joined with '#', so report.pdf of 2048 bytes becomes
                // report.pdf#2048.
                String attachName = String.format("%s#%s", data.getFileName(), data.getFileSize());
                obj.put("attach_name", attachName); // 文件名称#文件大小
                obj.put("attach_type", data.getType()); // 上传文件类型
                obj.put("report_desc", data.getType()); // 举报描述
            } else {
                // Messages without an attachment always send report_desc 0. Attachments send their
                // type in both attach_type and report_desc.
                obj.put("report_desc", 0);
            }
            obj.put("report_name", UserCardLoader.getUserName(MasterManager.getMasterId())); // 举报人昵称
            // 举报内容
            String sReportType = null;
            for (int type : reportType) {
                if (sReportType == null) {
                    sReportType = String.valueOf(type);
                } else {
                    sReportType = sReportType + "-" + type;
                }
            }
            obj.put("report_type", sReportType); // 举报原因

            // 发起 Http 请求
            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            JSONObject object = Http.getJson(url);
            HttpCounter.increase(1075, object);
            ret = object.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reports the alarm and audio setup synchronously and returns true only when the code is 0.
     */
    public static boolean reportAlarmConfig(boolean testAlarm, int testAlarmType) {
        boolean ret = false;
        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 5009);
            obj.put("c_type", 1);
            obj.put("session_id", MasterManager.getSessionId());
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("task_id", 1);
            obj.put("product_model", Build.MODEL);
            // Dots become hyphens, so release 12.1 is sent as 12-1.
            obj.put("system_version", Build.VERSION.RELEASE.replace(".", "-"));
            obj.put("channel", ChannelInfo.getChannel());
            obj.put("alarm_type", AlarmScheduler.getConfiguredAlarmType());
            obj.put("alarm_interval", AlarmScheduler.getAlarmInterval2());

            // testAlarm decides which field receives the elapsed seconds: test_result, together
            // with the test type, or heartbeat_interval.
            if (testAlarm) {
                obj.put("test_alarm_type", testAlarmType);
                obj.put("test_result", AlarmScheduler.getElapsedSeconds());
            } else {
                obj.put("heartbeat_interval", AlarmScheduler.getElapsedSeconds());
            }

            obj.put("record_src_type", AudioModeLoader.getAdapter().getAudioConfig().getRecordSourceType());
            obj.put("stream_type", AudioModeLoader.getAdapter().getAudioConfig().getStreamType());

            String url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            JSONObject object = Http.getJson(url);
            HttpCounter.increase(5009, object);
            ret = object.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 上传日志文件
     *
     * @param userId  用户id
     * @param logFile 日志文件
     * @return 是否上传成功
     */

    public static boolean uploadLogFile(final int userId, String logFile) {

        // Posts the log file with the request fields in the URL and reads the response body as a
        // string. A missing file, a failed post or a body without a numeric code all return false.
        int opCode;

        try {
            JSONObject paramObject = new JSONObject();
            paramObject.put("op_type", 5014);
            paramObject.put("user_id", userId);
            paramObject.put("c_type", 1);
            paramObject.put("ver", Build.VERSION.RELEASE);
            String url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(paramObject.toString(), "UTF-8");
            String responseBody = Http.postFile(url, "", new File(logFile)).string();
            HttpCounter.increase(5014, responseBody);
            opCode = new JSONObject(responseBody).getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return opCode == 0;
    }

    /**
     * 上报房间离线日志
     */
    public static void reportRoomOffline(int roomId, int reportType) {
        // Reports why the user left a room. The server reply is only logged, and any exception is
        // swallowed.
        try {
            final JSONObject obj = new JSONObject();
            obj.put("op_type", 1140);
            obj.put("c_type", 1);
            obj.put("session_id", MasterManager.getSessionId());
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("task_id", 0);
            obj.put("exit_reason", reportType); // 上传类型
            obj.put("room_id", roomId);
            obj.put("phone_version", Build.MODEL); // 手机型号
            obj.put("system_version", Build.VERSION.RELEASE);
            // Network info is refreshed just before it is read. net_type is sent as 1 when
            // getNetType() returns 2, and as 2 for any other value.
            NetworkInfo.refresh();
            obj.put("net_type", NetworkInfo.getNetType() == 2 ? 1 : 2); // 网络类型
            String url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            String result = Http.getString(url);
            AppLogger.d("UPLOAD ROOM OFFLINE LOG RESULT: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadRecords(List<JSONObject> engineInfo, final CompletionListener<Integer> callback) {

        // Success starts false and the extra starts at Integer.MAX_VALUE. The extra is replaced
        // only when a response code is actually read. engineInfo is iterated outside the try, so
        // it must not be null.
        final ApiResult<Integer> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);


        String url = ServerEnvironment.getBlogClientUrl();

        JSONArray engineInfoArr = new JSONArray();
        for (JSONObject json : engineInfo) {
            engineInfoArr.put(json);
        }

        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1251);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("user_id", MasterManager.getMasterId());
            json.put("task_id", 1);
            json.put("c_type", 1);
            json.put("list", engineInfoArr);

            url += "?json=" + URLEncoder.encode(json.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // A non-zero code, for example 3, leaves success false but still lands in the
                    // extra. A missing code keeps Integer.MAX_VALUE.
                    final int code = response.getInt("code");
                    if (code == 0) {
                        HttpCounter.increase(1251, response);
                        result.setSuccess(true);
                    }
                    result.setExtra(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null)
                    callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onCompleted(result);
            }
        });

    }

}
