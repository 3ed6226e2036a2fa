/*
 * Holds a user's task coin figures (user id, unfetched coins, fetched coins and grade). It can
 * build one from a JSON string, copying only the keys that are present; absent keys leave their
 * field at 0.
 */
package task.pop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用户币信息
 */
public class TaskCoinInfo {
    private int userId;
    private int unFetchCoin;
    private int fetchedCoin;
    private int grade;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUnFetchCoin() {
        return unFetchCoin;
    }

    public void setUnFetchCoin(int unFetchCoin) {
        this.unFetchCoin = unFetchCoin;
    }

    public int getFetchedCoin() {
        return fetchedCoin;
    }

    public void setFetchedCoin(int fetchedCoin) {
        this.fetchedCoin = fetchedCoin;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * If the text is not a JSON object, the result is null. If a key is present but not an int,
     * the exception is caught after the object exists, so a partly filled object is returned. For
     * example, {"user_id":7,"grade":"x"} gives userId 7 and grade 0.
     */
    public static TaskCoinInfo parseFromJson(String jsonStr) {
        TaskCoinInfo taskCoinInfo = null;
        try {
            // A parse failure here happens before the assignment below, so the method returns
            // null.
            JSONObject jsonObject = new JSONObject(jsonStr);
            taskCoinInfo = new TaskCoinInfo();

            if (jsonObject.has("user_id"))
                taskCoinInfo.setUserId(jsonObject.getInt("user_id"));
            if (jsonObject.has("un_fetch_coin"))
                taskCoinInfo.setUnFetchCoin(jsonObject.getInt("un_fetch_coin"));
            if (jsonObject.has("fetched_coin"))
                taskCoinInfo.setFetchedCoin(jsonObject.getInt("fetched_coin"));
            if (jsonObject.has("grade"))
                taskCoinInfo.setGrade(jsonObject.getInt("grade"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskCoinInfo;
    }
}
