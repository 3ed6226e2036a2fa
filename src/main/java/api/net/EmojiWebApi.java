/*
 * Talks to the emoji and expression-keyword services and to the CDN that serves emoji images. Most
 * request methods put a few fields into a JSONObject, URL-encode it as the json query value, and
 * send it with Http.getAsync. Their callbacks fill an ApiResult and hand it to the caller's
 * CompletionListener. downloadEmoji instead fetches bytes on the calling thread. The keyword
 * methods keep their results in the static maps of KeywordsCache rather than returning them. Logo
 * and emoji image bytes go through EmojiImageLoader, and the CDN paths come from getLogoUri and
 * getEmojiInfoUri.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.InputStreamCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ServerEnvironment;
import common.widget.emoji.type.EmojiItem;
import common.widget.emoji.type.EmojiPackage;
import common.widget.emoji.loader.EmojiImageLoader;
import common.widget.inputbox.KeywordItem;
import common.widget.inputbox.view.KeywordsCache;

@SuppressWarnings("unchecked")
public class EmojiWebApi {

    private static final String TAG = "EmojiWebAPI";

    /**
     * Requests the package list and turns each entry into an EmojiPackage carrying its id, name,
     * order and start and end times. The callback runs after every response, but the result is
     * marked successful only when the code is 0 and the whole list parses.
     */
    public static void getEmojiPackages(final CompletionListener<List<EmojiPackage>> callback) {

        final ApiResult<List<EmojiPackage>> result = new ApiResult<>();
        String url = "";

        JSONObject obj = new JSONObject();
        try {
            obj.put("op_type", 1203);
            obj.put("user_id", UserCardLoader.getMasterCard().getUserId());
            obj.put("c_type", 1);
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("task_id", MasterManager.getMasterId());
            // The JSON text is URL-encoded before it is appended, so {"op_type":1203 becomes
            // %7B%22op_type%22%3A1203 in the query and the server can decode the object intact.
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            AppLogger.d(TAG, "url  " + url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d(TAG, "response  " + response);
                try {
                    // The default of -5 makes a response with no code count as a failure, so only
                    // an explicit 0 reaches the counter and the parsing.
                    if (response.optInt("code", -5) == 0) {
                        HttpCounter.increase(1203, response);
                        List<EmojiPackage> pkgs = new ArrayList<>();
                        JSONArray pkgList = response.getJSONArray("emoji_pkg_list");
                        for (int i = 0; i < pkgList.length(); i++) {
                            JSONObject jsObj = pkgList.getJSONObject(i);
                            int cateId = jsObj.optInt("pkg_id");
                            String cateName = jsObj.optString("pkg_name");
                            int popId = jsObj.optInt("order_id");
                            EmojiPackage pack = new EmojiPackage(cateId, cateName);
                            // Both dates are parsed with the pattern shown, so a value such as
                            // 2000-01-01 00:00:00 becomes epoch milliseconds on the package.
                            Date beginDt = DateUtil.parseDate(jsObj.optString("start_dt"), "yyyy-MM-dd HH:mm:ss");
                            Date endDt = DateUtil.parseDate(jsObj.optString("end_dt"), "yyyy-MM-dd HH:mm:ss");
                            pack.setStartTime(beginDt.getTime());
                            pack.setEndTime(endDt.getTime());
                            pack.setOrderId(popId);
                            pkgs.add(pack);
                        }

                        // Success and data are set only after the loop, so a JSONException partway
                        // through leaves the result unset while the callback below still fires.
                        result.setSuccess(true);
                        result.setData(pkgs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure delivers the result untouched.
                if (callback != null) callback.onCompleted(result);
            }
        });
    }

    /**
     * Requests the details of one package by its pkg_id. The emoji_info array is passed through
     * unparsed, and optJSONArray gives null when that key is absent, so a successful result can
     * carry null data.
     */
    public static void getEmojiPackageInfo(int cateId, final CompletionListener<JSONArray> callback) {

        final ApiResult<JSONArray> result = new ApiResult<>();
        String url = "";

        JSONObject obj = new JSONObject();
        try {
            obj.put("op_type", 1204);
            obj.put("user_id", UserCardLoader.getMasterCard().getUserId());
            obj.put("c_type", 1);
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("task_id", MasterManager.getMasterId());
            obj.put("pkg_id", cateId);
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
            AppLogger.d(TAG, "url  " + url);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d(TAG, "response  " + response);
                if (response.optInt("code", -5) == 0) {
                    HttpCounter.increase(1204, response);
                    result.setSuccess(true);
                    // optJSONArray returns null instead of throwing, which is why this branch has
                    // no try block.
                    JSONArray array = response.optJSONArray("emoji_info");
                    result.setData(array);
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Fetches a package logo asynchronously and stores the stream through
     * EmojiImageLoader.saveLogo. The listener only learns success or failure, because the stream
     * is never placed in the result.
     */
    public static void downloadLogo(EmojiPackage cate, int logoType, final CompletionListener<InputStream> callback) {

        final ApiResult<InputStream> result = new ApiResult<>();

        String url = getLogoUri(cate, logoType);
        AppLogger.d(TAG, "downloadLogo: ");
        Http.getAsync(url, new InputStreamCallback() {
            @Override
            public void onResponse(InputStream response, Headers headers) {
                result.setSuccess(true);
                AppLogger.d(TAG, "onresponse " + response);
                EmojiImageLoader.saveLogo(response, cate, logoType);
                if (callback != null) callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.d(TAG, "onfailure " + e);
                if (callback != null) callback.onCompleted(result);
            }
        });
    }

    public static String getLogoUri(EmojiPackage cate, int logoType) {
        String url;
        int cateId = cate.getId();
        // Locale.US keeps the digits ASCII. With package id 12 and logoType 2, the path appended
        // to the CDN base is 7035/12/1/0/2.
        url = String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d",
                7035, cateId, 1, 0, logoType);
        AppLogger.d(TAG, "getLogoUri: url  " + url);
        return url;
    }

    /**
     * Runs the download on the calling thread and calls the listener before returning. A null byte
     * array leaves the result without success or data.
     */
    public static void downloadEmoji(EmojiItem emoji, int emojiType, final CompletionListener<InputStream> callback) {
        final ApiResult<InputStream> result = new ApiResult<>();
        byte[] content = Http.getBytes(getEmojiInfoUri(emoji, emojiType));
        if (content != null) {
            InputStream stream = new ByteArrayInputStream(content);
            // One in-memory stream serves both calls: it is passed to saveEmoji and then stored as
            // the result's data.
            EmojiImageLoader.saveEmoji(stream, emoji, emojiType);
            result.setSuccess(true);
            result.setData(stream);
        }
        if (callback != null) callback.onCompleted(result);
    }

    public static String getEmojiInfoUri(EmojiItem emoji, int emojiType) {
        String url;
        int cate = emoji.getPackageId();
        int id = emoji.getId();
        // For package 3, emoji 45 and emojiType 1, the path appended to the CDN base is
        // 7036/3/45/1.
        url = String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d",
                7036, cate, id, emojiType);
        AppLogger.d(TAG, "getEmojiInfoUri: url  " + url);
        return url;
    }

    //////////////////////////////////////对话框输入提示表情
    public static void getExpressionKeywords() {

        // Loads the keyword-to-id table behind input suggestions. The user_id field here is the
        // master id from MasterManager. Failures and non-zero codes are ignored, so the previous
        // table stays in place.
        String url = ServerEnvironment.getBlogBaseUrl() +
                "service/second/get_emoji_keyword_info.php?json=";
        JSONObject obj = new JSONObject();
        try {
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("user_id", MasterManager.getMasterId());
            url = url + URLEncoder.encode(obj.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d(TAG, "getExpressionKeywords: response  " + response);

                if (response.optInt("code", -1) == 0) {
                    try {
                        JSONArray imgArray = response.optJSONArray("list");
                        if (imgArray != null && imgArray.length() > 0) {
                            // The table is cleared only once a non-empty list has arrived, so an
                            // empty reply keeps the old entries. A JSONException during the loop
                            // leaves the table partly rebuilt.
                            KeywordsCache.keywordIndex.clear();
                            for (int j = 0; j < imgArray.length(); j++) {
                                JSONObject imgObj = imgArray.getJSONObject(j);
                                if (imgObj != null) {
                                    KeywordsCache.keywordIndex.put(imgObj.optString("k"), imgObj.optString("id"));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Exception e) {
            }

        });

    }

    /**
     * Fetches the images linked to one keyword and caches them under keywordId. The result starts
     * with true and the caller's content as data. Each failure path sets it to false, so the
     * listener gets back the same content along with the outcome.
     */
    public static void getExpressionsByKeyword(final String keywordId, String content,
                                               final CompletionListener<String> callback) {
        final ApiResult<String> result = new ApiResult<>(true);
        result.setData(content);

        String url = ServerEnvironment.getBlogBaseUrl() +
                "service/second/get_emoji_index_info.php?json=";
        JSONObject obj = new JSONObject();
        try {
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("keyword_id", keywordId);
            obj.put("user_id", MasterManager.getMasterId());
            url = url + URLEncoder.encode(obj.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d(TAG, "getExpressions: response  " + response);

                if (response.optInt("code", -1) == 0) {
                    try {
                        JSONArray imgArray = response.optJSONArray("imageinfo");
                        if (imgArray != null && imgArray.length() > 0) {
                            List<KeywordItem> keywordItems = new ArrayList<>();
                            for (int j = 0; j < imgArray.length(); j++) {
                                JSONObject imgObj = imgArray.getJSONObject(j);
                                if (imgObj != null) {
                                    String img = imgObj.optString("pic_id");
                                    // A missing ratio defaults to 1. It is scaled by 100 and
                                    // truncated, so 1.333 becomes 133 and an absent ratio becomes
                                    // 100.
                                    double ratio = imgObj.optDouble("ratio", 1);
                                    int gif = imgObj.optInt("gif");
                                    KeywordItem item = new KeywordItem(img, gif, (int) (ratio * 100));
                                    keywordItems.add(item);
                                }
                            }
                            // The cache is written only for a non-empty array. An empty array
                            // still completes with success true and leaves any earlier entry for
                            // this keyword unchanged.
                            KeywordsCache.keywordCache.put(keywordId, keywordItems);
                        }
                        // 返回回调
                        callback.onCompleted(result);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.setSuccess(false);
                        callback.onCompleted(result);
                    }
                } else {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Records that a word's expression was used. The response is only logged, and failures are
     * dropped, so callers learn nothing about the outcome.
     */
    public static void statisticsExpression(String word) {

        String url = ServerEnvironment.getBlogBaseUrl() +
                "service/log/insert_log_expression_record.php?json=";
        JSONObject obj = new JSONObject();
        try {
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("c_type", 1);
            obj.put("word", word);
            url = url + URLEncoder.encode(obj.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d(TAG, "statisticsExpression: response  " + response);
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

}
