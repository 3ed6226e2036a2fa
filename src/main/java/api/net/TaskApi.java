/*
 * Wraps task, sign-in, recommended-user and medal HTTP calls. Every method except getMedalIconUrl
 * puts a user id, the installed version and fixed fields into a JSONObject, URL-encodes it as the
 * json query value and sends it with Http.getAsync. Methods that take a CompletionListener start
 * from an ApiResult marked unsuccessful. They flip it to success only when the response's code is
 * 0, and pass that same object to the listener whether parsing succeeds, throws or the request
 * fails. The two void-only senders ignore the reply. No state is shared between calls; each
 * request owns its own result.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.signin.model.SignInRewardInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import common.ServerEnvironment;
import common.cache.VersionManager;
import task.pop.TaskInfo;
import task.pop.TaskPopInfo;

/**
 * Holds only static methods and no fields, so calls can be made from anywhere without setup.
 */
public class TaskApi {

    /**
     * Fetches a share-task URL. If building the request throws, the listener is called at once
     * with success false and no request is sent.
     */
    public static void getLimitShareTaskConfig(final CompletionListener<String> callback) {
        // One result object is shared by the early-return path and both callbacks. It only ever
        // moves from false to true.
        final ApiResult<String> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogBaseUrl() + "service/activity/get_limit_share_task_cfg.php?json=";
        try {
            JSONObject msg = new JSONObject();
            msg.put("c_type", 1);
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", 1);

            // The whole JSON text is percent-encoded so its braces, quotes and colons survive as a
            // single query value after json=.
            url += URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // getInt throws when code is absent or not numeric, and the catch then leaves
                    // success false. optString gives an empty string for a missing task_url, so a
                    // code-0 reply without it still reports success with empty data.
                    if (response.getInt("code") == 0) {
                        String url = response.optString("task_url");
                        result.setSuccess(true);
                        result.setData(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed after the try so the listener hears back on every parsed response,
                // successful or not.
                callback.onCompleted(result);
            }

            // A transport failure also reaches the listener, with success still false.
            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Reports that the given url was shared with shareType. Only success or failure is passed
     * back; data is never set.
     */
    public static void reportTaskShare(String url, int shareType, final CompletionListener callback) {
        final ApiResult<String> result = new ApiResult<>(false);
        String reportUrl = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_task_share.php?json=";
        try {
            JSONObject msg = new JSONObject();
            msg.put("c_type", 1);
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", 1);
            msg.put("url", url);
            msg.put("share_type", shareType);

            reportUrl += URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }
        Http.getAsync(reportUrl, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        result.setSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Loads sign-in reward entries. Each field is read with getInt or getString, so one entry
     * missing a field or holding a wrong type aborts the whole parse, and the listener gets
     * success false with no data.
     */
    public static void getSignInRewards(final CompletionListener<List<SignInRewardInfo>> callback) {
        final ApiResult<List<SignInRewardInfo>> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject msg = new JSONObject();
            msg.put("op_type", 1180);
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("c_type", 1);
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", 1);
            // Here the endpoint is the client URL itself, and the encoded JSON is appended with
            // its own ?json= prefix.
            url += "?json=" + URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        // HttpCounter.increase receives the same op_type, 1180, that was put into
                        // the request.
                        HttpCounter.increase(1180, response);
                        List<SignInRewardInfo> rewards = new ArrayList<>();
                        // getJSONArray throws rather than returning null when list is missing,
                        // which sends control to the catch with success still false.
                        JSONArray array = response.getJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                SignInRewardInfo info = new SignInRewardInfo();
                                info.setRewardId(obj.getInt("reward_id"));
                                info.setRewardCount(obj.getInt("reward_count"));
                                info.setType(obj.getInt("reward_type"));
                                info.setSignInNum(obj.getInt("sign_num"));
                                info.setUpdateDate(obj.getString("upd_dt"));
                                info.setIsLoop(obj.getInt("is_loop"));
                                // Entries with sign_num above 365 are dropped. Given sign_num
                                // values 1, 200 and 400, the list keeps the first two; zero and
                                // negative values pass.
                                if (info.getSignInNum() <= 365) {
                                    rewards.add(info);
                                }
                            }
                        }
                        // Success is set only after the loop completes, so a partially built list
                        // is never reported as success.
                        result.setSuccess(true);
                        result.setData(rewards);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Loads recommended users into TaskPopInfo items. The extra value starts at Integer.MAX_VALUE
     * and is not changed anywhere in this method.
     */
    public static void getRecommendApprentices(final CompletionListener<List<TaskPopInfo>> callback) {
        final ApiResult<List<TaskPopInfo>> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject msg = new JSONObject();
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("c_type", 1);
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", MasterManager.getMasterId());
            // The logged URL carries the raw JSON, while the request below uses the encoded form.
            AppLogger.d("getRecommendApprentices url:" + ServerEnvironment.getBlogBaseUrl() + "service/get_new_user_list.php?json=" + msg.toString(), false);
            url = ServerEnvironment.getBlogBaseUrl() + "service/get_new_user_list.php?json=" + URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        // Success is set before the list is read. A code-0 reply with no list
                        // array reports success without setData being called, and an exception
                        // inside the loop also leaves success true with no data.
                        result.setSuccess(true);
                        JSONArray array = response.optJSONArray("list");
                        if (array != null) {
                            List<TaskPopInfo> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                TaskPopInfo task = new TaskPopInfo();
                                // optInt and optString fill in 0 or an empty string for missing
                                // keys, so incomplete entries are kept instead of aborting. Each
                                // key goes to the setter beside it, e.g. area into setIconUrl and
                                // birthday into setButtonText.
                                task.setId(obj.optInt("user_id"));
                                task.setType(obj.optInt("gender"));
                                task.setName(obj.optString("user_name"));
                                task.setIconUrl(obj.optString("area"));
                                task.setDescription(obj.optString("signature"));
                                task.setButtonText(obj.optString("birthday"));
                                list.add(task);
                            }
                            result.setData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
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
     * Sends the same request as getRecommendApprentices and parses the reply the same way. It adds
     * rookie_list carrying the caller's id string and gender carrying rank.
     */
    public static void getRecommendApprenticesByUserList(String userIds, int rank, final CompletionListener<List<TaskPopInfo>> callback) {
        final ApiResult<List<TaskPopInfo>> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject msg = new JSONObject();
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("c_type", 1);
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", MasterManager.getMasterId());
            msg.put("rookie_list", userIds);
            msg.put("gender", rank);
            AppLogger.d("getRecommendApprenticeWithUserList url:" + ServerEnvironment.getBlogBaseUrl() + "service/get_new_user_list.php?json=" + msg.toString(), false);
            url = ServerEnvironment.getBlogBaseUrl() + "service/get_new_user_list.php?json=" + URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        result.setSuccess(true);
                        JSONArray array = response.optJSONArray("list");
                        if (array != null) {
                            List<TaskPopInfo> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                TaskPopInfo task = new TaskPopInfo();
                                task.setId(obj.optInt("user_id"));
                                task.setType(obj.optInt("gender"));
                                task.setName(obj.optString("user_name"));
                                task.setIconUrl(obj.optString("area"));
                                task.setDescription(obj.optString("signature"));
                                task.setButtonText(obj.optString("birthday"));
                                list.add(task);
                            }
                            result.setData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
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
     * Sends a log request and discards the reply. Both callbacks are empty, so nothing is reported
     * back to the caller.
     */
    public static void logOldBeltTaskEntry() {
        ApiResult<String> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject msg = new JSONObject();
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("c_type", 1);
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", MasterManager.getMasterId());
            AppLogger.d("getRecommendApprentices url:" + ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_old_belt_new_task_entry.php?json=" + msg.toString(), false);
            url = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_old_belt_new_task_entry.php?json=" + URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Loads medal entries for userId, while task_id carries the current master id. Like
     * getSignInRewards, it reports success only after every entry parses.
     */
    public static void getMedalList(int userId, final CompletionListener<List<TaskInfo>> callback) {
        final ApiResult<List<TaskInfo>> result = new ApiResult<>(false);
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject msg = new JSONObject();
            msg.put("op_type", 1179);
            msg.put("user_id", userId);
            msg.put("c_type", 1);
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", MasterManager.getMasterId());
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the URL in its encoded form, exactly as it is sent.
        AppLogger.d("getMedalData url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("getMedalData res:" + response, false);
                try {
                    if (response.getInt("code") == 0) {
                        // The counter is given the same op_type, 1179, used in the request.
                        HttpCounter.increase(1179, response);
                        List<TaskInfo> list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                TaskInfo task = new TaskInfo();
                                // Each medal key is stored in the setter beside it, e.g. medal_id
                                // into setTaskId and weight into setSortOrder. The getInt and
                                // getString calls make any missing or mistyped key abort the whole
                                // parse.
                                task.setTaskId(obj.getInt("medal_id"));
                                task.setType(obj.getInt("pre_medal_id"));
                                task.setProgress(obj.getInt("next_medal_id"));
                                task.setSortOrder(obj.getInt("weight"));
                                task.setTitle(obj.getString("medal_name"));
                                task.setDescription(obj.getString("picture"));
                                task.setIconUrl(obj.getString("medal_desc"));
                                task.setCurrentCount(obj.getInt("medal_type"));
                                task.setTargetCount(obj.getInt("medal_level"));
                                task.setStatus(obj.getInt("min_progess"));
                                task.setTimeLimit(obj.getInt("max_progess"));
                                task.setDetailText(obj.getString("get_condition"));
                                task.setActionText(obj.getString("get_prompt"));
                                task.setLinkUrl(obj.getString("unit"));
                                task.setLevel(obj.getInt("upd_dt"));
                                list.add(task);
                            }
                        }
                        result.setSuccess(true);
                        result.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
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
     * Appends _g to the name when isGrey is true, e.g. star becomes star_g. It then builds the URL
     * through CommonWebApi.buildShareUrl with the key medal and false as the third argument.
     */
    public static String getMedalIconUrl(String url, boolean isGrey) {
        return CommonWebApi.buildShareUrl("medal", isGrey ? (url + "_g") : url, false);
    }

    /**
     * 师父上报学徒已读短信
     */
    public static void reportApprenticeMessageRead(long smsId, int apprenticeId, int isRead) {
        // Sends the report and ignores the reply. smsId, apprenticeId and isRead go out as sms_id,
        // peer_id and is_read, with task_id fixed at 1001.
        String url = null;
        try {
            JSONObject msg = new JSONObject();
            msg.put("user_id", MasterManager.getMasterId());
            msg.put("c_type", 1);
            msg.put("ver", VersionManager.getInstalledVersion());
            msg.put("task_id", 1001);
            msg.put("sms_id", smsId);
            msg.put("peer_id", apprenticeId);
            msg.put("is_read", isRead);
            AppLogger.d("StatisticsApprenticeReadMessage url:" + ServerEnvironment.getBlogBaseUrl() + "service/second/update_tutor_sms_stat.php?json=" + msg.toString(), false);
            url = ServerEnvironment.getBlogBaseUrl() + "service/second/update_tutor_sms_stat.php?json=" + URLEncoder.encode(msg.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }
}
