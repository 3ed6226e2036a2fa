/*
 * Wraps the invitation and sharing endpoints. Each method builds a JSON parameter object,
 * URL-encodes it into a json= query on a ServerEnvironment base URL, sends it with Http.getAsync,
 * and parses the JsonCallback response into an ApiResult for a CompletionListener. Parameters
 * combine the current master id from MasterManager, the installed version and per-call fields.
 * buildShareUrl is shared by the two share-code fetches, while submitInviteCode and the rank list
 * start from CommonWebApi.buildBaseParams. Most failures, whether in URL building, transport or
 * JSON parsing, end in a listener call with a non-successful result; reportUserShare has no
 * listener at all.
 */
package api.net;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.UnidUtils;

import common.ServerEnvironment;
import common.cache.VersionManager;
import invitation.model.InvitationCode;
import invitation.model.InvitationDetail;
import invitation.model.InvitationRank;
import invitation.model.InvitationRecord;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteApi {

    /**
     * 获取邀请码
     */
    public static void fetchInviteCode(int shareType, CompletionListener<String> listener) {
        // Without a listener there is nobody to report to, so no request is sent.
        if (listener == null)
            return;

        String url = buildShareUrl(shareType);
        // buildShareUrl returns an empty string when building failed, and that is reported at once
        // as a failed result.
        if (TextUtils.isEmpty(url)) {
            listener.onCompleted(new ApiResult<>(false));
            return;
        }

        // Created before the request so the anonymous callback can fill it and pass the same
        // object on every response path.
        final ApiResult<String> result = new ApiResult<>();
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onCompleted(new ApiResult<>(false));
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        String invitationCode = response.getString("invit_code");
                        if (invitationCode != null) {
                            result.setData(invitationCode);
                            result.setSuccess(true);
                            listener.onCompleted(result);
                        }
                    } else {
                        // A non-zero code passes the result untouched; its success flag is
                        // whatever the no-argument constructor set.
                        listener.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onCompleted(result);
                }
            }
        });
    }

    /**
     * 获取邀请码及海报图片地址
     */
    public static void fetchInvitationPoster(int shareType, CompletionListener<InvitationCode> listener) {
        if (listener == null)
            return;
        String url = buildShareUrl(shareType);
        if (TextUtils.isEmpty(url)) {
            listener.onCompleted(new ApiResult<>(false));
            return;
        }

        final ApiResult<InvitationCode> result = new ApiResult<>();
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onCompleted(new ApiResult<>(false));
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        InvitationCode invitationCode = new InvitationCode();
                        // The poster's head and tail image URLs go into headImage and contentImage
                        // of the same InvitationCode.
                        invitationCode.code= response.getString("invit_code");
                        invitationCode.headImage = response.getString("head_url");
                        invitationCode.contentImage = response.getString("tail_url");

                        result.setData(invitationCode);
                        result.setSuccess(true);
                        listener.onCompleted(result);
                    } else {
                        listener.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onCompleted(result);
                }
            }
        });
    }

    /**
     * Builds the op 1243 URL from the master id, installed version, combined device id and share
     * type. It returns an empty string instead of throwing when any step fails, which is the
     * signal both callers test with TextUtils.isEmpty.
     */
    private static String buildShareUrl(int shareType) {
        JSONObject param = new JSONObject();
        String domain = "";
        try{
            param.put("op_type", 1243);
            param.put("user_id", MasterManager.getMasterId());
            param.put("c_type", 1);
            param.put("ver", VersionManager.getInstalledVersion());
            param.put("task_id", 1);
            param.put("device_token", UnidUtils.getCombinedDeviceID(AppUtils.getContext()));
            param.put("share_type", shareType);
            String blogClientUrl = ServerEnvironment.getBlogClientUrl();
            domain = blogClientUrl + "?json=" + URLEncoder.encode(param.toString(), "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * 获取邀请图片列表
     */
    public static void fetchInvitationImageList(CompletionListener<List<InvitationCode>> listener) {
        if (listener == null)
            return;

        final ApiResult<List<InvitationCode>> result = new ApiResult<>(false);

        String url;
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", MasterManager.getMasterId());
            param.put("c_type", 1);
            param.put("ver", VersionManager.getInstalledVersion());
            param.put("task_id", 1);
            url = ServerEnvironment.getBlogBaseUrl() + "service/second/get_invitation_image_list.php?json=" + URLEncoder.encode(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the URL is reported right away and no request is sent.
            listener.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onCompleted(result);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    // optInt with -1 turns a missing code into a plain failure instead of an
                    // exception.
                    int code = response.optInt("code", -1);
                    result.setSuccess(code == 0);
                    if (result.isSuccess()) {
                        List<InvitationCode> invitationCodeList = new ArrayList<>();
                        // A successful response without "list" still succeeds, with an empty list
                        // as data.
                        if (response.has("list")) {
                            JSONArray jsonArray = response.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                InvitationCode invitationCode = new InvitationCode();
                                // Each entry's "url" becomes headImage and its "id" becomes
                                // subtitle; absent keys leave those fields at the InvitationCode
                                // defaults.
                                if (jsonObject.has("url")) {
                                    invitationCode.headImage = jsonObject.getString("url");
                                }
                                if (jsonObject.has("id")) {
                                    invitationCode.subtitle = jsonObject.getString("id");
                                }
                                invitationCodeList.add(invitationCode);
                            }
                        }

                        result.setData(invitationCodeList);
                    }
                    listener.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCompleted(result);
                }
            }
        });
    }

    /**
     * 邀请详情 - 待邀人信息
     */
    public static void fetchInviteeInfo(long masterId, CompletionListener<InvitationDetail> listener) {
        if (listener == null)
            return;

        final ApiResult<InvitationDetail> result = new ApiResult<>(false);

        String url;
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", MasterManager.getMasterId());
            param.put("ver", VersionManager.getInstalledVersion());
            param.put("task_id", 1);
            param.put("symbol", masterId);
            url = ServerEnvironment.getBlogBaseUrl() + "service/second/get_invitee_info.php?json=" + URLEncoder.encode(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onCompleted(result);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.optInt("code", -1);
                    result.setSuccess(code == 0);
                    if (result.isSuccess()) {
                        InvitationDetail invitationDetail = new InvitationDetail();
                        if (response.has("sum")) {
                            invitationDetail.title = response.getString("sum");
                        }
                        if (response.has("money")) {
                            invitationDetail.description = response.getString("money");
                        }
                        if (response.has("finish")) {
                            // visible is true only when "finish" equals 0; without that key it
                            // keeps its default.
                            invitationDetail.visible = response.getInt("finish") == 0;
                        }

                        if (response.has("list")) {
                            JSONArray jsonArray = response.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                InvitationRecord record = new InvitationRecord();
                                // The "user_id" value is stored twice: as a string in nickname
                                // and, through optInt, as a number in userId, which becomes 0 if
                                // it is not numeric.
                                if (jsonObject.has("user_id")) {
                                    record.nickname = jsonObject.getString("user_id");
                                    record.userId = jsonObject.optInt("user_id");
                                }
                                if (jsonObject.has("date")) {
                                    // The record's avatar field receives the "date" value and its
                                    // time field the "symbol" value, as mapped here.
                                    record.avatar = jsonObject.getString("date");
                                }
                                if (jsonObject.has("symbol")) {
                                    record.time = jsonObject.getLong("symbol");
                                }

                                // Records are appended to the list InvitationDetail provides. An
                                // exception partway through the list skips setData, so the
                                // listener gets a result whose success is already true but whose
                                // data is unset.
                                invitationDetail.records.add(record);
                            }
                        }

                        result.setData(invitationDetail);
                    }
                    listener.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCompleted(result);
                }
            }
        });
    }

    // 上报用户分享信息
    public static void reportUserShare(int shareType, int sharePosition, int shareChannel, String picId, String posId) {
        String url;
        try {
            JSONObject param = new JSONObject();
            param.put("user_id", MasterManager.getMasterId());
            param.put("c_type", 1);
            param.put("ver", VersionManager.getInstalledVersion());
            param.put("task_id", 1);
            param.put("share_type",  shareType);
            param.put("share_entry", sharePosition);
            param.put("share_channel", shareChannel);
            param.put("pic_id", picId);
            param.put("pos_id", posId);
            url = ServerEnvironment.getBlogBaseUrl() + "service/second/insert_user_share_info.php?json=" + URLEncoder.encode(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {

            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.optInt("code", -1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交邀请码
     */
    public static void submitInviteCode(String code, CompletionListener<Integer> listener, boolean isNewVersion) {
        if (listener == null)
            return;

        final ApiResult<Integer> result = new ApiResult<>(false);

        String url;
        try {
            JSONObject param = CommonWebApi.buildBaseParams();
            param.put("op_type", 1244);
            param.put("task_id", 1);
            param.put("invit_code", code != null ? code : "");
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onCompleted(result);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    int code = response.optInt("code", -1);
                    result.setData(code);
                    result.setSuccess(code == 0);
                    listener.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onCompleted(result);
                }
            }
        });
    }


    /**
     * 徒弟排名
     **/
    public static void fetchApprenticeRankList(final int begin, final String rankName, final CompletionListener<List<InvitationRank>> listener) {
        final ApiResult<List<InvitationRank>> result = new ApiResult<>(false);
        String baseUrl = ServerEnvironment.getBlogBaseUrl();
        String url;
        try {
            JSONObject jo = CommonWebApi.buildBaseParams();

            jo.put("task_id", MasterManager.getMasterId());

            jo.put("symbol", rankName);
            jo.put("rank_type", begin);
            // The path starts with a slash and is appended directly after getBlogBaseUrl's value.
            url = baseUrl + "/service/second/get_master_income_rank_list.php?json=" + URLEncoder.encode(jo.toString(), "UTF-8");
            AppLogger.e("getAcceptApprenticeRankList urlStr = " + url);
        } catch (Exception e) {
            if (listener != null) {
                listener.onCompleted(result);
            }
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (listener != null) {
                    result.setSuccess(false);
                    listener.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                AppLogger.e("getAcceptApprenticeRankList response: " + response.toString());
                try {
                    int returnCode = response.getInt("code");
                    result.setSuccess(returnCode == 0);
                    // finished is set from "finish" before success is checked; it is true when the
                    // key is 0 or missing.
                    result.setFinished(response.optInt("finish", 0) == 0);
                    if (result.isSuccess()) {
                        // rank_type and count are read with getInt, so a successful response
                        // lacking either one throws and is reported with success reset to false.
                        int currentRankType = response.getInt("rank_type");
                        int totalCount = response.getInt("count");
                        List<InvitationRank> rankInfoList = new ArrayList<>();
                        JSONArray jsonArray = response.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                InvitationRank rankInfo = InvitationRank.fromJson(jsonObject);
                                // Every entry gets setCount called with the response-level
                                // rank_type, not a per-entry value.
                                rankInfo.setCount(currentRankType);
                                rankInfoList.add(rankInfo);
                            }
                        }
                        // The server's "symbol" goes into extra, or an empty string when it is
                        // absent.
                        String symbol = response.optString("symbol", "");
                        result.setExtra(symbol);
                        result.setData(rankInfoList);
                    }

                    if (listener != null) {
                        listener.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (listener != null) {
                        listener.onCompleted(result);
                    }
                }
            }
        });
    }

}
