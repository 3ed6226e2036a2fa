/*
 * Parses task, medal, rookie-guide and invitation replies from JSON text and passes the results to
 * two replaceable static listeners. sITaskResponse, a TaskCallbacks at start, receives most
 * replies, and sInvitationListener, an InvitationEventHandler at start, receives two invitation
 * replies. Most handlers read required keys with get getters, so a missing key throws and is
 * caught. Depending on the handler, the listener then gets null or zeros, or is not called at all.
 * onQuerySpecialTaskList also ends a TransactionManager transaction, and the two task-status
 * handlers stamp each TaskStatusInfo with the current time in seconds.
 */
package api.cpp.response;

import cn.velmeria.common.support.transmgr.TransactionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import invitation.data.InvitationEventHandler;
import invitation.data.InvitationListener;
import invitation.model.InvitationInfo;
import invitation.model.InvitationReward;

import task.manager.TaskCallback;
import task.manager.TaskCallbacks;
import task.pop.TaskCoinInfo;
import task.pop.TaskProgress;
import task.pop.TaskRewardInfo;
import task.pop.TaskSession;
import task.pop.TaskStatusInfo;

public class TaskResponse {
    /**
     * Public and reassignable, so callers can swap the receiver. onFetchGuideRookieTask,
     * onQueryUserTaskList and onGetTaskReward test it for null before calling; the other handlers
     * call it directly.
     */
    public static TaskCallback sITaskResponse = new TaskCallbacks();

    /**
     * "_list" is read as text and parsed as its own array of objects, each giving a "user_id". Any
     * failure, such as bad JSON, a missing key or a non-object entry, sends a null list with the
     * same result code, so null signals a parse failure while an empty list means an empty reply.
     */
    public static void onGetGuideRookieList(int result, String json){
        try {
            List<Integer> list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            JSONArray array = new JSONArray(object.getString("_list"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int uid = obj.getInt("user_id");
                list.add(uid);
            }
            sITaskResponse.onGetGuideRookieList(result, list);
        } catch (Exception e) {
            e.printStackTrace();
            sITaskResponse.onGetGuideRookieList(result, null);
        }
    }

    /**
     * Parses only when resultCode is 0. Any other code still reaches the listener, with query id
     * 0, type 0 and an empty list.
     */
    public static void onQueryMedalList(int resultCode, String response){
        int type = 0;
        List<TaskRewardInfo> medalList = new ArrayList<>();
        int beQueryId = 0;
        try {
            if (resultCode == 0) {
                JSONObject object = new JSONObject(response);
                beQueryId = object.getInt("_beQueryID");
                type = object.getInt("_orderType");
                JSONArray array = new JSONArray(object.getString("_list"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    TaskRewardInfo medal = new TaskRewardInfo();
                    // The medal fields are stored in the reward slots: medal_id goes to reward
                    // type, status to reward count, cur_cnt to bonus, upd_dt to total, and order
                    // to remaining.
                    medal.setRewardType(obj.getInt("medal_id"));
                    medal.setRewardCount(obj.getInt("status"));
                    medal.setBonus(obj.getInt("cur_cnt"));
                    medal.setTotal(obj.getInt("upd_dt"));
                    // Every medal in the list gets the same limit, the reply's "_orderType".
                    medal.setLimit(type);
                    medal.setRemaining(obj.getInt("order"));
                    medalList.add(medal);
                }
            }

            // If a key is missing partway through the list, the exception jumps past this call, so
            // the listener hears nothing for that reply and gets no partial list.
            sITaskResponse.onQueryMedalList(resultCode, beQueryId, type, medalList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On result 0, fills a TaskRewardInfo with the same slot mapping as the medal list. Any other
     * code forwards a fresh, unfilled TaskRewardInfo, and a parse failure skips the callback.
     */
    public static void onReceiveMedal(int resultCode, String response){
        TaskRewardInfo medal = new TaskRewardInfo();
        try {
            if (resultCode == 0) {
                JSONObject object = new JSONObject(response);
                medal.setRewardType(object.getInt("_medalID"));
                medal.setRewardCount(object.getInt("_status"));
                medal.setBonus(object.getInt("_curCnt"));
                medal.setTotal(object.getInt("_updDT"));
            }

            sITaskResponse.onReceiveMedal(resultCode, medal);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parsed exactly like onReceiveMedal, with the same handling of nonzero codes and failures,
     * but reported through onQueryMedalInfo.
     */
    public static void onQueryMedalInfo(int resultCode, String response){
        TaskRewardInfo medal = new TaskRewardInfo();
        try {
            if (resultCode == 0) {
                JSONObject object = new JSONObject(response);
                medal.setRewardType(object.getInt("_medalID"));
                medal.setRewardCount(object.getInt("_status"));
                medal.setBonus(object.getInt("_curCnt"));
                medal.setTotal(object.getInt("_updDT"));
            }

            sITaskResponse.onQueryMedalInfo(resultCode, medal);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On result 0, collects each medal's id and order from the new ordering; nonzero codes forward
     * 0 and an empty list.
     */
    public static void onSetMedalListOrder(int resultCode, String response){
        int beQueryId = 0;
        List<TaskRewardInfo> medalList = new ArrayList<>();
        try {
            if (resultCode == 0) {
                JSONObject object = new JSONObject(response);
                // The value passed as the second listener argument is the reply's "_orderType".
                beQueryId = object.getInt("_orderType");
                JSONArray array = new JSONArray(object.getString("_list"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    TaskRewardInfo medal = new TaskRewardInfo();
                    medal.setRewardType(obj.getInt("medal_id"));
                    // Only the id and the order (in the remaining slot) are filled; the other
                    // reward fields stay unset.
                    medal.setRemaining(obj.getInt("order"));
                    medalList.add(medal);
                }
            }

            sITaskResponse.onSetMedalListOrder(resultCode, beQueryId, medalList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both keys are required. Only honor types 0 and 1 reach the listener, so a reply with type 2
     * is parsed and then dropped without any callback.
     */
    public static void onNotifyHonorChg(int resultCode, String response){
        try {
            JSONObject object = new JSONObject(response);
            int type = object.getInt("_honorType");
            int level = object.getInt("_honorLevel");
            if (type == 0 || type == 1) {
                sITaskResponse.onNotifyHonorChg(resultCode, type, level);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onNotifyMedalReceive(int resultCode, String response){
        try {
            JSONObject object = new JSONObject(response);
            object.getInt("_receiveMedalID");
            object.getInt("_displayMedalID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Room, peer and op type are required, while "_content" is optional and becomes "" when
     * absent, so the listener always gets a non-null parameter string.
     */
    public static void onNotifyAction(int resultCode, String response){
        try {
            JSONObject object = new JSONObject(response);
            int roomID = object.getInt("_roomID");
            int peerID = object.getInt("_peerID");
            int actionID = object.getInt("_opType");
            String actionParams = object.optString("_content");
            sITaskResponse.onNotifyAction(resultCode, roomID, peerID, actionID, actionParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the rookie sessions together with the "_isInviteRookie" flag, which is 0 when
     * absent.
     */
    public static void onGetRookieList(int resultCode, String response){
        try {
            ArrayList<TaskSession> list = new ArrayList<>();
            JSONObject object = new JSONObject(response);
            int isInviteRookie = object.optInt("_isInviteRookie");
            JSONArray jsonArray = object.optJSONArray("_list");

            // The listener is called only when "_list" is an array; a reply without it produces no
            // callback at all, not an empty list.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject info = jsonArray.optJSONObject(i);
                    TaskSession session = new TaskSession();

                    // The session fields hold the rookie data: user_id goes into status, step into
                    // count, start_dt into start time and left_dur into end time.
                    session.setStatus(info.optInt("user_id"));
                    session.setCount(info.optInt("step"));
                    session.setStartTime(info.optLong("start_dt"));
                    // "left_dur" is stored as given, not added to "start_dt".
                    session.setEndTime(info.optLong("left_dur"));

                    list.add(session);
                }

                sITaskResponse.onGetRookieList(resultCode, isInviteRookie, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the chosen rookie's id, which is 0 when "_rookieID" is absent.
     */
    public static void onSetRookie(int resultCode, String response){
        try {
            JSONObject object = new JSONObject(response);
            int uid = object.optInt("_rookieID");

            sITaskResponse.onSetRookie(resultCode, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onFetchGuideRookieTask(int result, String json){
        try {
            JSONObject object = new JSONObject(json);
            List<Integer> list = new ArrayList<>();

            JSONArray jsonArray = object.getJSONArray("_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    // Inserting at index i equals appending, since the list size is i at that
                    // point, so ids keep the array's order; entries here use "uid", not "user_id".
                    list.add(i, jobj.getInt("uid"));
                }
            }

            if (null != sITaskResponse) {
                sITaskResponse.onFetchGuideRookieTask(result, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each task entry into a TaskStatusInfo and hands the whole list to
     * onServerTasksReceived.
     */
    public static void onQueryUserTaskList(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            List<TaskStatusInfo> taskList = new ArrayList<>();

            JSONArray jsonArray = object.getJSONArray("_list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = (JSONObject) jsonArray.get(i);
                    int taskId = jobj.getInt("task_id");
                    int taskType = jobj.getInt("task_type");
                    int taskStatus = jobj.getInt("task_status");
                    int leftTime = jobj.getInt("left_time");
                    
                    TaskStatusInfo task = new TaskStatusInfo();
                    task.setTaskId(taskId);
                    task.setTaskType(taskType);
                    task.setStatus(taskStatus);
                    // The remaining time "left_time" is stored in the progress slot.
                    task.setProgress(leftTime);
                    // Records when the entry was parsed in whole seconds: 1700000000123 ms becomes
                    // 1700000000, which still fits an int.
                    task.setTime((int) (System.currentTimeMillis() / 1000));
                    taskList.add(task);
                }
            }

            if (null != sITaskResponse) {
                sITaskResponse.onServerTasksReceived(result, taskList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three keys are required; a reply missing any of them prints a stack trace and no claim
     * is reported.
     */
    public static void onGetTaskReward(int result, String json){
        try {
            JSONObject object = new JSONObject(json);
            int taskId = object.getInt("_taskID");
            int taskType = object.getInt("_taskType");
            int coinCount = object.getInt("_rewardCoinCount");
            
            if (null != sITaskResponse) {
                sITaskResponse.onRewardClaimed(result, taskId, taskType, coinCount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetInviteList(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            ArrayList<TaskCoinInfo> invitedList = new ArrayList<TaskCoinInfo>();
            JSONArray array = object.getJSONArray("_list");
            for (int i = 0; i < array.length(); ++i) {
                // Each list entry is read as text and parsed by TaskCoinInfo.parseFromJson, one
                // TaskCoinInfo per entry in order.
                invitedList.add(TaskCoinInfo.parseFromJson(array.getString(i)));
            }
            // The total defaults to 0 when "_totalFetchedCoin" is absent, while the list itself is
            // required.
            int total = object.optInt("_totalFetchedCoin");
            sITaskResponse.onGetInviteList(result, total, invitedList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Invitation replies go to this listener. */
    public static InvitationListener sInvitationListener = new InvitationEventHandler();

    /**
     * One page of the invite rewards: "_list" of records and "_lastTradeID", the next page's
     * cursor (0 when no page follows).
     */
    public static void onGetInviteUserRewardList(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            List<InvitationReward> rewards = new ArrayList<>();
            JSONArray array = object.optJSONArray("_list");
            // The null test sits inside the loop condition, so a reply without "_list" still
            // reaches the listener with an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                InvitationReward reward = new InvitationReward();
                reward.setConfigId(item.optInt("_configID"));
                reward.setAmount(item.optInt("_amount"));
                reward.setCreateTime(item.optLong("_createTime"));
                reward.setStartTime(item.optLong("_startTime"));
                rewards.add(reward);
            }
            // optLong gives 0 when "_lastTradeID" is absent, so such a reply reads as the last
            // page.
            sInvitationListener.onMissionList(result, object.optLong("_lastTradeID"), rewards);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One invited user's info (InvitationItemImpl.invite asks for it): "_peerID", "_rank", "_score".
     */
    public static void onGetInviteUserInfo(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The peer id defaults to 0 when absent, as do rank and score below.
            InvitationInfo info = new InvitationInfo(object.optInt("_peerID"));
            info.setRank(object.optInt("_rank"));
            info.setScore(object.optInt("_score"));
            sInvitationListener.onRewardReceived(result, info.getUserId(), info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the invited user's id and the coin count are required; on failure no reward is
     * reported.
     */
    public static void onGetInviteReward(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int beInvitedId = object.getInt("_beInvitedID");
            int rewardCoinCount = object.getInt("_rewardCoinCount");
            sITaskResponse.onGetInviteReward(result, beInvitedId, rewardCoinCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single TaskStatusInfo from a state-change push, stored the same way as entries in
     * onQueryUserTaskList.
     */
    public static void onUserTaskStateChg(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int taskId = object.getInt("_taskID");
            int taskType = object.getInt("_taskType");
            int taskStatus = object.getInt("_taskStatus");
            int leftTime = object.getInt("_leftTime");

            TaskStatusInfo taskStatusInfo = new TaskStatusInfo(taskId, taskType);
            taskStatusInfo.setStatus(taskStatus);
            taskStatusInfo.setProgress(leftTime);
            taskStatusInfo.setTime((int) (System.currentTimeMillis() / 1000));
            // Only the info object is passed on; this handler's result code does not reach the
            // listener.
            sITaskResponse.onTaskStatusChanged(taskStatusInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQuerySpecialTaskInfo(int result, final String json) {
        try {
            JSONObject object = new JSONObject(json);
            final int taskId = object.getInt("_taskID");
            final int taskType = object.getInt("_taskType");
            // "_taskInfo" is text holding a nested object with short keys tn, cn, lt, lft and ts,
            // each defaulting to 0.
            JSONObject taskInfo = new JSONObject(object.getString("_taskInfo"));
            final int totalCount = taskInfo.optInt("tn");
            final int curCount = taskInfo.optInt("cn");
            final int limitTime = taskInfo.optInt("lt");
            final int leftTime = taskInfo.optInt("lft");
            final int currentTime = taskInfo.optInt("ts");
            // The arguments are passed in the order limit, current, left, not the order in which
            // they were read above.
            sITaskResponse.onTaskDetailUpdated(
                result, taskType, taskId,
                totalCount, curCount,
                limitTime, currentTime, leftTime);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the listener is still called, with the result code and zero for every
            // task field.
            sITaskResponse.onTaskDetailUpdated(result, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public static void onQuerySpecialTaskList(int resultCode, String response) {
        // Ending the transaction before parsing means the pending query ends even when the reply
        // is malformed; null is its result.
        TransactionManager.endTransaction("querySpecialTaskList", null);
        try {
            List<TaskProgress> taskList = new ArrayList<>();
            JSONObject object = new JSONObject(response);
            JSONArray joInfo = new JSONArray(object.getString("_list"));
            for (int i = 0; i < joInfo.length(); i++) {
                JSONObject taskObject = joInfo.getJSONObject(i);

                int taskId = taskObject.getInt("task_id");
                int taskType = taskObject.getInt("task_type");
                int curCount = taskObject.getInt("cur_cnt");
                int totalCount = taskObject.getInt("total_cnt");
                taskList.add(new TaskProgress(taskId, taskType, curCount, totalCount));
            }

            // Each entry gives task id, type, current and total counts for one TaskProgress; all
            // four keys are required.
            sITaskResponse.onTaskProgressReceived(resultCode, taskList);
        } catch (Exception e) {
            e.printStackTrace();
            // A null list tells the listener that parsing failed, as opposed to an empty task
            // list.
            sITaskResponse.onTaskProgressReceived(resultCode, null);
        }
    }
}
