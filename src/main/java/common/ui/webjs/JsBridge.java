/*
 * Exposes @JavascriptInterface methods that JavaScript in a WebView can call. Most of them log the
 * call and forward their arguments to MessageProxy.sendMessage under a fixed message id. Where the
 * receiver takes an int, numeric string ids are parsed first. invoke records a key and function
 * name in the map given to the constructor, gotoRoom enters a room through RoomEntry, and
 * petOneKeyThanks hands its value to PetStateManager. WebView runs these calls on a background
 * thread, not the UI thread.
 */
package common.ui.webjs;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.util.PetStateManager;

public class JsBridge {
    public static final String SUPPORT_FUNC_SHARE = "shareTo";

    private Context mContext;
    /**
     * Shared with the constructor's caller; invoke writes into it, and with a null map invoke only
     * logs.
     */
    private Map<String,String> mDelayExecFuncCache;
    public JsBridge(Map<String,String> cache) {
        mDelayExecFuncCache = cache;
    }

    public JsBridge(Map<String,String> cache, Context context) {
        mDelayExecFuncCache = cache;
        mContext = context;
    }

    /**
     * 缓存需要延迟执行的函数
     * @param str
     * @param fun
     */
    @JavascriptInterface
    public void invoke(String str, String fun) {
        AppLogger.d( "  func " + fun);
        if (mDelayExecFuncCache != null) {
            // A repeated key replaces the function stored earlier.
            mDelayExecFuncCache.put(str, fun);
        }
    }

    /**
     * 显示用户名片功能
     * @param userid
     */
    @JavascriptInterface
    public void showUserDialog(String userid) {
        AppLogger.d( "  func ：showUserDialog   ===" + userid);
        try {
            // A null or non-numeric id throws NumberFormatException, which is caught and printed,
            // so nothing is sent.
            MessageProxy.sendMessage(40600001, Integer.parseInt(userid));
        } catch (ClassCastException | NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sharePackWechat(String content) {
        try {
            MessageProxy.sendMessage(40600002, content);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotoMoment(int index, String param) {
        try {
            MessageProxy.sendMessage(40600009, index, param);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gotoTopic(String topic) {
        try {
            MessageProxy.sendMessage(40600010, topic);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void newMoment() {
        try {
            MessageProxy.sendMessage(40600011);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 分享网页，参数为包含types、title、url、content的JSON
     * @param json
     */
    @JavascriptInterface
    public void shareWebpage(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing types array becomes an empty one; a non-integer entry makes getInt throw
            // JSONException, so nothing is sent.
            JSONArray array = object.optJSONArray("types");
            if (array == null) {
                array = new JSONArray();
            }
            int[] types = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                types[i] = array.getInt(i);
            }
            // optString yields an empty string for absent keys. E.g. {"types":[1,2],"title":"t"}
            // sends types {1,2}, title "t", and an empty url and content.
            MessageProxy.sendMessage(40600004,
                    new ShareInfo(types, object.optString("title"), object.optString("url"), object.optString("content")));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 打开用户收现金界面
     */
    @JavascriptInterface
    public void viewCash() {
        try {
            MessageProxy.sendMessage(40600003);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holder sent as the message payload; as a non-static inner class, each instance also keeps a
     * reference to its JsBridge.
     */
    public class ShareInfo {
        public int[] types;
        public String title;
        public String url;
        public String content;

        public ShareInfo(int[] types,String title,String url,String content){
            this.types = types;
            this.title = title;
            this.url = url;
            this.content = content;
        }
    }

    /**
     * 显示用户详细信息
     * @param systemId
     */
    @JavascriptInterface
    public void showUserProfile(String systemId) {
        AppLogger.d( "  func ：showUserProfile   ===" + systemId);
        if (!TextUtils.isEmpty(systemId)) {
            try {
                int id = Integer.parseInt(systemId);
                // Empty, unparsable and zero ids all send nothing; any exception is caught and
                // printed.
                if (id != 0){
                    MessageProxy.sendMessage(40600005, id);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 显示个人的聊天UI
     * @param systemId
     */
    @JavascriptInterface
    public void showChatUI(String systemId) {
        AppLogger.d( "  func ：showChatUI   ===" + systemId);
        if (!TextUtils.isEmpty(systemId)) {
            try {
                int id = Integer.parseInt(systemId);
                // Same checks as showUserProfile: only a non-zero parsed id is sent.
                if (id != 0){
                    MessageProxy.sendMessage(40600008, id);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 宠物一键感谢
     * @param value
     */
    @JavascriptInterface
    public void petOneKeyThanks(String value) {
        AppLogger.d( "  func ：petOneKeyThanks   ===" + value);
        PetStateManager.submitPetOrder(value);
    }

    /**
     * 进入用户所在房间
     * @param systemId
     */
    @JavascriptInterface
    public void showUserRoomInfo(String systemId) {
        AppLogger.d("  func ：showUserRoomInfo   ===" + systemId);
       if (!TextUtils.isEmpty(systemId)) {
            try {
                // Unlike showUserProfile, a parsed id of zero is still sent.
                MessageProxy.sendMessage(40600006, Integer.parseInt(systemId));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 弹出注销账号对话框
     */
    @JavascriptInterface
    public void showUnregisterAccount() {
        AppLogger.d( "  func ：showUnregisterAccount   ===");
        // Sends the message with no payload; nothing from the page is read.
        MessageProxy.sendMessage(40600007);
    }

    @JavascriptInterface
    public void showFriendSelector(int type) {
        AppLogger.d( "  func ：showUnregisterAccount   ===");
        MessageProxy.sendMessage(40600012, type);
    }

    /**
     * 进入指定房间
     * @param systemId
     */
    @JavascriptInterface
    public void gotoRoom(String systemId) {
        if (!TextUtils.isEmpty(systemId)) {
            try {
                int roomId = Integer.parseInt(systemId);
                // The request carries the parsed room id, the constant 43, and the master id and
                // name; entering starts from AppUtils.getCurrentActivity(). A parse failure or any
                // other exception is caught and printed.
                RoomEnterRequest request = new RoomEnterRequest(roomId, 43,MasterManager.getMasterId(), MasterManager.getMasterName());
                RoomEntry.enterRoom(AppUtils.getCurrentActivity(), request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取用户ID
     * @param index
     */
    @JavascriptInterface
    public void getUserID(int index){
      AppLogger.d( "  func ：getUserID()   ===");
      // The page's index is passed on unchanged; the method itself returns nothing to JavaScript.
      MessageProxy.sendMessage(40600014, index);
    }

    /**
     * 获取用户SessionID
     * @param index
     */
    @JavascriptInterface
    public void getSessionID(int index){
        AppLogger.d( "  func ：getSessionID()   ===" + index);
        MessageProxy.sendMessage(40600015, index);
    }

    /**
     * 设置分享内容
     */
    @JavascriptInterface
    public void enableShare(String value){
        AppLogger.d("  func ：enableShare()   ===" + value);
        // This and the string methods below pass the raw value on without parsing or null checks.
        MessageProxy.sendMessage(40600016, value);
    }
    /**
     * 分享
     */
    @JavascriptInterface
    public void share(String value){
        AppLogger.d("  func ：share()   ===" + value);
        MessageProxy.sendMessage(40600017, value);
    }

    /**
     * 修改标题
     */
    @JavascriptInterface
    public void setTitle(String value){
        AppLogger.d("  func ：setTitle()   ===" + value);
        // Forwarded as the raw string, like enableShare and share.
        MessageProxy.sendMessage(40600018, value);
    }

    /**
     * 设置TitleRightActionItem是否展示
     */
    @JavascriptInterface
    public void setTitleRightVisibility(String value){
        AppLogger.d("  func ：setTitleRightVisibility()   ===" + value);
        // The visibility value stays a string here; any interpretation happens in the message's
        // handler.
        MessageProxy.sendMessage(40600019, value);
    }
}
