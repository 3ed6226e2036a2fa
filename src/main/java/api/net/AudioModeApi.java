/*
 * Reports the results of on-device audio-mode tests to the server and downloads the audio-mode
 * configuration file. Both requests use the same pattern: a JSON object is built from the session
 * fields kept by MasterManager plus device build details, then URL-encoded into the request query
 * string. reportAudioModeResult blocks on an HTTP GET and returns true only when the response
 * carries code 0. downloadAudioModeConfig returns at once and later passes a result and a token,
 * read from the response headers, to ResultCallback. It uses -2 as the result for every local or
 * network failure.
 */
package api.net;

import android.os.Build;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;

import common.ServerEnvironment;
import common.settings.SystemSettings;
import common.cache.VersionManager;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.Headers;

import org.json.JSONObject;

public class AudioModeApi {

    /**
     * 上报音频模式测试结果
     *
     * @return 是否上报成功
     */
    public static boolean reportAudioModeResult(int mode6Result, String mode6Desc, int mode1Result, String mode1Desc,
                                                int mode2Result, String mode2Desc, int mode3Result, String mode3Desc,
                                                int mode4Result, String mode4Desc, int mode5Result, String mode5Desc) {
        // Stays false if anything inside the try throws, such as building the JSON, the request
        // itself or reading "code", so callers get false instead of an exception.
        boolean ok = false;

        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 5011);
            json.put("user_id", MasterManager.getMasterId());
            json.put("session_id", MasterManager.getSessionId());
            json.put("authen_key", MasterManager.getMaster().getAuthKey());
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("phone_type", Build.MODEL);       // 手机型号
            json.put("rom_version", Build.DISPLAY);    // ROM 版本
            json.put("android_version", Build.VERSION.RELEASE);    // android 版本

            // The mode active on this device is sent along with the test results.
            json.put("curr_mode", SystemSettings.getLocalAudioMode());       // 当前音频模式
            json.put("mode6_result", mode6Result);
            json.put("mode1_result", mode1Result);
            json.put("mode2_result", mode2Result);
            json.put("mode3_result", mode3Result);
            json.put("mode4_result", mode4Result);
            json.put("mode5_result", mode5Result);

            json.put("mode6_result_desc", mode6Desc);
            json.put("mode1_result_desc", mode1Desc);
            json.put("mode2_result_desc", mode2Desc);
            json.put("mode3_result_desc", mode3Desc);
            json.put("mode4_result_desc", mode4Desc);
            json.put("mode5_result_desc", mode5Desc);

            // The whole JSON payload is UTF-8 URL-encoded and sent as the json query value of a
            // GET request.
            String url = ServerEnvironment.getBlogClientUrl() + "json=" + URLEncoder.encode(json.toString(), "UTF-8");
            JSONObject resultJson = Http.getJson(url);
            // The response is counted before its code is checked, so failed replies are counted
            // too.
            HttpCounter.increase(5011, resultJson);

            // A missing or non-integer "code" makes getInt throw, which lands in the catch and
            // leaves ok false.
            ok = resultJson.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ok;
    }

    /**
     * 下载音频模式配置文件audiomode.xml
     */
    public static void downloadAudioModeConfig(String toFilePath, int clientToken, ResultCallback callback) {
        // With no callback there is nowhere to deliver a result, so no request is made at all.
        if (callback == null) {
            return;
        }

        // Declared outside the try so the async call below can use it; every failure inside the
        // try returns before that call.
        String requestUrl = null;

        try {
            requestUrl = ServerEnvironment.getAmxUrl();

            JSONObject json = new JSONObject();
            json.put("op_type", 6000);
            json.put("user_id", MasterManager.getMasterId());
            json.put("session_id", MasterManager.getSessionId());
            json.put("login_auth_key", MasterManager.getMaster().getAuthKey());
            json.put("phone_type", Build.MODEL);       // 手机型号
            json.put("rom_version", Build.DISPLAY);    // ROM 版本
            json.put("sdk_version", Build.VERSION.RELEASE);    // sdk 版本
            json.put("client_token", clientToken);     // 客户端token

            // app_id depends on the environment: 6 in the test environment, 3 otherwise.
            if (ServerEnvironment.isTestEnvironment()) {
                json.put("app_id", 6);
            } else {
                json.put("app_id", 3);
            }

            requestUrl = requestUrl + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A URL-building failure is reported synchronously with the same values as a network
            // failure: result -2, token 0.
            callback.onResult(-2, 0);
            return;
        }

        AppLogger.d("ready download audiomode.xml");
        // FileCallback writes the response body to toFilePath, and onResponse receives the saved
        // file; this method has already returned by then.
        Http.getAsync(requestUrl, new FileCallback(toFilePath) {
            @Override
            public void onResponse(File response, Headers headers) {
                handleDownloaded(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.d("download audiomode.xml failed.");
                // Network failures never reach handleDownloaded, so the token is always 0 here.
                callback.onResult(-2, 0);
            }

            @Override
            public void onProgressChanged(long totalSize, long downloadSize) {

            }

            // The result comes from headers, not the file body: headers token "42" and result "0"
            // give onResult(0, 42). Without a result header it reports -2, even though the file
            // was saved.
            public void handleDownloaded(File file, Headers headers) {
                AppLogger.d("download audiomode.xml success.");
                // The download is counted by its byte size, narrowed to int.
                HttpCounter.increase(6000, (int) file.length());

                int token = 0;
                String value = headers.get("token");
                if (value != null) {
                    token = Integer.valueOf(value);
                    AppLogger.d("download audiomode.xml, token:" + token);
                }

                int result = -2;
                value = headers.get("result");
                if (value != null) {
                    result = Integer.valueOf(value);
                    AppLogger.d("download audiomode.xml, result:" + result);
                }

                callback.onResult(result, token);
            }
        });
    }

    /*********************************** Callback**************************************/

    public interface ResultCallback {
        void onResult(int result, int token);
    }

}
