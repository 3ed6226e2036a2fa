/*
 * Downloads one task file from the CDN to a local path, reports whether it succeeded, and counts
 * the file size only on success.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.lmkit.network.http.Http;

import common.ServerEnvironment;
import common.cache.VersionManager;

import java.io.File;

import org.json.JSONObject;

public class TaskFileDownloader {

    private static final String TAG = "i";

    public static boolean downloadFile(int taskId, int masterId, int fileId, String localPath) {
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 7006);
            json.put("c_type", 1);
            json.put("client_version", VersionManager.getInstalledVersion());
            json.put("user_id", masterId);
            json.put("task_id", taskId);
            // The URL is the CDN base followed by 7006/, the master id and the file id. For
            // example, ids 12 and 34 give the base plus "7006/12/34".
            String url = ServerEnvironment.getCdnUrl() + "7006/" + masterId + "/" + fileId;
            boolean success = Http.getFile(url, localPath);
            if(success){
                // The size counted is the length of the local file after the download.
                HttpCounter.increaseFile(7006, new File(localPath).length());
            }
            return success;
        } catch (Exception e) {
            // Any exception is printed and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}
