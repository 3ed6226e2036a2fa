/*
 * Carries a room link message of type 5: room id, owner name, timestamp, priority and room type.
 * It also has a cached flag that callers set and that never goes into JSON. parse and toJson move
 * the other five fields, and toString prints all six.
 */
package message.content;

import api.JsonUtils;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomUriData extends MessageData {

    private int roomId;
    private String roomOwnerName;
    private long timestamp;
    private int priority;
    private int roomType;
    /**
     * Reached only through isCached and setCached and left out of parse and toJson, so it is false
     * on a newly parsed instance.
     */
    private boolean isCacaheMsg;

    public RoomUriData() {
        super(5);
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomOwnerName() {
        return DataUtils.ensureStrNonNull(roomOwnerName);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public boolean isCached() {
        return isCacaheMsg;
    }

    public void setCached(boolean cached) {
        isCacaheMsg = cached;
    }

    @Override
    public void parse(String data) {
        // Fields are read in order. The first four use get methods and stop at the first missing
        // key, while roomType uses optInt, so a missing room type gives 0 without aborting.
        // timestamp goes through JsonUtils.getLong to fill the long field.
        try {
            JSONObject object = new JSONObject(data);
            roomId = object.getInt("");
            roomOwnerName = object.getString("");
            timestamp = JsonUtils.getLong(object, "");
            priority = object.getInt("pp");
            roomType = object.optInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse RoomUriData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("", roomId);
            // The owner name is read through the getter rather than the raw field.
            object.put("", getRoomOwnerName());
            object.put("", timestamp);
            object.put("pp", priority);
            object.put("", roomType);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build RoomUriData Error", false);
        }
        return "";
    }

    @Override
    public String toString() {
        // Reads roomOwnerName directly rather than through the getter, so an unset name shows as
        // null in the text.
        return "RoomUriData{" +
                "mRoomId=" + roomId +
                ", mRoomOwnerName='" + roomOwnerName + "" +
                timestamp + "" +
                priority +
                ", mRoomType=" + roomType +
                ", mIsCacaheMsg=" + isCacaheMsg + "}";
    }
}
