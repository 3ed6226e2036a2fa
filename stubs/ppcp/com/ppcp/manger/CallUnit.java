package com.ppcp.manger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native call manager's call member (the native client is not to be had here):
 * a user in a voice call, with its state and the reason it left, read from and written to the
 * JSON the call manager exchanges.
 */
public class CallUnit {
    private int userID;
    private int state;
    private int exitReason;

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getState() {
        return state;
    }

    public int getExitReason() {
        return exitReason;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userID);
            json.put("state", state);
            json.put("exitreason", exitReason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void parseJson(JSONObject json) {
        userID = json.optInt("userid", userID);
        state = json.optInt("state", state);
        exitReason = json.optInt("exitreason", exitReason);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
