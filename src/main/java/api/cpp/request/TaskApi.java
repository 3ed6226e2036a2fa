/*
 * Issues task, medal, invite and rookie-guide requests through WorkerBooter.request. Methods that
 * take lists turn them into a JSONArray of small objects and send it under _list.
 * querySpecialTaskList sends task id and type pairs, and the two medal-order methods send medal
 * ids with positions. setMedalListOrder and clearMedalListOrder use the same server command and
 * differ only in the order value they write.
 */
package api.cpp.request;

import common.config.model.TaskItem;
import task.pop.TaskInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import booter.WorkerBooter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskApi {
    public static void queryUserTaskList() {
        WorkerBooter.request("queryUserTaskList", null);
    }

    /**
     * Each TaskItem becomes {task_id, task_type}, kept in list order. An empty list sends an empty
     * array, and a null list throws in the for-each loop before any request is made.
     */
    public static void querySpecialTaskList(List<TaskItem> taskItems) {

        JSONArray jsonArray = new JSONArray();
        try {
            for (TaskItem taskItem : taskItems) {
                JSONObject object = new JSONObject();
                object.put("task_id", taskItem.getTaskId());
                object.put("task_type", taskItem.getTaskType());
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early, and the items already converted are still sent.
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        // The JSONArray object itself goes into the map, not its string form.
        params.put("_list", jsonArray);

        WorkerBooter.request("querySpecialTaskList", params);
    }

    public static void querySpecialTaskInfo(int queryType, int queryTaskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_taskType", queryType);
        params.put("_taskID", queryTaskId);

        WorkerBooter.request("querySpecialTaskInfo", params);

    }

    public static void fetchGuideRookieTask() {
        WorkerBooter.request("fetchGuideRookieTask", null);
    }

    public static void getGuideRookieList() {
        WorkerBooter.request("getGuideRookieList", null);
    }

    public static void getTaskReward(int type, int taskId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_taskID", taskId);
        params.put("_taskType", type);

        WorkerBooter.request("getTaskReward", params);
    }

    public static void queryMedalList(int lastMedalId, int queryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastMedalID", lastMedalId);
        params.put("_beQueryID", queryId);

        WorkerBooter.request("queryMedalList", params);
    }

    public static void receiveMedal(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("_medalID", id);

        WorkerBooter.request("receiveMedal", params);
    }

    public static void queryMedalInfo(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("_medalID", id);

        WorkerBooter.request("queryMedalInfo", params);
    }

    /**
     * The order is 1-based by list position: for three items, the medals from data[0], data[1] and
     * data[2] get order 1, 2 and 3. Each TaskInfo's getTaskId value is sent as medal_id.
     */
    public static void setMedalListOrder(int fromType, List<TaskInfo> data) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < data.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("medal_id", data.get(i).getTaskId());
                object.put("order", i + 1);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("_orderType", fromType);
        params.put("_list", jsonArray);

        WorkerBooter.request("setMedalListOrder", params);
    }

    /**
     * Sends the same setMedalListOrder command, with the order of every listed medal set to 0.
     */
    public static void clearMedalListOrder(int orderType, List<TaskInfo> data) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < data.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("medal_id", data.get(i).getTaskId());
                object.put("order", 0);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("_orderType", orderType);
        params.put("_list", jsonArray);

        WorkerBooter.request("setMedalListOrder", params);
    }

    public static void getInviteList(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastUserID", id);

        WorkerBooter.request("getInviteList", params);
    }

    public static void getInviteReward(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beInvitedID", id);

        WorkerBooter.request("getInviteReward", params);
    }

    public static void setRookie(int id, int gender) {
        Map<String, Object> params = new HashMap<>();
        params.put("_rookieID", id);
        params.put("_gender", gender);

        WorkerBooter.request("setRookie", params);
    }

    /**
     * Has an empty body and issues no request.
     */
    public static void doNothing() {
    }
}
