/*
 * Turns JSON replies about calls into calls on a CallEventCallback that is held in a static field,
 * set to a CallEventListener when the class loads. Each JSON handler parses its data, reads fixed
 * keys and forwards them with the task ID. A parse failure or missing required key is printed, and
 * nothing is forwarded. onDisturbAssess ignores its data and forwards only its first argument.
 */
package api.cpp.response;

import call.core.CallEventCallback;
import call.core.CallEventListener;

import org.json.JSONObject;

/**
     * CallResponse
     */
    public class CallResponse {
        private static CallEventCallback sICallResponse = new CallEventListener();

        /**
         * 聊天基本设置
         *
         * @param data json数据
         */
        public static void onQueryCallChatSetting(int taskId, String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int _channelID = jsonObject.getInt("_channelID");
                int _calleeID = jsonObject.getInt("_calleeID");
                // The "_chatCharge" value is forwarded in the call-type position of
                // onCallSessionUpdate.
                int _callType = jsonObject.getInt("_chatCharge");
                int _chatFreeDur = jsonObject.getInt("_chatFreeDur");
                int _customerSetting = jsonObject.getInt("_customerSetting");
                // Only exactly 1 counts as true; 0, 2 or -1 all give false.
                boolean _isSaved = jsonObject.getInt("_freeCall") == 1;
                // "_currencyInfo" is optional: without it both currency values stay 0. With it,
                // "coin" fills the type and "bean" fills the count, and either key missing aborts
                // the whole dispatch.
                JSONObject currency = jsonObject.optJSONObject("_currencyInfo");
                int curencyCount=0;
                int currencyType=0;
                if(currency != null){
                    currencyType = currency.getInt("coin");
                    curencyCount = currency.getInt("bean");
                }

                if (sICallResponse != null) {
                    sICallResponse.onCallSessionUpdate(taskId, _channelID, _calleeID,
                            _callType, _chatFreeDur, _customerSetting,currencyType,curencyCount, _isSaved);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
        /**
         * 通话信息返回
         *
         * @param data json
         */
        public static void onCallInfoID(int taskId, String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int channelID = jsonObject.getInt("_channelID");
                int type = jsonObject.getInt("_type");
                // getString throws if "_info" is absent, so in that case onCallStateChanged is not
                // called at all.
                String info = jsonObject.getString("_info");

                if (sICallResponse != null) {
                    sICallResponse.onCallStateChanged(taskId, channelID, type, info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
            /**
             * 勿扰评估回调
             */
            public static void onDisturbAssess(int versionCode, String data) {
                if (sICallResponse != null) {
                    sICallResponse.onCallNotify(versionCode);
                }
            }
        }
