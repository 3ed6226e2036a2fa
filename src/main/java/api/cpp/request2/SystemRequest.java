/*
 * Sends system-level actions to WorkerBooter: GK domain and PES address setup, keep-alive and
 * disconnect, module, quota and user settings, statistics reporting and an online check. Most
 * methods build a HashMap and ignore the reply. setGKDomain, isUserOnline and setQuotas instead
 * parse the reply with Boolean.valueOf. isUserOnline and setQuotas skip the request and return
 * true while WorkerBooter.isNativeInitialized() is false. setPesInfo also writes shared state: it
 * records the PES address on the master object from MasterManager.
 */
package api.cpp.request2;

import android.os.Build;
import android.text.TextUtils;

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.Quota;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
     * SystemRequest
     */
    public class SystemRequest {
        /**
         * 请求action：设置GKD列表
         *
         * @param GKDomain 设置的IP或域名
         * @param port 设置的端口
         * @return 底层返回的执行结果
         */
        public static boolean setGKDomain(String GKDomain, int port) {
            // A null or empty domain is rejected before anything is sent and false is returned, so
            // WorkerBooter never receives an empty "_gkDomain".
            if (TextUtils.isEmpty(GKDomain)) {
                AppLogger.e("setGKDomain: domain is null");
                return false;
            }
            Map<String, Object> requestData = new HashMap<>();
            requestData.put("_gkDomain", GKDomain);
            requestData.put("_gkPort", port);
            // Logged at fatal level with the current process name, and both entries are printed on
            // one line through the map's toString.
            AppLogger.fatal(AppUtils.getCurrentProcessName(), "name=" + "setGKDomain" + ", para=" + requestData.toString());

            // Boolean.valueOf(String) gives true only for "true" in any letter case; a null reply
            // or any other text, such as "1", gives false.
            return Boolean.valueOf(WorkerBooter.request("setGKDomain", requestData));
        }
    
            /**
             * 设置pes信息
             */
            public static void setPesInfo(final int userID, final long pesIp, final int pesPort) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", userID);
                requestData.put("_pesIP", pesIp);
                requestData.put("_pesPort", pesPort);
                AppLogger.fatal(AppUtils.getCurrentProcessName(), "name=" + "setPesInfo" + ", para=" + requestData.toString());
                // The request goes out first. The master's PES IP and port are updated afterwards
                // without looking at the request's result.
                WorkerBooter.request("setPesInfo", requestData);

                MasterManager.getMaster().setRealPesIP(pesIp);
                MasterManager.getMaster().setRealPesPort(pesPort);
            }
    
            /**
             * 保活PES
             */
            public static void keepAlive() {
                WorkerBooter.request("keepAlive", null);
            }
    
            /**
             * 设置在底层停留的模块
             *
             * @param stayModule 模块值
             */
            public static void setStayModule(int stayModule) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_stayModule", stayModule);
                WorkerBooter.request("setStayModule", requestData);
            }
    
            /**
             * 断开pes连接
             */
            public static void disconnect() {
                WorkerBooter.request("disconnect", null);
            }


            /**
             * 上报行为
             */
            public static void sendAction(int userID, int actionType, String macAddr, String deviceToken) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", userID);
                requestData.put("_actionType", actionType);
                requestData.put("_macAddr", macAddr);
                requestData.put("_deviceToken", deviceToken);
                // The device model is taken from Build.MODEL rather than from an argument, so each
                // report carries the model of the phone that sends it.
                requestData.put("_phoneType", Build.MODEL);
                WorkerBooter.request("sendAction", requestData);
            }

            
            /**
             * 添加激活统计信息
             *
             * @param _userFrom       用户来源
             * @param _clientVersion  客户端版本
             * @param _phoneType      手机型号
             * @param _imei          IMEI信息
             * @param _mac           mac地址
             * @param _deviceToken    设备token
             * @param _networkType    网络类型
             * @param _phoneOSVersion 手机系统版本
             */
            public static void addActiveStatisticalInfo(int _userFrom, int _clientVersion,
                                                                String _phoneType, String _imei, String _mac,
                                                                String _deviceToken, int _networkType, String _phoneOSVersion) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userFrom", _userFrom);
                requestData.put("_clientVersion", _clientVersion);
                requestData.put("_phoneType", _phoneType);
                requestData.put("_imei", _imei);
                requestData.put("_mac", _mac);
                requestData.put("_deviceToken", _deviceToken);
                requestData.put("_networkType", _networkType);
                requestData.put("_phoneOSVersion", _phoneOSVersion);
                // "_phoneOS" is always the constant 1 whatever the caller passes; the other seven
                // entries come straight from the parameters.
                requestData.put("_phoneOS", 1);
                AppLogger.i("addActiveStatisticalInfo", requestData.toString());
                WorkerBooter.request("addActiveStatisticalInfo", requestData);
            }
            
    
            /**
             * 请求action 查询默认数据
             */
            public static void queryInitData() {
                WorkerBooter.request("queryInitData", null);
            }
    
            /**
             * 使用C获取是否是在线和登录状态，底层未初始化时视为在线
             *
             * @return 登录状态
             */
            public static boolean isUserOnline() {
                // An empty map is passed here, unlike the null used by keepAlive and disconnect.
                HashMap<String, Object> requestData = new HashMap<>();
                // When native code is not initialized, no request is made and the literal "true"
                // is parsed, so the user counts as online. Otherwise only a reply equal to "true",
                // ignoring case, gives true.
                return Boolean.valueOf(WorkerBooter.isNativeInitialized() ? WorkerBooter.request("isUserOnline", requestData) : "true");
            }

            /**
             * 设置限额数据
             *
             * @return 是否已经执行
             */
            public static boolean setQuotas(List<Quota> quotas) {
                Map<String, Object> requestData = new HashMap<>();
                // The loop runs over a copy of the argument list. A null quotas list throws
                // NullPointerException from the ArrayList constructor before anything is sent.
                List<Quota> qoutaList = new ArrayList<>(quotas);
                JSONArray quotaJSONArray = new JSONArray();
                for (Quota qoute : qoutaList) {
                    // Each Quota is added as the string from its toStr(), so two quotas give a
                    // two-element array of strings.
                    quotaJSONArray.put(qoute.toStr());
                }
                // This key has no leading underscore, and the value is the JSONArray object
                // itself, whereas AccountRequest.reportLocation sends its JSON as text.
                requestData.put("quotas", quotaJSONArray);

                // Same fallback as isUserOnline: before native initialization the array is built
                // but not sent, and true is returned.
                return Boolean.valueOf(WorkerBooter.isNativeInitialized() ? WorkerBooter.request("setQuotas", requestData) : "true");
            }

            public static void setUserInfo(String name, int gender, int birthday) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userName", name);
                requestData.put("_gender", gender);
                // The birthday travels as a plain int under "_birthDay", with a capital D unlike
                // the parameter name.
                requestData.put("_birthDay", birthday);
                WorkerBooter.request("setUserInfo", requestData);
            }


        }
