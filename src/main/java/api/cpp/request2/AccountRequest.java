/*
 * Builds argument maps for account actions (lookup, registration, activation, password checks and
 * changes, login and logout, phone binding, verification codes and location reporting) and hands
 * each one to WorkerBooter.request under an action name. Each method except hasPasswd creates a
 * fresh HashMap, fills it with underscore-prefixed keys taken from its arguments, and makes
 * exactly one request call. No method reads the value that call returns, so callers learn nothing
 * about the outcome from here. No state is kept between calls, so this class puts no constraint on
 * the order in which the methods run.
 */
package api.cpp.request2;

import booter.WorkerBooter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
     * AccountRequest
     */
    public class AccountRequest {
        /**
         * 请求action：获取帐号信息
         *
         * @param account     账号
         * @param accountType 账号类型
         */
        public static void queryAccountEx(String account, int accountType) {
            // The map keys, not the parameter names, are what reach WorkerBooter, so renaming a
            // key string changes the request even though the Java signature stays the same.
            Map<String, Object> requestData = new HashMap<>();
            requestData.put("_account", account);
            requestData.put("_accountType", accountType);
            WorkerBooter.request("queryAccountEx", requestData);
        }

        /**
         * 请求action：获取账号ID
         *
         * @param account     account
         * @param accountType account type
         */
        public static void queryUserIDByAccount(String account, int accountType) {
            // Sends the same two keys as queryAccountEx; only the action string differs, so that
            // string alone tells the two requests apart.
            Map<String, Object> requestData = new HashMap<>();
            requestData.put("_account", account);
            requestData.put("_accountType", accountType);
            WorkerBooter.request("queryUserIDByAccount", requestData);
        }
    
            /**
             * 请求action：注册
             *
             * @param _account         帐号
             * @param _accountType     帐号类型
             * @param _userPwd         密码
             * @param _deviceType      设备类型
             * @param _deviceOS        操作系统
             * @param _deviceOSVersion 操作系统版本
             * @param _deviceToken     push token
             * @param _userFrom        用户来源
             * @param _MAC             mac
             * @param _IMEI            imei信息
             * @param _clientVersion   客户端版本
             * @param _verifyCode      验证码
             */
            public static void regAccount(String _account, int _accountType, String _userPwd,
                                          String _deviceType, int _deviceOS, String _deviceOSVersion,
                                          String _deviceToken, int _userFrom, String _MAC,
                                          String _IMEI, int _clientVersion, String _verifyCode) {
                // Each of the twelve parameters is stored under a key equal to its own name.
                // HashMap accepts null values, so a null argument is sent as an entry holding null
                // rather than being left out.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_account", _account);
                requestData.put("_accountType", _accountType);
                requestData.put("_userPwd", _userPwd);
                requestData.put("_deviceType", _deviceType);
                requestData.put("_deviceOS", _deviceOS);
                requestData.put("_deviceOSVersion", _deviceOSVersion);
                requestData.put("_deviceToken", _deviceToken);
                requestData.put("_userFrom", _userFrom);
                requestData.put("_MAC", _MAC);
                requestData.put("_IMEI", _IMEI);
                requestData.put("_clientVersion", _clientVersion);
                requestData.put("_verifyCode", _verifyCode);
                WorkerBooter.request("regAccount", requestData);
            }
    
            /**
             * 请求action：激活
             *
             * @param _account         帐号
             * @param _accountType     帐号类型
             * @param _userPwd         密码
             * @param _deviceType      设备类型
             * @param _deviceOS        操作系统
             * @param _deviceOSVersion 操作系统版本
             * @param _deviceToken     PUSH TOKE
             * @param _userFrom        用户来源
             * @param _MAC             mac
             * @param _IMEI            IMEI信息
             * @param _clientVersion   客户端版本
             */
            public static void activeAccount(String _account, int _accountType, String _userPwd, String _deviceType, int _deviceOS,
                                             String _deviceOSVersion, String _deviceToken, int _userFrom, String _MAC,
                                             String _IMEI, int _clientVersion) {
                // Same keys as regAccount minus "_verifyCode". The other eleven entries line up
                // one for one, so a change to a shared key has to be made in both methods.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_account", _account);
                requestData.put("_accountType", _accountType);
                requestData.put("_userPwd", _userPwd);
                requestData.put("_deviceType", _deviceType);
                requestData.put("_deviceOS", _deviceOS);
                requestData.put("_deviceOSVersion", _deviceOSVersion);
                requestData.put("_deviceToken", _deviceToken);
                requestData.put("_userFrom", _userFrom);
                requestData.put("_MAC", _MAC);
                requestData.put("_IMEI", _IMEI);
                requestData.put("_clientVersion", _clientVersion);
                WorkerBooter.request("activeAccount", requestData);
            }
    
            /**
             * 检查密码
             */
            public static void checkPwd(String account, int loginType, String passwd) {
                // Parameter and key names differ here: loginType is sent as "_accountType", and
                // passwd is sent as "_pwd", not "_userPwd" as in regAccount.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_account", account);
                requestData.put("_accountType", loginType);
                requestData.put("_pwd", passwd);
                WorkerBooter.request("checkPwd", requestData);
            }
    
            /**
             * 请求action：登陆
             *
             * @param _userID        userid
             * @param _authKey 登陆授权key
             * @param _clientVersion 客户端版本
             * @param _netType       网络类型
             */
            public static void login(int _userID, String _authKey,
                                     int _clientVersion, int _netType) {
                // The auth key goes out under "_loginAuthKey", not a key matching its parameter
                // name. _userID is an int, so an ID that needs more than 32 bits cannot be passed.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", _userID);
                requestData.put("_loginAuthKey", _authKey);
                requestData.put("_clientVersion", _clientVersion);
                requestData.put("_netType", _netType);
                WorkerBooter.request("login", requestData);
            }
    
            /**
             * 请求action：退出登陆
             *
             * @param userId 登陆的uid
             */
            public static void logout(int userId) {
                // Only the user ID is sent; this method clears no local state itself.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", userId);
                WorkerBooter.request("logout", requestData);
            }

            /**
             * 绑定手机号码
             *
             * @param _userID    userid
             * @param _bindPhone 手机号码
             */

            public static void bindPhone(int _userID, String _bindPhone) {
                // confirmBindPhone repeats these two keys and adds "_verifyCode". Nothing here
                // checks that the two calls use the same number string.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", _userID);
                requestData.put("_bindPhone", _bindPhone);
                WorkerBooter.request("bindPhone", requestData);
            }
    
            /**
             * 确定绑定手机号码
             *
             * @param _userID     userid
             * @param _bindPhone  手机号
             * @param _verifyCode 验证码
             */
            public static void confirmBindPhone(int _userID, String _bindPhone, String _verifyCode) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", _userID);
                requestData.put("_bindPhone", _bindPhone);
                requestData.put("_verifyCode", _verifyCode);
                WorkerBooter.request("confirmBindPhone", requestData);
            }
    
            /**
             * 请求验证码
             *
             * @param _phoneNum    手机号码
             * @param _requestType 请求验证码类型
             */
            public static void requestVerifyCode(String _phoneNum, int _requestType) {
                // "_requestType" is passed through unchanged. checkVerifyCode sends the same phone
                // and type keys together with the entered code.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_phoneNum", _phoneNum);
                requestData.put("_requestType", _requestType);
                WorkerBooter.request("requestVerifyCode", requestData);
            }

            /**
             * Takes the same "_phoneNum" and "_requestType" keys as requestVerifyCode, plus
             * "_verifyCode". Whether the code matched is not returned to the caller.
             */
            public static void checkVerifyCode(String _phoneNum, String _verifyCode, int _requestType) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_phoneNum", _phoneNum);
                requestData.put("_verifyCode", _verifyCode);
                requestData.put("_requestType", _requestType);
                WorkerBooter.request("checkVerifyCode", requestData);
            }

            /**
             * 更新密码
             *
             * @param _oldPasswd 旧密码
             * @param _newPasswd 新密码
             */
            public static void setPasswd(int _userID, String _oldPasswd, String _newPasswd) {
                // Identifies the account by "_userID" and sends the old and new passwords side by
                // side. forgetPasswd below identifies it by phone number and verification code
                // instead, with no old password.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_userID", _userID);
                requestData.put("_oldPasswd", _oldPasswd);
                requestData.put("_newPasswd", _newPasswd);
                WorkerBooter.request("setPasswd", requestData);
            }
    
            /**
             * 忘记密码
             */
            public static void forgetPasswd(String _phoneNum, String _verifyCode, String _newPasswd) {
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_phoneNum", _phoneNum);
                requestData.put("_verifyCode", _verifyCode);
                requestData.put("_newPasswd", _newPasswd);
                WorkerBooter.request("forgetPasswd", requestData);
            }
    
            /**
             * 上传坐标
             */
            public static void reportLocation(String _city, String _geo_addr,
                                              double _longitude, double _latitude) {
                // Location goes out as three string entries: city and address are packed into one
                // JSON text under "_location", and each coordinate is turned into its own string.
                Map<String, Object> requestData = new HashMap<>();

                JSONObject jsonObject = new JSONObject();
                // A JSONException is only printed. The request still goes out with whatever fields
                // were added before the failure, at worst an empty object "{}".
                try {
                    jsonObject.put("city", _city);
                    jsonObject.put("geo_addr", _geo_addr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestData.put("_location", jsonObject.toString());
                // String.valueOf turns 116.4 into "116.4", but a value below 0.001 such as 0.0001
                // comes out in exponent form as "1.0E-4".
                requestData.put("_longitude", String.valueOf(_longitude));
                requestData.put("_latitude", String.valueOf(_latitude));
                WorkerBooter.request("reportLocation", requestData);
            }

            public static void checkAccountID(String account, int accountType) {
                // Sends the same account keys as queryAccountEx under a third action name.
                Map<String, Object> requestData = new HashMap<>();
                requestData.put("_account", account);
                requestData.put("_accountType", accountType);
                WorkerBooter.request("checkAccountID", requestData);
            }

            public static void hasPasswd() {
                // Sends no argument map at all (null, not an empty HashMap), so the action name
                // alone identifies the request.
                WorkerBooter.request("hasPasswd", null);
            }

        
        }
