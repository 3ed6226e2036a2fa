/*
 * Uploads a user avatar image and builds CDN URLs for fetching avatars. uploadAvatar checks that
 * the file exists and puts the upload metadata, including the file length, into a URL-encoded JSON
 * query. It then POSTs the raw file asynchronously and reports one boolean through UploadCallback.
 * buildRequestUrl is a pure string builder that makes no network call.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ServerEnvironment;
import common.cache.VersionManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONObject;

public class AvatarApi {

    /**
     * 上传头像
     *
     * @param userId     用户 id
     * @param userName   用户名
     * @param filePath   头像文件路径
     * @param uploadResultCallback 上传结果回调
     */
    public static void uploadAvatar(int userId, String userName, String filePath, UploadCallback uploadResultCallback) {
        // A null callback means no upload is attempted.
        if (uploadResultCallback == null) {
            return;
        }

        File avatar = new File(filePath);

        // A missing file is reported as a failure synchronously, before any request is built.
        if (!avatar.exists()) {
            AppLogger.d("avatar file is not exists");
            uploadResultCallback.onUploaded(false);
            return;
        }

        String sourceUrl = null;

        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 3001);
            json.put("user_id", userId);
            json.put("session_id", MasterManager.getSessionId());
            json.put("authen_key", MasterManager.getMaster().getAuthKey());
            json.put("task_id", 1);
            json.put("c_type", 1);
            // The length is read before the POST, so the server is told the size of the file as it
            // was at this moment.
            json.put("file_length", avatar.length());           // 文件长度
            json.put("user_name", userName);                 // 用户名称
            json.put("client_version", VersionManager.getInstalledVersion());       // 客户端版本

            sourceUrl = ServerEnvironment.getAvatarUploadUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            uploadResultCallback.onUploaded(false);
            return;
        }

        // The body is always sent as image/jpeg, whatever the file's actual contents.
        Http.postFileAsync(sourceUrl, "image/jpeg", avatar, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                uploadResultCallback.onUploaded(false);
            }

            public void handleResponse(JSONObject json, Headers headers) {
                boolean result = false;
                try {
                    // A missing or non-integer "code" throws and leaves result false; the counter
                    // is then skipped.
                    result = json.getInt("code") == 0;
                    HttpCounter.increase(3001, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs for every response, so the caller hears exactly once on this path.
                uploadResultCallback.onUploaded(result);
            }
        });
    }

    /**
     * 构建头像请求 url
     *
     * @param avatarType        头像类型
     * @param avatarResourceId  图片存储的 id
     * @param isMale            区分男女
     * @return 图片请求 url
     */
    public static String buildRequestUrl(int avatarType, int avatarResourceId, boolean isMale) {
        // Example: male, type 2, resource 15 gives the CDN base followed by "7003/2/15". Locale.US
        // keeps the digits ASCII.
        int op = isMale ? 7003 : 7002;
        return String.format(Locale.US, ServerEnvironment.getCdnUrl()+"%d/%d/%d", op, avatarType, avatarResourceId);
    }

    /****************************** Callbacks *****************************************/

    public interface UploadCallback {
        void onUploaded(boolean ok);
    }
}
