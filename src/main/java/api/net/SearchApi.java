/*
 * Runs keyword searches against a single search endpoint and turns the JSON replies into user,
 * group and room lists or a combined result set. Each public method builds the request with
 * buildSearchRequest, URL-encodes it into the json query parameter, sends an asynchronous GET and
 * reports once through its CompletionListener with an ApiResult. The tab_type sent selects the
 * category: 1 for users, 3 for groups, 2 for rooms. The paged searches and searchAll share
 * parseUser, parseGroup and parseRoom. searchAll also goes through the fill methods, which need
 * the keyword already stored on the SearchResultSet.
 */
package api.net;

import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTopicLabel;
import common.ServerEnvironment;
import common.cache.VersionManager;
import group.model.GroupInfo;
import search.model.PagedResult;
import search.model.SearchResultSet;
import renlalia.model.RenlaliaUserItem;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi {

    /**
     * Fetches one page of users with tab_type 1. The page is read from user_info, and the next
     * cursor is returned in the result's extra.
     */
    public static void searchUsers(int searchType, String keyword, String label, String cursor, final CompletionListener<List<RenlaliaUserItem>> callback) {
        final ApiResult<List<RenlaliaUserItem>> result = new ApiResult<>(false);

        // All four searches use this endpoint; the request travels as a JSON string in the json
        // query parameter rather than as separate parameters.
        String baseUrl = ServerEnvironment.getBlogBaseUrl() + "service/get_search_music_list.php?json=";
        String url;

        try {
            // Sends a page size of 24 and filter 0 for users.
            url = baseUrl + URLEncoder.encode(buildSearchRequest(searchType, keyword, label, cursor, 24, 0, 1).toString(), "UTF-8");
            AppLogger.d("search user url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("search user response: " + response.toString());
                try {
                    // Only code 0 counts as success; any other code reaches the callback with
                    // success false and no data set.
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        JSONObject userInfo = response.getJSONObject("user_info");
                        List<RenlaliaUserItem> items = new ArrayList<>();
                        // org.json's getJSONArray throws when list is absent, so a reply without
                        // it ends in the catch below rather than yielding an empty page.
                        JSONArray listArray = userInfo.getJSONArray("list");
                        if (listArray != null) {
                            for (int i = 0; i < listArray.length(); i++) {
                                // parseUser throws on any missing required key, so one malformed
                                // entry fails the whole page instead of being skipped.
                                RenlaliaUserItem item = parseUser(listArray.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }

                        // finish 0 sets finished to true and finish 1 sets it to false. The
                        // order_id string becomes the extra and can be sent back as the cursor
                        // argument, since buildSearchRequest sends cursor under the same key.
                        int finish = userInfo.getInt("finish");
                        String retCursor = userInfo.getString("order_id");
                        result.setFinished(finish == 0);
                        result.setExtra(retCursor);

                        result.setData(items);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (Exception e) {
                    // Any parse error, including one after success was set to true, turns the
                    // result back to unsuccessful before it is delivered; the partial item list is
                    // dropped.
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures are reported the same way as a non-zero code: success false
                // and no data.
                result.setSuccess(false);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Same flow as searchUsers but with tab_type 3, reading the page from group_info and parsing
     * entries with parseGroup.
     */
    public static void searchGroups(int searchType, String keyword, String label, String cursor, final CompletionListener<List<GroupInfo>> callback) {
        final ApiResult<List<GroupInfo>> result = new ApiResult<>(false);

        String baseUrl = ServerEnvironment.getBlogBaseUrl() + "service/get_search_music_list.php?json=";
        String url;

        try {
            url = baseUrl + URLEncoder.encode(buildSearchRequest(searchType, keyword, label, cursor, 24, 0, 3).toString(), "UTF-8");
            AppLogger.d("search group url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("search group response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        // A reply with code 0 but no group_info throws here and is reported as a
                        // failure.
                        JSONObject groupInfo = response.getJSONObject("group_info");
                        List<GroupInfo> items = new ArrayList<>();
                        JSONArray listArray = groupInfo.getJSONArray("list");
                        if (listArray != null) {
                            for (int i = 0; i < listArray.length(); i++) {
                                GroupInfo item = parseGroup(listArray.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }

                        int finish = groupInfo.getInt("finish");
                        String retCursor = groupInfo.getString("order_id");
                        result.setFinished(finish == 0);
                        result.setExtra(retCursor);

                        result.setData(items);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Fetches one page of rooms with tab_type 2, sending isId as the filter. It wraps the rooms in
     * a PagedResult so the server's is_id can travel with them.
     */
    public static void searchRooms(int searchType, String keyword, String label, String cursor, int isId, final CompletionListener<PagedResult<RoomInfo>> callback) {
        final ApiResult<PagedResult<RoomInfo>> result = new ApiResult<>(false);

        String baseUrl = ServerEnvironment.getBlogBaseUrl() + "service/get_search_music_list.php?json=";
        String url;

        try {
            url = baseUrl + URLEncoder.encode(buildSearchRequest(searchType, keyword, label, cursor, 24, isId, 2).toString(), "UTF-8");
            AppLogger.d("search room url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("search room response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        PagedResult<RoomInfo> roomResult = new PagedResult<>();

                        JSONObject roomInfo = response.getJSONObject("room_info");
                        // is_id is optional here and defaults to 0, unlike fillRoomResults, where
                        // a missing is_id throws.
                        roomResult.setStatus(roomInfo.optInt("is_id", 0));

                        List<RoomInfo> items = new ArrayList<>();
                        JSONArray listArray = roomInfo.getJSONArray("list");
                        if (listArray != null) {
                            for (int i = 0; i < listArray.length(); i++) {
                                RoomInfo item = parseRoom(listArray.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }

                        // Only the items and status go into the PagedResult; finished and cursor
                        // are kept on the ApiResult, as in the other paged searches.
                        roomResult.getItems().addAll(items);

                        int finish = roomInfo.getInt("finish");
                        String retCursor = roomInfo.getString("order_id");
                        result.setFinished(finish == 0);
                        result.setExtra(retCursor);

                        result.setData(roomResult);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Fetches a three-item preview for each category in one request. pid is sent as search_type,
     * the cursor as "0", the label empty and the filter 0; tab_type is passed through from the
     * caller.
     */
    public static void searchAll(int pid, String keyword, int tab_type, final CompletionListener<SearchResultSet> callback) {
        final ApiResult<SearchResultSet> result = new ApiResult<>(false);

        String baseUrl = ServerEnvironment.getBlogBaseUrl() + "service/get_search_music_list.php?json=";
        String url;

        try {
            url = baseUrl + URLEncoder.encode(buildSearchRequest(pid, keyword, "", "0", 3, 0, tab_type).toString(), "UTF-8");
            AppLogger.d("search all url: " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("search all response: " + response.toString());
                try {
                    result.setSuccess(response.getInt("code") == 0);
                    if (result.isSuccess()) {
                        final SearchResultSet resultSet = new SearchResultSet();
                        // The keyword must be set before the fill calls, because each fill method
                        // copies it from the result set into its PagedResult's last id.
                        resultSet.setKeyword(keyword);

                        // user_info and room_info are read with getJSONObject, so a missing one
                        // throws and fails the whole search. group_info uses optJSONObject, so its
                        // absence only leaves the group results unset.
                        fillUserResults(resultSet, response.getJSONObject("user_info"));
                        fillRoomResults(resultSet, response.getJSONObject("room_info"));
                        fillGroupResults(resultSet, response.optJSONObject("group_info"));

                        // Finished is always true here; any further paging information lives in
                        // each category's PagedResult.
                        result.setFinished(true);
                        result.setData(resultSet);
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Assembles the shared request body: the current user id from MasterManager, c_type 1, the
     * installed version and the search parameters. cursor is sent as order_id, the key the replies
     * use for the next cursor.
     */
    private static JSONObject buildSearchRequest(int searchType, String keyword, String label, String cursor, int pageSize, int filter, int tabType) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("user_id", MasterManager.getMasterId());
        obj.put("c_type", 1);
        obj.put("ver", VersionManager.getInstalledVersion());
        obj.put("search_type", searchType);
        obj.put("query", keyword);
        obj.put("label", label);
        obj.put("order_id", cursor);
        obj.put("size", pageSize);
        obj.put("filter", filter);
        obj.put("tab_type", tabType);
        return obj;
    }

    /**
     * Builds the user PagedResult for searchAll. It returns without touching the result set when
     * userInfo is null; finish, order_id, is_id and list are all required.
     */
    private static void fillUserResults(SearchResultSet resultSet, JSONObject userInfo) throws JSONException {
        if (userInfo == null) {
            return;
        }
        int finished = userInfo.getInt("finish");
        String cursor = userInfo.getString("order_id");
        int status = userInfo.getInt("is_id");
        // The constructor argument 1 is the same number searchUsers sends as tab_type; rooms use 2
        // and groups use 3.
        PagedResult<RenlaliaUserItem> pagedResult = new PagedResult<>(1);
        List<RenlaliaUserItem> users = new ArrayList<>();
        JSONArray listArray = userInfo.getJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                RenlaliaUserItem item = parseUser(listArray.getJSONObject(i));
                if (item != null) {
                    users.add(item);
                }
            }
        }
        pagedResult.getItems().addAll(users);

        // The last id holds the keyword, read from the result set, rather than an item id, so
        // searchAll must set the keyword first.
        pagedResult.setLastId(resultSet.getKeyword());
        pagedResult.setStatus(status);
        pagedResult.setCursor(cursor);
        // finish 1 means more results; for example, a reply with finish 0 gives hasMore false.
        pagedResult.setHasMore(finished == 1);
        resultSet.setUserResults(pagedResult);
    }

    /**
     * Room counterpart of fillUserResults. Here is_id is required, so a room_info without it
     * throws up to searchAll's catch.
     */
    private static void fillRoomResults(SearchResultSet resultSet, JSONObject roomInfo) throws JSONException {
        if (roomInfo == null) {
            return;
        }
        int finished = roomInfo.getInt("finish");
        String cursor = roomInfo.getString("order_id");
        int status = roomInfo.getInt("is_id");
        PagedResult<RoomInfo> pagedResult = new PagedResult<>(2);
        List<RoomInfo> rooms = new ArrayList<>();
        JSONArray listArray = roomInfo.getJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                RoomInfo item = parseRoom(listArray.getJSONObject(i));
                if (item != null) {
                    rooms.add(item);
                }
            }
        }
        pagedResult.getItems().addAll(rooms);

        pagedResult.setLastId(resultSet.getKeyword());
        pagedResult.setCursor(cursor);
        pagedResult.setStatus(status);
        pagedResult.setHasMore(finished == 1);
        resultSet.setRoomResults(pagedResult);
    }

    /**
     * The null check matters here because searchAll passes optJSONObject's result, which is null
     * when group_info is absent.
     */
    private static void fillGroupResults(SearchResultSet resultSet, JSONObject groupInfo) throws JSONException {
        if (groupInfo == null) {
            return;
        }
        int finished = groupInfo.getInt("finish");
        String cursor = groupInfo.getString("order_id");
        int status = groupInfo.getInt("is_id");
        PagedResult<GroupInfo> pagedResult = new PagedResult<>(3);
        List<GroupInfo> groups = new ArrayList<>();
        JSONArray listArray = groupInfo.getJSONArray("list");
        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                GroupInfo item = parseGroup(listArray.getJSONObject(i));
                if (item != null) {
                    groups.add(item);
                }
            }
        }
        pagedResult.getItems().addAll(groups);

        pagedResult.setLastId(resultSet.getKeyword());
        pagedResult.setCursor(cursor);
        pagedResult.setStatus(status);
        pagedResult.setHasMore(finished == 1);
        resultSet.setGroupResults(pagedResult);
    }

    /**
     * Maps one user entry. Every field is read with a throwing getter, so a missing key propagates
     * a JSONException to the caller; null is returned only for null input.
     */
    private static RenlaliaUserItem parseUser(JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        }

        RenlaliaUserItem item = new RenlaliaUserItem();
        item.setUserId(data.getInt("user_id"));
        item.setUserName(data.getString("user_name"));
        item.setAvatarState(data.getInt("avatar_state"));
        item.setSignature(data.getString("signature"));
        item.setVoiceIntroState(data.getInt("voice_intro"));
        item.setGender(data.getInt("gender"));
        item.setBirthday(data.getString("birthday"));
        item.setArea(data.getString("area"));

        return item;
    }

    /**
     * Only the group id and open flag are read; is_open equal to 1 means open, and any other value
     * means closed.
     */
    private static GroupInfo parseGroup(JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        }

        GroupInfo item = new GroupInfo();
        item.setId(data.getInt("group_id"));
        item.setOpen(data.getInt("is_open") == 1);

        return item;
    }

    /**
     * room_id, room_name, master_id and room_avatar_state are required. Intro and area default to
     * empty strings, and the lock flag and user count default to 0 when absent.
     */
    private static RoomInfo parseRoom(JSONObject data) throws JSONException {
        if (data == null) {
            return null;
        }

        RoomInfo item = new RoomInfo();
        item.setRoomId(data.getInt("room_id"));
        item.setRoomName(data.getString("room_name"));
        item.setMasterId(data.getInt("master_id"));
        item.setAvatarState(data.getInt("room_avatar_state"));
        item.setIntro(data.optString("room_intro"));
        item.setArea(data.optString("area"));
        item.setLocked(data.optInt("is_lock"));
        item.setCurrentUsers(data.optInt("curr_users"));

        // A topic label is always attached, holding an empty topic when discuss_topic is missing,
        // so readers of the room need not check for a null label.
        String topic = data.optString("discuss_topic");
        RoomTopicLabel topicLabel = new RoomTopicLabel();
        topicLabel.setTopic(topic);
        item.setTopicLabel(topicLabel);

        return item;
    }
}
