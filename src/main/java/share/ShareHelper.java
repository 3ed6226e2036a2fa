/*
 * Static helpers for building share content: titles and bodies from string resources, some looked
 * up in server config first; share page URLs built from an environment base plus query parameters;
 * image source resolution; and a check for an installed WeChat. URL builders collect parameters in
 * a map and join them with toQueryString, often starting from buildBaseParams, which adds the
 * current user id. Values are appended unencoded, except the user name, which some builders
 * URL-encode first.
 */
package share;

import android.net.Uri;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PackageHelper;

import chatroom.core.manager.ChatRoomManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvedor.music.R;
import com.torvedor.music.wxapi.WXApiProvider;

import common.ServerEnvironment;
import common.provider.ApkUriHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
    /**
     * Computed once at class load: a user id of 0 gives the bare URL, otherwise the master id is
     * appended as uid.
     */
    public static final String homeUrl = MasterManager.getMaster().getUserId() == 0
            ? "http://app.example" : ("http://app.example?uid=" + MasterManager.getMasterId());
    public static final String appIconPath = PackageHelper.getVersionName(AppUtils.getContext()) + "app_icon.png";

    /**
     * Both bases are read once at class load, so later changes to the server environment do not
     * reach them.
     */
    public static final String webBaseUrl = ServerEnvironment.getWebsiteUrlRaw();
    public static final String helpBaseUrl = ServerEnvironment.getClientUrl();

    /**
     * 检测本地是否有安装微信
     *
     */
    public static boolean isWeChatInstalled() {
        //检测开放平台API是否可用
        IWXAPI wxApi = WXApiProvider.getPayApi();
        // Both must hold: the app is installed and its supported API level is at least the listed
        // minimum.
        return wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 0x21020001;
    }

    public static String getInviteFriendTitle() {
        // The string resource is passed as the default to the server-config lookup.
        return ServerConfig.getString(ServerConfig.INVITE_FRIEND_TITLE, AppUtils.getContext().getString(R.string.share_invite_friend_title));
    }

    public static String getInviteFriendContent() {
        return ServerConfig.getString(ServerConfig.INVITE_FRIEND_CONTENT, AppUtils.getContext().getString(R.string.share_invite_friend_content));
    }


    public static String getRoomShareTitle() {
        return AppUtils.getContext().getString(R.string.share_room_title);
    }

    public static String getRoomShareContent() {
        return AppUtils.getContext().getString(R.string.share_room_content);
    }

    public static String getMusicRoomShareTitle() {
        return AppUtils.getContext().getString(R.string.share_music_room_title);
    }

    public static String getMusicRoomShareContent() {
        return AppUtils.getContext().getString(R.string.share_music_room_content);
    }

    public static String getAccompanyRoomShareTitle() {
        return AppUtils.getContext().getString(R.string.share_accompany_room_title);
    }

    public static String getAccompanyRoomShareContent() {
        return AppUtils.getContext().getString(R.string.share_accompany_room_content);
    }

    public static String getGroupShareTitle() {
        return ServerConfig.getString(ServerConfig.GROUP_SHARE_TEXT_TITLE, AppUtils.getContext().getString(R.string.share_invite_group_title));
    }

    public static String getGroupShareContent() {
        return ServerConfig.getString(ServerConfig.GROUP_SHARE_TEXT_CONTENT, AppUtils.getContext().getString(R.string.share_invite_group_content));
    }

    /**
     * 解析分享图标
     */
    public static String resolveShareImage(String img) {
        // A null or empty img returns this server-configured default image.
        String defImg = ServerConfig.getString(ServerConfig.SHARE_WEIBO_IMG, "");
        String imageUrl;
        if (TextUtils.isEmpty(img)) {
            imageUrl = defImg;
        } else {
            // Only these three prefixes pass through unchanged. Any other string, including other
            // schemes, is treated as a local file path and turned into a content Uri.
            if (img.startsWith("http://") || img.startsWith("https://") || img.startsWith("file://")) {
                imageUrl = img;
            } else {
                // Example: "/data/x/a.png" becomes the string form of the Uri the APK helper
                // returns for that File.
                Uri uri = ApkUriHelper.getUriForFile(AppUtils.getContext(), new File(img));
                imageUrl = uri.toString();
            }
        }
        return imageUrl;
    }

    public static String getAppShareTitle() {
        return AppUtils.getContext().getString(R.string.share_app_title);
    }

    public static String getAppShareContent() {
        return AppUtils.getContext().getString(R.string.share_app_content);
    }

    public static String buildShareDetailUrl(String id) {
        // The id is appended without encoding.
        return ServerEnvironment.getActivityContentUrl() + "?id=" + id;
    }

    public static String buildAccompanyRoomUrl(int userId) {
        // The cast holds because buildBaseParams always returns a HashMap.
        HashMap<String, Object> params = (HashMap<String, Object>) buildBaseParams(3, true);
        params.put("ywuid", userId);
        String base = ServerEnvironment.getWebappUrl() + "/client/accompany-room?";
        // Example: master 7 and userId 42 give the base plus "userid=7&ywuid=42" in either order,
        // since HashMap iteration decides parameter order.
        return base + toQueryString(params);
    }

    public static String buildShareRecordUrl(String shareId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("share_id", shareId);
        params.put("ywuid", MasterManager.getMasterId());
        params.put("url_from", ChatRoomManager.getRoomData().getUrlFrom());
        params.put("user_name", MasterManager.getMasterName());
        try {
            // This second put replaces the raw name with its UTF-8 URL-encoded form; if encoding
            // throws, the raw name from the first put stays.
            params.put("user_name", URLEncoder.encode(MasterManager.getMasterName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return webBaseUrl + "share_record?" + toQueryString(params);
    }

    public static String buildGroupJoinUrl(int groupId) {
        Map<String, Object> map = buildBaseParams(4, true);
        map.put("groupid", groupId);
        return ServerEnvironment.getForumUrl() + "joingroup?" + toQueryString(map);
    }

    public static String buildInviteFriendUrl() {
        Map<String, Object> params = buildBaseParams(2, true);
        return webBaseUrl + "invitefriend?" + toQueryString(params);
    }

    /**
     * Only userid is added, and only when showShareTask is true; every caller here passes true.
     */
    private static Map<String, Object> buildBaseParams(int shareType, boolean showShareTask) {
        HashMap<String, Object> params = new HashMap<>();
        if (showShareTask) {
            params.put("userid", MasterManager.getMasterId());
        }
        return params;
    }

    public static String buildShareAppUrl() {
        HashMap<String, Object> params = (HashMap<String, Object>) buildBaseParams(4, true);
        return ServerEnvironment.getForumUrl() + "shareyuwan?" + toQueryString(params);
    }

    /**
     * 邀请码分享链接
     */
    public static String buildSpecialInviteUrl(String code, HashMap<String, Object> params) {
        HashMap<String, Object> mapParams = new HashMap<>();
        mapParams.put("code", code);
        mapParams.put("ywuid", MasterManager.getMasterId());
        mapParams.put("ctype", 1);
        if (params != null) {
            // The fixed keys go in first, so entries in params with the same names (code, ywuid,
            // ctype) replace them; user_name is put last and overrides any passed value.
            mapParams.putAll(params);
        }
        try {
            mapParams.put("user_name", URLEncoder.encode(MasterManager.getMasterName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The return sits in finally, so the URL is built whether or not encoding succeeded.
            return helpBaseUrl + "help/SpecialInviteCode?" + toQueryString(mapParams);
        }

    }

    /**
     * Joins entries as key=value pairs separated by "&", in HashMap iteration order and without
     * encoding; a "&" is added before every pair and substring(1) drops the first. The map needs
     * at least one entry, since substring(1) on an empty builder throws
     * StringIndexOutOfBoundsException. Example: {type=1, id=ab} gives "type=1&id=ab" or
     * "id=ab&type=1".
     */
    public static String toQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (String k : params.keySet()) {
            sb.append("&");
            sb.append(k);
            sb.append("=");
            sb.append(params.get(k));
        }
        return sb.substring(1);
    }

    public static String buildLocationJson(int id, String location) {
        JSONObject json = new JSONObject();
        try {
            json.put("tid", id);
            json.put("addr", location);
        } catch (JSONException e) {
            // A JSONException is only printed, and the object as built so far is returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildMusicRoomUrl(int roomId) {
        HashMap<String, Object> params = (HashMap<String, Object>) buildBaseParams(3, true);
        params.put("room_id", roomId);
        // The parameters follow "#/?", so they sit in the fragment after a hash route rather than
        // in the query string.
        String base = webBaseUrl + "music_room/dist/index.html#/?";
        return base + toQueryString(params);
    }

    /** The path of the mini-program page that opens the shared thing: its type and id as query. */
    public static String buildMiniProgramPath(int type, String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("id", id);
        // Example: type 3 and id "9" give "pages/index/index?type=3&id=9", with the pair order set
        // by the HashMap.
        return "pages/index/index?" + toQueryString(params);
    }
}
