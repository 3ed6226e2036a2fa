/*
 * Builds JSON-in-query-string request URLs for attachment transfer and image links. The request
 * parameters use the signed-in master's id, session and auth key from MasterManager, and the base
 * URLs come from ServerEnvironment. Downloads go out as op 4014 requests, either blocking through
 * Http.getFile or queued through Http.getAsync with a FileCallback that reports to a
 * ProximityPlayer callback. Both download paths count successful transfers in HttpCounter. The CDN
 * builders only format strings and do no network work, and buildUploadUrl produces an op 4013 URL
 * for an upload performed by its caller.
 */
package api.net;

import android.text.TextUtils;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;

import common.ServerEnvironment;
import common.cache.VersionManager;
import message.chat.ProximityPlayer;
import message.content.AttachmentData;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONObject;

public class AttachmentApi {
    /**
     * 下载附件，同步。
     * @param taskId 任务ID
     * @param attachData 附件消息
     * @return 成功/失败
     */
    public static boolean downloadAttachment(long taskId, AttachmentData attachData) {
        if (attachData == null) {
            return false;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("op_type", 4014);
            param.put("user_id", MasterManager.getMasterId());
            param.put("session_id", MasterManager.getSessionId());
            param.put("authen_key", MasterManager.getMaster().getAuthKey());
            param.put("c_type", 1);
            param.put("task_id", taskId);
            param.put("file_name", attachData.getFileName());
            param.put("path", attachData.getPath());

            String fileUrl = ServerEnvironment.getBlogFileUrl();
            // The URL-encoded JSON is appended directly after getBlogFileUrl's value with only
            // "json=" in between; no separator is added here.
            String urlStr = fileUrl + "json=" +
                    URLEncoder.encode(param.toString(),"utf-8");
            boolean result = Http.getFile(urlStr, attachData.getLocalPath());
            // Counting happens only for a successful download, keyed by op 4014 and the local file
            // path.
            if (result) {
                HttpCounter.increase(4014, attachData.getLocalPath());
            }
            // Logged for both outcomes, just before the result is returned.
            AppLogger.e("onMemberDaoDaoSMS","downloadAttachIfNeed smsId = " + taskId + " fileName = "+attachData.getFileName() +" result = " + result);
            return result;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 下载附件，异步。
     * @param playItem 附件消息对象
     * @param resultCallback 下载结果回调
     * @return 是否提交到了异步线程
     */
    public static boolean downloadAttachmentAsync(ProximityPlayer.PlayItem playItem, ProximityPlayer.DownloadResultCallback resultCallback) {
        if (playItem == null) {
            return false;
        }

        try {
            JSONObject param = new JSONObject();
            param.put("op_type", 4014);
            param.put("user_id", MasterManager.getMasterId());
            param.put("session_id", MasterManager.getSessionId());
            param.put("authen_key", MasterManager.getMaster().getAuthKey());
            param.put("c_type", 1);
            param.put("task_id", playItem.getId());
            param.put("file_name", playItem.getFileName());
            // Unlike the synchronous variant, the task id and path come from the play item's id
            // and URL.
            param.put("path", playItem.getUrl());

            String fileUrl = ServerEnvironment.getBlogFileUrl();
            String urlStr = fileUrl + "json=" +
                    URLEncoder.encode(param.toString(),"utf-8");
            Http.getAsync(urlStr, new FileCallback(playItem.getLocalPath()) {
                @Override
                public void onProgressChanged(long n, long contentLength) {

                }

                @Override
                public void onFailure(Exception e) {
                    resultCallback.onDownloadResult(false, playItem);
                }

                @Override
                public void onResponse(File file, Headers headers) {
                    // Counts by the byte length of the received file rather than by its path.
                    HttpCounter.increaseFile(4014, file.length());
                    resultCallback.onDownloadResult(true, playItem);
                }
            });
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Example: path "a/b", fileName "x.jpg", master id 123 and CDN base C give
     * "C7025/123/a-b/x.jpg_s". Slashes in path become hyphens so that it stays a single URL
     * segment.
     */
    public static String buildThumbnailUrl(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return "";
        }

        path = path.replace("/", "-");
        String cdnUrl = ServerEnvironment.getCdnUrl();
        // Locale.US keeps the %d digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%s%d/%d/%s/%s", cdnUrl, 7025, MasterManager.getMasterId(), path, fileName + "_s");
    }

    public static String buildImageUrl(String path, String fileName) {
        // Only null is rejected for fileName here, so an empty name yields a URL ending in a
        // slash, for example "C7025/123/a-b/".
        if (TextUtils.isEmpty(path) || fileName == null) {
            return "";
        }

        path = path.replace("/", "-");
        String cdnUrl = ServerEnvironment.getCdnUrl();
        return String.format(Locale.US, "%s%d/%d/%s/%s", cdnUrl, 7025, MasterManager.getMasterId(), path, fileName);
    }

    /**
     * Returns an empty string if putting a parameter or encoding fails, so callers have to test
     * for emptiness before using it.
     */
    public static String buildUploadUrl(String fileName) {
        String url = "";
        try {
            JSONObject uploadParam = new JSONObject();
            uploadParam.put("op_type", 4013);
            uploadParam.put("user_id", MasterManager.getMasterId());
            uploadParam.put("session_id", MasterManager.getSessionId());
            uploadParam.put("authen_key", MasterManager.getMaster().getAuthKey());
            uploadParam.put("c_type", 1);
            uploadParam.put("client_version", VersionManager.getInstalledVersion());
            uploadParam.put("task_id", 1);
            uploadParam.put("file_name", fileName);
            uploadParam.put("file_type", 1);

            url = ServerEnvironment.getBlogFileUrl() + "json=" +
                    URLEncoder.encode(uploadParam.toString(), "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
}
