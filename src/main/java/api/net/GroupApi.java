/*
 * Sends group-related server requests. Each request builds a JSON object with an op_type code and
 * client fields, URL-encodes it into a json query parameter, and sends it asynchronously through
 * Http. A response counts as successful only when its code field is 0. The upload and list
 * responses are also counted with HttpCounter, and list entries are parsed by the private helpers
 * into GroupInfo or GroupMemberInfo. Results reach the caller through a CompletionListener
 * carrying an ApiResult or GroupResult, or through a boolean ResultCallback, while the report
 * request only shows a toast. Paged searches hand back a cursor (login_dt, order_id or symbol) and
 * a finished flag.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.model.GroupMemberInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import message.content.GroupMessage;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.FocusInfo;
import message.content.TextData;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupApi {

    /**
     * Posts the file as image/jpeg, with its metadata carried in the json query parameter, and
     * reports true only for response code 0. The groupId is sent in the user_id field. A null
     * callback makes the method do nothing. A missing file, or an error while building the URL,
     * reports false before any network call.
     */
    public static void uploadAvatar(int groupId, String filePath, String groupName, final ResultCallback callback) {
        if (callback == null) return;
        File avatarFile = new File(filePath);
        if (!avatarFile.exists()) {
            AppLogger.d("avatar file is not exists");
            callback.onResult(false);
            return;
        }
        String url;
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("op_type", 0x0bc2);
            reqJson.put("user_id", groupId);
            reqJson.put("session_id", MasterManager.getSessionId());
            reqJson.put("authen_key", MasterManager.getMaster().getAuthKey());
            reqJson.put("task_id", 1);
            reqJson.put("c_type", 1);
            reqJson.put("client_version", VersionManager.getInstalledVersion());
            reqJson.put("file_length", avatarFile.length());
            reqJson.put("group_name", groupName);

            // URL-encoding as UTF-8 turns the braces, quotes and colons of the JSON text into
            // percent escapes, so it can sit safely after "?json=".
            url = ServerEnvironment.getAvatarUploadUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
            return;
        }
        // This is the only request here that gives JsonCallback a handler, the main one from
        // Dispatcher; the others use its no-argument constructor.
        Http.postFileAsync(url, "image/jpeg", avatarFile, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                // result stays false if code is missing or not an int, and in that case the
                // exception also skips the HttpCounter call.
                boolean result = false;
                try {
                    result = response.getInt("code") == 0;
                    HttpCounter.increase(0x0bc2, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onResult(false);
            }
        });

    }

    /**
     * Appends the op type, group id and index as path segments to the CDN URL: 7034 for a
     * thumbnail, 7033 for full size. For example, groupId 12, index 3 and a thumbnail give the CDN
     * URL followed by "7034/12/3". Locale.US keeps the digits ASCII on any device locale.
     */
    public static String buildPhotoUrl(int groupId, boolean isThumbnail, int index) {
        int opType = isThumbnail ? 7034 : 7033;
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d", opType, groupId, index);
    }

    /**
     * 根据标签获取群列表
     */
    public static void getGroupListByLabel(int type, String area, String loginDt, final CompletionListener<List<GroupInfo>> callback) {
        // One result is created up front, and every path, including the synchronous catch at the
        // end, hands this same instance to the listener.
        final GroupResult result = new GroupResult();
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("op_type", 0x482);
            reqJson.put("user_id", MasterManager.getMasterId());
            reqJson.put("c_type", 1);
            reqJson.put("ver", VersionManager.getInstalledVersion());
            reqJson.put("area", area);
            //-1 存储区域标志位
            if (type == -1) {
                reqJson.put("is_province", 1);
                type = 0;
                AppLogger.d("GroupByLabel reqJson:" + reqJson.toString());
            } else {
                reqJson.put("is_province", 0);
            }
            reqJson.put("tag_id", type);
            // The login_dt returned by the server is stored on the result as loginDt, so a caller
            // can pass it back here as loginDt.
            reqJson.put("login_dt", loginDt);
            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.d("GroupByLabel list req:" + url);
            AppLogger.d("GroupByLabel req:" + reqJson.toString());

            Http.getAsync(url, new JsonCallback() {
                @Override
                public void onResponse(JSONObject response, Headers headers) {
                    HttpCounter.increase(0x482, response.toString());
                    GroupManager.logGroupMessage("resJson.toString():" + response.toString());
                    try {
                        result.setSuccess(response.getInt("code") == 0);
                        if (result.isSuccess()) {
                            List<GroupInfo> groups = new ArrayList<>();
                            // group_info, login_dt and finish must all be present. Otherwise
                            // org.json throws a JSONException, and the catch below reports failure
                            // instead of a partial page.
                            JSONArray groupInfoList = response.getJSONArray("group_info");
                            result.setLoginDt(response.getString("login_dt"));
                            if (groupInfoList != null) {
                                for (int i = 0; i < groupInfoList.length(); i++) {
                                    JSONObject groupInfoJson = groupInfoList.getJSONObject(i);
                                    // An entry that fails to parse comes back null and is skipped,
                                    // so one bad entry does not fail the whole page.
                                    GroupInfo groupInfo = parseGroupInfo(groupInfoJson);
                                    if (groupInfo != null) {
                                        groups.add(groupInfo);
                                    }
                                }
                            }
                            result.setData(groups);
                            // A finish value of 0 makes finished true, and any other value, such
                            // as 1, leaves it false. If finish is missing, data has already been
                            // set when the exception turns the result into a failure.
                            result.setFinished(response.getInt("finish") == 0);
                            callback.onCompleted(result);
                        } else {
                            result.setSuccess(false);
                            callback.onCompleted(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }
    }

    /**
     * 根据关键字获取群列表
     */
    public static void getGroupListByKeyword(String keyword, String orderId, final CompletionListener<List<GroupInfo>> callback) {
        // Unlike the label search, each outcome gets its own GroupResult. A failure delivers a
        // fresh one whose success is false and whose data is null. Entries are parsed with
        // parseGroupSummary, and the returned order_id is stored as orderId, the same value this
        // method takes as an argument.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 0x483);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("query", keyword);
            jsonObject.put("order_id", orderId);
            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
            GroupManager.logGroupMessage("GroupByKeyWord req:" + jsonObject.toString());
            Http.getAsync(url, new JsonCallback() {
                @Override
                public void onResponse(JSONObject response, Headers headers) {
                    HttpCounter.increase(0x483, response.toString());
                    GroupManager.logGroupMessage("resJson.toString():" + response.toString());
                    try {
                        GroupResult result = new GroupResult();
                        result.setSuccess(response.getInt("code") == 0);
                        if (result.isSuccess()) {
                            List<GroupInfo> groups = new ArrayList<>();
                            JSONArray groupInfoList = response.getJSONArray("group_info");
                            result.setOrderId(response.getString("order_id"));
                            if (groupInfoList != null) {
                                for (int i = 0; i < groupInfoList.length(); i++) {
                                    JSONObject groupInfoJson = groupInfoList.getJSONObject(i);
                                    GroupInfo groupInfo = parseGroupSummary(groupInfoJson);
                                    if (groupInfo != null) {
                                        groups.add(groupInfo);
                                    }
                                }
                            }
                            result.setData(groups);
                            // finished follows the same rule as in the label search: finish 0
                            // means true.
                            result.setFinished(response.getInt("finish") == 0);
                            callback.onCompleted(result);
                        } else {
                            callback.onCompleted(new GroupResult());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onCompleted(new GroupResult());
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    callback.onCompleted(new GroupResult());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new GroupResult());
        }
    }

    /**
     * 查看群内指定成员列表(0x04ab)
     *
     * @param groupId 群Id
     */
    public static void getGroupMembersByFilter(int groupId, int type, String key, CompletionListener<List<GroupMemberInfo>> callback) {
        // Starts as a failure and is shared by every path, as in the label search.
        ApiResult<List<GroupMemberInfo>> result = new ApiResult<>(false);
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("op_type", 0x04ab);
            reqJson.put("user_id", MasterManager.getMasterId());
            reqJson.put("group_id", groupId);
            reqJson.put("order_type", type);
            // The key is sent as symbol. The response's symbol comes back through extra, typed as
            // Object, so callers read it as a String by casting.
            reqJson.put("symbol", key);

            reqJson.put("c_type", 1);
            reqJson.put("ver", VersionManager.getInstalledVersion());

            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(reqJson.toString(), "UTF-8");
            AppLogger.d("GroupByFilter list req:" + url);
            AppLogger.d("GroupByFilter req:" + reqJson.toString());

            Http.getAsync(url, new JsonCallback() {
                @Override
                public void onResponse(JSONObject response, Headers headers) {
                    HttpCounter.increase(0x04ab, response.toString());
                    GroupManager.logGroupMessage("resJson.toString():" + response.toString());
                    try {
                        result.setSuccess(response.getInt("code") == 0);
                        if (result.isSuccess()) {
                            List<GroupMemberInfo> list = new ArrayList<>();
                            JSONArray memberList = response.getJSONArray("list");
                            if (memberList != null) {
                                for (int i = 0; i < memberList.length(); i++) {
                                    JSONObject memberJsonObj = memberList.getJSONObject(i);
                                    GroupMemberInfo groupMemberInfo = parseGroupMember(memberJsonObj);
                                    if (groupMemberInfo != null) {
                                        list.add(groupMemberInfo);
                                    }
                                }
                            }
                            // count is read and discarded, but it must still be an int, or the
                            // JSONException path reports failure.
                            response.getInt("count");
                            String symbol = response.getString("symbol");
                            boolean finished = response.getInt("finish") == 0;
                            result.setFinished(finished);
                            result.setExtra(symbol);
                            result.setData(list);
                            callback.onCompleted(result);
                        } else {
                            result.setSuccess(false);
                            callback.onCompleted(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }
    }


    /**
     * Copies fixed keys into a GroupMemberInfo, with each setter taking the key on its own line.
     * Any missing or mistyped key logs the exception and returns null, so a member is either
     * complete or dropped by the caller.
     */
    private static GroupMemberInfo parseGroupMember(JSONObject memberJsonObj) {
        if (memberJsonObj == null) return null;
        try {
            GroupMemberInfo member = new GroupMemberInfo();
            member.setRank(memberJsonObj.getInt("group_id"));
            member.setUserId(memberJsonObj.getInt("member_id"));
            member.setName(memberJsonObj.getString("member_name"));
            member.setMicOn(memberJsonObj.getInt("birthday"));
            member.setSeatIndex(memberJsonObj.getInt("gender"));
            member.setJoinTime(memberJsonObj.getInt("member_set"));
            member.setSpeakTime(memberJsonObj.getInt("sms_id"));
            member.setAvatarUrl(memberJsonObj.getString("active_dt"));
            member.setLevel(memberJsonObj.getInt("join_dt"));
            return member;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reads only group_id and is_open. An is_open of 1 sets open, and any other integer, such as 0
     * or 2, clears it. Null input or a bad key returns null.
     */
    private static GroupInfo parseGroupInfo(JSONObject groupInfoJson) {
        if (groupInfoJson == null) return null;
        try {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(groupInfoJson.getInt("group_id"));
            groupInfo.setOpen(groupInfoJson.getInt("is_open") == 1);
            return groupInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the same two fields and rules as parseGroupInfo; the keyword search uses this parser
     * and the label search uses the other.
     */
    private static GroupInfo parseGroupSummary(JSONObject groupInfoJson) {
        if (groupInfoJson == null) return null;
        try {
            GroupInfo groupInfo = new GroupInfo();
            groupInfo.setId(groupInfoJson.getInt("group_id"));
            groupInfo.setOpen(groupInfoJson.getInt("is_open") == 1);
            return groupInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * uploadAvatar calls this with true only when the server returns code 0, and with false
     * otherwise.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Builds the report from the message, its group's cached info and the signed-in user.
     * master_id and master_name are both taken from the group id. There is no callback to the
     * caller: the only feedback is a toast when the server returns code 0.
     */
    public static void reportGroupMessage(GroupMessage message) {
        GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(message.getGroupId());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("task_id", 1);
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("group_id", message.getGroupId());
            jsonObject.put("group_name", groupInfo.getName());
            jsonObject.put("reported_id", message.getSenderId());
            jsonObject.put("reported_name", message.getSenderName());
            jsonObject.put("master_id", message.getGroupId());
            jsonObject.put("master_name", UserCardLoader.getUserCard(message.getGroupId()).getUserName());
            jsonObject.put("report_id", MasterManager.getMasterId());
            jsonObject.put("report_name", MasterManager.getMasterName());
            // Type 0 uses report_type 1 with the text, and type 3 also uses 1 with a file path.
            // Types 2 and 27 use 3, and type 1 uses 4. Any other type, or content that fails to
            // decode, sends the report without these two keys. The path and file name are joined
            // with "/", so "a/b" and "c.jpg" become "a/b/c.jpg".
            if (message.getMsgType() == 0) {
                TextData textData = message.getContent(TextData.class);
                if (textData != null) {
                    jsonObject.put("report_type", 1);
                    jsonObject.put("report_content", textData.getText());
                }
            } else if (message.getMsgType() == 3) {
                ImageContent imageData = message.getContent(ImageContent.class);
                if (imageData != null) {
                    jsonObject.put("report_type", 1);
                    jsonObject.put("report_content", imageData.getPath() + "/" + imageData.getFileName());
                }
            } else if (message.getMsgType() == 2 || message.getMsgType() == 27) {
                PictureAttachmentData pictureAttachmentData = message.getContent(PictureAttachmentData.class);
                if (pictureAttachmentData != null) {
                    jsonObject.put("report_type", 3);
                    jsonObject.put("report_content", pictureAttachmentData.getPath() + "/" + pictureAttachmentData.getFileName());
                }
            } else if (message.getMsgType() == 1) {
                FocusInfo focusInfo = message.getContent(FocusInfo.class);
                if (focusInfo != null) {
                    jsonObject.put("report_type", 4);
                    jsonObject.put("report_content", focusInfo.getPath() + "/" + focusInfo.getFileName());
                }
            }
            // Unlike the other requests, this one goes to a fixed PHP path under the blog base URL
            // rather than a shared client endpoint.
            String baseURL = ServerEnvironment.getBlogBaseUrl() + "service/insert_public_report_audit.php";
            Http.getAsync(baseURL + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8"), new JsonCallback() {
                @Override
                public void onResponse(JSONObject response, Headers headers) {

                    AppLogger.i("groupMessageReport onResponse ", response.toString());
                    try {
                        // A non-zero code or a missing code produces no toast, only the logged
                        // response.
                        int code = response.getInt("code");
                        if (code == 0) {
                            AppUtils.showToast(R.string.accuse_success);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the paging cursors returned by the group searches: orderId from the keyword search and
     * loginDt from the label search. Each method sets only its own cursor, so the other stays
     * null.
     */
    public static class GroupResult extends ApiResult<List<GroupInfo>> {
        private String orderId;
        private String loginDt;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getLoginDt() {
            return loginDt;
        }

        public void setLoginDt(String loginDt) {
            this.loginDt = loginDt;
        }
    }
}
