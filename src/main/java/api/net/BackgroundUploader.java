/*
 * Uploads a local image file as a background picture and reports the outcome through one
 * UploadCallback. The request parameters (operation 4057, background id, user, session id, auth
 * key, file length, client version) are serialized to JSON, URL-encoded and appended to the blog
 * file URL, and the file is then posted asynchronously as image/jpeg. The callback gets false with
 * null when the file is missing or the URL cannot be built. Otherwise it gets the reply's code
 * check and url_info.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.Headers;

import org.json.JSONObject;

import common.ServerEnvironment;
import common.cache.VersionManager;

public class BackgroundUploader {

    // 上传结果回调
    public interface UploadCallback {
        void onResult(boolean success, String urlInfo);
    }

    public static void uploadBackground(int userId, String userName, String picPath, int backgroundId, final UploadCallback callback) {
        // With no callback there is nowhere to report a result, so nothing is uploaded.
        if (callback == null) return;
        File file = new File(picPath);
        if (!file.exists()) {
            AppLogger.d("avatar file is not exists");
            callback.onResult(false, null);
            return;
        }

        String url;
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 4057);
            json.put("background_id", backgroundId);
            json.put("user_id", userId);
            json.put("session_id",  MasterManager.getSessionId());
            json.put("authen_key", MasterManager.getMaster().getAuthKey());
            json.put("task_id", 1);
            json.put("c_type", 1);
            json.put("file_length", file.length());
            json.put("user_name", userName);
            json.put("client_version",VersionManager.getInstalledVersion());
            // No '?' is inserted before json= here, unlike the other request builders, so the
            // separator has to come from the base URL itself.
            url = ServerEnvironment.getBlogFileUrl() + "json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false, null);
            return;
        }

        Http.postFileAsync(url, "image/jpeg", file, new JsonCallback() {

            @Override
            public void onFailure(Exception e) {
                callback.onResult(false, null);
            }

            @Override
            public void onResponse(JSONObject response, Headers headers) {
                boolean success = false;
                // url starts as an empty string, so a parse failure reports (false, ""), not null.
                // A reply {"code":0} with no url_info reports (true, "") because optString falls
                // back to "".
                String url = "";
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        success = true;
                    }
                    url = response.optString("url_info");

                    // Counted only when getInt did not throw, so replies without a code are not
                    // recorded.
                    HttpCounter.increase(4057, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onResult(success, url);
            }
        });
    }
}
