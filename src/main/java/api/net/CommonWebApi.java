/*
 * Wraps the app's HTTP calls to several backend endpoints as static methods. Most methods put
 * their request parameters in a JSON object, URL-encode it into a json query parameter and send it
 * through Http. The outcome goes to a CompletionListener as an ApiResult that starts as a failure
 * and becomes a success on a zero "code", or to one of the two callback interfaces declared here.
 * Identity and version fields come from MasterManager, VersionManager and ChannelInfo, and
 * buildBaseParams gathers the set several calls share. CDN downloads share one request per URL
 * through pendingCallbacks, and zip extraction is serialized through a static lock.
 */
package api.net;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import booter.model.ServerStatus;
import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.utils.UnidUtils;
import common.ServerEnvironment;
import common.channel.ChannelInfo;
import common.model.BannerAd;
import common.model.VersionInfo;
import common.cache.VersionManager;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the only shared state is pendingCallbacks and lock.
 */
public class CommonWebApi {

    /**
     * Maps each in-flight CDN download URL to every callback waiting on it. An entry exists from
     * the first registration until that download finishes, and it is read and changed only inside
     * the two synchronized helpers below.
     */
    private static Map<String, List<DownloadCallback>> pendingCallbacks = new HashMap<>();

    /**
     * Receives only a success flag; the file itself is written to the path of the call that
     * started the download.
     */
    public interface DownloadCallback {
        void onResult(boolean success);
    }

    /**
     * Requests the banner ad list and delivers it through callback. The result stays unsuccessful
     * with no data unless the server answers code 0 and every list entry parses.
     */
    public static void fetchBannerAds(CompletionListener<List<BannerAd>> callback) {

        // One result object is shared by every branch below, so whichever branch runs hands the
        // same instance to the listener.
        final ApiResult<List<BannerAd>> result = new ApiResult<>(false);
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1044);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("user_from", ChannelInfo.getChannel());
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("adv_type", 2);

            // The whole parameter object travels URL-encoded in the json query parameter rather
            // than as separate query fields.
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("getBannerAdvertisement url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                // Counted under operation 1044, the same number sent as op_type, with the raw
                // response text.
                HttpCounter.increase(1044, response.toString());
                AppLogger.d("getBannerAdvertisement result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = response.getJSONArray("list");
                        // The list is filled completely before setData, so a JSONException partway
                        // through leaves the result with no data rather than a partial list.
                        List<BannerAd> bannerAds = new ArrayList<>(jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bannerAds.add(BannerAd.parse(jsonArray.getJSONObject(i)));
                        }
                        result.setData(bannerAds);
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    callback.onCompleted(result);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Builds a CDN path of the form <cdn>7014/1/2/<path>/<version>; for example path "theme" and
     * version 3 give <cdn>7014/1/2/theme/3.
     */
    public static String buildResourceUrl(String path, int version) {
        return String.format(Locale.US,
                ServerEnvironment.getCdnUrl() + "%d/%d/%d/%s/%d",
                7014,
                1, 2, path, version);
    }

    /**
     * Downloads a CDN file to path and reports success to callback, with concurrent calls for the
     * same code, md5 and fileName sharing one request. For example code 5, md5 99 and fileName
     * "a.png" give <cdn>7015/1/5/99/a.png/0.
     */
    public static void downloadFile(int code, int md5, String fileName, String path, DownloadCallback callback) {
        String url = ServerEnvironment.getCdnUrl() + "7015/1/" + code + "/" + md5 + "/" + fileName + "/0";

        // True means a download of this URL is already running; callback has been queued on it and
        // will be called when that download ends, so no second request starts. Because the key is
        // the URL alone, a joining caller's own path argument is not used.
        if (registerPendingCallback(url, callback)) {
            return;
        }

        AppLogger.d("gz", "url:" + url, false);
        Http.getAsync(url, new FileCallback(path, Dispatcher.getMainHandler()) {
            public void handleFile(File file, Headers headers) {
                HttpCounter.increaseFile(7015, file.length());
                // Every queued callback for the URL gets true and the entry is removed, so the
                // next call for this URL starts a fresh download.
                notifyPendingCallbacks(url, true);
            }

            @Override
            public void onResponse(Object obj, Headers headers) {
                handleFile((File) obj, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // Failure clears the entry too, so a later call for the same URL sends a new
                // request instead of joining a finished one.
                notifyPendingCallbacks(url, false);
            }

            @Override
            public void onProgressChanged(long current, long total) {

            }
        });
    }

    /**
     * Returns false to the first caller of a URL, which then sends the request, and true to later
     * callers until notifyPendingCallbacks removes the entry. Example: calls A then B for one URL
     * return false then true, and both end up in the same list.
     */
    private static synchronized boolean registerPendingCallback(String url, DownloadCallback callback) {
        boolean pending;
        if (pendingCallbacks.containsKey(url)) {
            pending = true;
        } else {
            List<DownloadCallback> tmp = new ArrayList<>();
            pendingCallbacks.put(url, tmp);
            pending = false;
        }
        // Runs in both branches, so the caller that starts the download is in the list as well and
        // is notified the same way as those that joined.
        pendingCallbacks.get(url).add(callback);

        return pending;
    }

    /**
     * The list is removed before any callback runs, so a callback that calls downloadFile again
     * for the same URL registers as a new first caller. Callbacks run while the class lock is
     * held, so other registrations wait until they return. A URL with no entry is ignored.
     */
    private static synchronized void notifyPendingCallbacks(String url, boolean success) {
        List<DownloadCallback> callbacks = pendingCallbacks.remove(url);
        if (callbacks != null) {
            for (DownloadCallback callback : callbacks) {
                callback.onResult(success);
            }
        }
    }

    /**
     * Fetches the server state in the calling thread, since Http.getJson returns the response
     * itself rather than calling back. Returns null on any exception, a non-zero code or an empty
     * list, and otherwise a ServerStatus built from the first list entry only.
     */
    public static ServerStatus fetchServerStatus() {

        String url;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1119);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            // Any exception from these lookups, such as a null master from getMaster(), ends in
            // the null return below.
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("task_id", 0);

            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(),
                    "UTF-8");
            JSONObject response = Http.getJson(url);
            int code = response.getInt("code");
            if (code == 0) {
                HttpCounter.increase(1119, response);
                JSONArray jsonArray = response.getJSONArray("list");
                ServerStatus ss = new ServerStatus();

                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject obj = jsonArray.getJSONObject(0);
                    // All three fields are read with get methods, so a missing one throws and the
                    // method returns null instead of a partly filled status.
                    ss.setServerState(obj.getInt("server_state"));
                    ss.setRecoverWord(obj.getString("recover_word"));
                    ss.setUrl(obj.getString("url"));
                    return ss;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the shortening service, in the calling thread, for a short form of url and returns the
     * first non-empty url in the reply. On any exception, a non-zero code or no usable entry it
     * returns the input unchanged, so callers get back at least what they passed in.
     */
    public static String shortenUrl(String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1001);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("client_version", VersionManager.getInstalledVersion());

            JSONObject tempObj = new JSONObject();
            // The request carries a single entry, tagged with index "1".
            tempObj.put("idx", "1");
            tempObj.put("url", url);
            JSONArray urlInfo = new JSONArray();
            urlInfo.put(tempObj);

            jsonObject.put("url_info", urlInfo);

            String urlStr = ServerEnvironment.getUrlShortenerUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(),
                    "UTF-8");

            JSONObject response = Http.getJson(urlStr);

            if (response.getInt("code") == 0) {
                HttpCounter.increase(1001, response);
                JSONArray jsonArray = response.getJSONArray("url_info");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // getString throws when an entry lacks url, which leaves the loop and
                        // falls through to returning the original url.
                        String tinyUrl = obj.getString("url");
                        AppLogger.d(" getTiny url " + tinyUrl);
                        if (!TextUtils.isEmpty(tinyUrl)) {
                            return tinyUrl;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Sends the invite-activation request on a new thread with the given User-Agent header. The
     * response is discarded and errors are only printed, so the caller learns nothing of the
     * outcome.
     */
    public static void sendInviteActivation(final String ua) {
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Http.get(ServerEnvironment.getWebsiteUrlRaw() + "inviteactivation/?user_id=" + MasterManager.getMasterId(), new Headers.Builder().add("User-Agent", ua).build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds <cdn>7034/<type>/<data>/<0 or 1>; for example type "room", data "42" and autoLogin
     * true give <cdn>7034/room/42/1. type and data are inserted as given, without URL encoding.
     */
    public static String buildShareUrl(String type, String data, boolean autoLogin) {
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%s/%s/%d",
                7034, type, data, autoLogin ? 1 : 0);
    }

    /**
     * Looks up the device position from its IP address and delivers a Location whose extra Bundle
     * holds "ip" and "city". The listener is called once per outcome: parsed, failed to parse or
     * failed to connect. No branch checks callback for null, so it must be non-null.
     */
    public static void fetchIpLocation(final CompletionListener<Location> callback) {
        String url = ServerEnvironment.getIpLocationUrl();
        final ApiResult<Location> result = new ApiResult<>(false);

        // The script name is appended to the base URL with no separator added here.
        url = url + "index.php";
        // the query carries the app secret, so only the path is logged
        AppLogger.i("CommonWebAPI", "web拉取经纬度 :" + url);
        Http.getAsync(url + "?" + "appkey" + "=" + "YOUR_APP_KEY" + "&" + "app_secret" + "=" + "YOUR_APP_SECRET", new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    AppLogger.e("web拉取经纬度 :" + response.toString());
                    if (response.toString() != null && !response.toString().equals("")) {
                        // Built with an empty provider name and only coordinates set, so other
                        // Location fields such as accuracy and time keep their defaults.
                        Location location = new Location("");
                        location.setLongitude(response.getDouble("longitude"));
                        location.setLatitude(response.getDouble("latitude"));
                        // longitude, latitude and ip are read with get methods and throw when
                        // missing, which turns the whole result into a failure; city uses
                        // optString and becomes an empty string when absent.
                        String ip = response.getString("ip");
                        Bundle bundle = new Bundle();
                        bundle.putString("ip", ip);
                        bundle.putString("city", response.optString("city"));
                        result.setExtra(bundle);
                        result.setSuccess(true);
                        result.setData(location);
                    } else {
                        result.setSuccess(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                }
                // Runs after both branches and after the catch, so the listener is called exactly
                // once for every response.
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Downloads a zip archive from url into path, extracts it into that same directory, deletes
     * the archive and then reports through callback. For example path "/sdcard/res" and md5 77
     * give the archive /sdcard/res/77.zip, extracted into /sdcard/res/.
     */
    public static void downloadAndUnzip(String url, final int md5, final String path, final CompletionListener<Object> callback) {
        final String file = String.format("%s%s%d%s", path, "/", md5, ".zip");

        final ApiResult<Object> resultData = new ApiResult<>(false);
        Http.getAsync(url, new FileCallback(file) {
            @Override
            public void onResponse(Object obj, Headers headers) {
                handleFile((File) obj, headers);
            }

            @Override
            public void onFailure(Exception e) {
                resultData.setSuccess(false);
                callback.onCompleted(resultData);
            }

            public void handleFile(File file, Headers headers) {
                try {
                    // Extraction is serialized through the class-wide lock, so two archives that
                    // finish together never unzip at the same time, even into one directory.
                    // Deleting the archive happens outside the lock.
                    synchronized (lock) {
                        StorageUtil.unZip(file.getAbsolutePath(), path + "/");
                    }

                    // Reached only after unZip returns normally; an exception jumps to the catch,
                    // which reports failure and leaves the archive on disk.
                    StorageUtil.deleteDir(file.getAbsolutePath());
                    resultData.setSuccess(true);
                    callback.onCompleted(resultData);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultData.setSuccess(false);
                    callback.onCompleted(resultData);
                }
            }

            @Override
            public void onProgressChanged(long current, long total) {

            }
        });
    }

    /**
     * Shared by every downloadAndUnzip call. As a static field it is set during class
     * initialization, before any download callback can reach the synchronized block that uses it.
     */
    private static Object lock = new Object();

    /**
     * Sends tagId with the current user and device and reports through callback, which may be
     * null. The result's extra starts at Integer.MAX_VALUE and keeps it unless a reply's code is
     * read, and success is set only for code 0.
     */
    public static void updateUserTag(final int tagId, final CompletionListener<Integer> callback) {
        final ApiResult<Integer> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String reqUrl = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 1240);
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("task_id", 1);
            obj.put("c_type", 1);
            obj.put("tag_id", tagId);
            obj.put("phone_type", Build.MODEL);
            obj.put("device_token", UnidUtils.getCombinedDeviceID(AppUtils.getContext()));

            // If any lookup or the encoding throws, the listener gets the untouched failure result
            // at once and no request is sent.
            reqUrl += "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(reqUrl, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        HttpCounter.increase(1240, response);
                        result.setSuccess(true);
                    }
                    // Set for non-zero codes too, so a server refusal (the returned code) can be
                    // told apart from a network or parse failure (Integer.MAX_VALUE).
                    result.setExtra(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Logs a click on tagId using the shared base parameters plus device model and token. Unlike
     * updateUserTag, the server code goes into the result's data while extra keeps
     * Integer.MAX_VALUE. A null callback is allowed.
     */
    public static void logTagClick(int tagId, CompletionListener<Integer> callback) {
        final ApiResult<Integer> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_click_new.php?json=";
        try {
            // buildBaseParams returns a non-null object even when one of its lookups throws, so
            // tag_id and the device fields are still added.
            JSONObject obj = buildBaseParams();
            obj.put("tag_id", tagId);
            obj.put("phone_type", Build.MODEL);
            obj.put("device_token", UnidUtils.getCombinedDeviceID(AppUtils.getContext()));
            reqUrl += URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(reqUrl, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Reports whether the upload succeeded and the name the server returned, which is an empty
     * string on every failure path.
     */
    public interface UploadCallback {
        void onResult(boolean success, String fileName);
    }

    /**
     * Uploads the file at filePath as a raw octet-stream body, with its length in the JSON query.
     * With a null callback the method returns before doing anything, so nothing is uploaded.
     */
    public static void uploadAvatarFile(String filePath, final UploadCallback callback) {
        if (callback == null) {
            return;
        }

        File file = new File(filePath);
        // A missing file fails at once through the callback, without a request.
        if (!file.exists()) {
            AppLogger.d("avatar file is not exists");
            callback.onResult(false, "");
            return;
        }

        String reqUrl;
        try {
            JSONObject obj = new JSONObject();
            obj.put("op_type", 4059);
            obj.put("task_id", 1);
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("c_type", 1);
            obj.put("phone_type", Build.MODEL);
            obj.put("phone_os_version", Build.VERSION.RELEASE);
            obj.put("client_version", VersionManager.getInstalledVersion());
            obj.put("file_length", file.length());

            reqUrl = ServerEnvironment.getBlogFileUrl() + "json=" + URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false, "");
            return;
        }

        Http.postFileAsync(reqUrl, "application/octet-stream", file, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                boolean success = false;
                String fileName = "";
                try {
                    int code = response.getInt("code");
                    success = code == 0;
                    // optString yields an empty string when file_name is absent, so a zero code
                    // can still come with an empty name. If code itself is missing, getInt throws
                    // first and both values keep their failure defaults.
                    fileName = response.optString("file_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(success, fileName);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(false, "");
            }
        });
    }


    /**
     * Asks whether the app's channel is protected. success means the server answered code 0; data
     * then holds true only when is_protect equals 1, and stays unset in every other case. callback
     * must be non-null.
     */
    public static void checkChannelProtect(final CompletionListener<Boolean> callback) {
        final ApiResult<Boolean> result = new ApiResult<>(false);

        JSONObject object = new JSONObject();
        try {
            object.put("ver", VersionManager.getInstalledVersion());
            object.put("task_id", 1);
            object.put("c_type", 1);
            object.put("user_from", ChannelInfo.getChannel());

            String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/check_app_channel_protect.php?json=" + URLEncoder.encode(
                    object.toString(), "UTF-8");
            Http.getAsync(reqUrl, new JsonCallback(Dispatcher.getMainHandler()) {
                @Override
                public void onResponse(Object response, Headers headers) {
                    handleResponse((JSONObject) response, headers);
                }

                public void handleResponse(JSONObject response, Headers headers) {
                    AppLogger.d("CommonWebAPI", "response " + response.toString());
                    try {
                        if (response.getInt("code") == 0) {
                            result.setSuccess(true);
                            result.setData(response.getInt("is_protect") == 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block makes sure the listener is called once per response,
                        // including when code or is_protect is missing.
                        callback.onCompleted(result);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    AppLogger.d("CommonWebAPI", "onFailure " + e.getMessage());
                    e.printStackTrace();
                    callback.onCompleted(result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }
    }

    /**
     * Fire-and-forget share log. The reply is only written to the log and failures are ignored, so
     * callers get no outcome.
     */
    public static void logShare(int type, int shareFrom) {
        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_client_share.php?json=";
        JSONObject object = new JSONObject();
        try {
            object.put("ver", VersionManager.getInstalledVersion());
            object.put("task_id", 1);
            object.put("c_type", 1);
            object.put("user_id", MasterManager.getMasterId());
            object.put("share_type", type);
            object.put("share_from", shareFrom);

            reqUrl += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(reqUrl, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.i("insertClientShareLog", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Works like logShare without share_from, sending to the daily-sign share log.
     */
    public static void logDaySignShare(int type) {
        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_day_sign_share.php?json=";
        JSONObject object = new JSONObject();
        try {
            object.put("ver", VersionManager.getInstalledVersion());
            object.put("task_id", 1);
            object.put("c_type", 1);
            object.put("user_id", MasterManager.getMasterId());
            object.put("share_type", type);

            reqUrl += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(reqUrl, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.i("insert_log_day_sign_share", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Sends a cancellation for the userId argument, not for MasterManager's id. On a parsed reply
     * the data holds the code as a string, for example "0" with success true or "3" with success
     * false. callback must be non-null.
     */
    public static void cancelAudit(int userId, final CompletionListener<String> callback) {
        final ApiResult<String> result = new ApiResult<>(false);
        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/activity/insert_user_cancel_audit.php?json=";
        JSONObject object = new JSONObject();
        try {
            object.put("ver", VersionManager.getInstalledVersion());
            object.put("task_id", 1);
            object.put("c_type", 1);
            object.put("user_id", userId);

            reqUrl += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            callback.onCompleted(result);
            e.printStackTrace();
        }
        Http.getAsync(reqUrl, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(String.valueOf(code));

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block calls the listener even when code is missing, in which
                    // case data stays unset.
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Fetches the daily sign-in image URL; a null callback returns before any request is made. The
     * reply is read with opt methods, so parsing cannot throw: a missing code counts as -1 and
     * fails, and data holds the url field, empty when absent, whatever the code.
     */
    public static void fetchDailySignImage(final CompletionListener<String> callback) {
        if (callback == null) {
            return;
        }
        final ApiResult<String> result = new ApiResult<>(false);

        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/second/get_sign_pic_path.php?json=";

        try {
            JSONObject object = buildBaseParams();
            reqUrl += URLEncoder.encode(object.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
        }

        AppLogger.d("DailySignImage", "url" + reqUrl, false);
        Http.getAsync(reqUrl, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                int code = response.optInt("code", -1);
                result.setSuccess(code == 0);
                result.setData(response.optString("url"));

                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });

    }

    /**
     * Builds the parameter set several calls share: user id, session id, auth key, client type 1
     * and installed version. If a lookup throws, the fields added before it stay, later ones are
     * missing and the object is still returned. For example, a null master leaves only user_id and
     * session_id.
     */
    public static JSONObject buildBaseParams() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("user_id", MasterManager.getMasterId());
            object.put("session_id", MasterManager.getSessionId());
            object.put("authen_key", MasterManager.getMaster().getAuthKey());
            object.put("c_type", 1);
            object.put("ver", VersionManager.getInstalledVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Fire-and-forget click log carrying the peer id, the entry string and peerType as
     * relation_type. Both the response and failure handlers do nothing.
     */
    public static void logChatHeadClick(int peerId, String clickEntry, int peerType) {
        String url = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_click_tag_head.php?json=";
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", MasterManager.getMasterId());
            object.put("c_type", 1);
            object.put("ver", VersionManager.getInstalledVersion());
            object.put("peer_id", peerId);
            object.put("click_entry", clickEntry);
            object.put("relation_type", peerType);
            // Logged before encoding, so the JSON appears in readable form.
            AppLogger.i("CommonWebAPI", "ChatUIHeadClick urlStr=" + url + object.toString());
            url += URLEncoder.encode(object.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 添加activty页面埋点统计
     */
    public static void logUserPageClass(Class clz, CompletionListener<Integer> callback) {
        // Sends the simple name of clz, for example "MainActivity", together with the base
        // parameters and channel. On a parsed reply the data holds the code, and success is set
        // only for code 0. callback may be null.
        final ApiResult<Integer> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_user_page_class_click.php?json=";
        try {
            JSONObject obj = buildBaseParams();
            obj.put("user_from", ChannelInfo.getChannel());
            obj.put("class_name", clz.getSimpleName());
            reqUrl += URLEncoder.encode(obj.toString(), "UTF-8");

            // The URL is decoded again only for this log line; the request below uses the encoded
            // form.
            AppLogger.d("openUserPageStatistics", "url = " + URLDecoder.decode(reqUrl, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(reqUrl, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    AppLogger.d("openUserPageStatistics", "response = " + response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        result.setSuccess(true);
                    }
                    result.setData(code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Checks for a newer app version and reports success whenever a reply's code is parsed, even
     * for a non-zero code or an empty list. In that case the VersionInfo carries the current
     * version, an empty url and size 0, so a successful result does not by itself mean an update
     * exists.
     */
    public static void fetchVersionInfo(final CompletionListener<VersionInfo> callback) {
        final ApiResult<VersionInfo> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);

        String reqUrl = ServerEnvironment.getBlogBaseUrl() + "service/get_peiwoting_ver_info.php?json=";
        try {
            JSONObject obj = new JSONObject();
            obj.put("user_id", MasterManager.getMasterId());
            // Sends getCurrentVersion, while the other requests here send getInstalledVersion.
            obj.put("ver", VersionManager.getCurrentVersion());
            obj.put("c_type", 1);
            reqUrl += URLEncoder.encode(obj.toString(), "UTF-8");

            AppLogger.d("getAppVersionUpdate", "url = " + URLDecoder.decode(reqUrl, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(reqUrl, new JsonCallback() {

            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    AppLogger.d("getAppVersionUpdate", "response = " + response.toString());
                    int code = response.getInt("code");
                    int curVersion = VersionManager.getCurrentVersion();
                    String url = "";
                    String md5 = "";
                    int ksize = 0;
                    int newVersion = curVersion;
                    String log = "";
                    // Read as a string and parsed again, so list works whether the server sends it
                    // as a JSON object or as a string holding JSON.
                    String infoStr = response.optString("list", "");
                    if (code == 0 && !TextUtils.isEmpty(infoStr)) {
                        JSONObject listObj = new JSONObject(infoStr);
                        newVersion = listObj.optInt("version");
                        url = listObj.optString("url");
                        md5 = listObj.optString("md5");
                        ksize = listObj.optInt("size");

                        // Feature lines are joined with newlines and no trailing one: ["Fix A",
                        // "Add B"] gives "Fix A\nAdd B".
                        StringBuilder logSb = new StringBuilder();
                        JSONArray array = listObj.optJSONArray("features");
                        if (array != null) {
                            int count = array.length();
                            for (int i = 0; i < count; i++) {
                                logSb.append(array.getString(i));
                                if (i < count - 1) {
                                    logSb.append("\n");
                                }
                            }
                        }
                        log = logSb.toString();
                    }

                    VersionInfo versionInfo = new VersionInfo();
                    versionInfo.setCheckInterval(36000);
                    // Both current and latest version take the server's version, or the current
                    // one when no info came back; the installed version is not kept separately in
                    // the object.
                    versionInfo.setCurrentVersion(newVersion);
                    versionInfo.setVersionName("");
                    versionInfo.setLatestVersion(newVersion);
                    versionInfo.setDescription(log);
                    versionInfo.setUrl(url);
                    versionInfo.setSize(ksize);
                    versionInfo.setMd5(md5);

                    result.setSuccess(true);
                    result.setData(versionInfo);

                } catch (Exception e) {
                    // A parse failure leaves the result unsuccessful with no data, and the
                    // listener below is still called.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }
}
