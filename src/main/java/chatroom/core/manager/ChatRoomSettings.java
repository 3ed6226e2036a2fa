/*
 * Keeps the online room list filters. The order type is persisted in UserSettings, a room tag is
 * held only in memory, and a semicolon-separated list of topic ids is persisted in UserSettings.
 * Order type -1 needs a non-empty room tag and -2 needs a known current area. When that need is
 * unmet, refreshRoomStatus and resolveRoomStatus reset the type to 0 and store it.
 * refreshRoomStatus and saveRoomIdsAndRefresh follow a change with
 * RoomListCenter.refreshAllManagers and message 40120236. The other setters only store and report
 * a change, leaving refreshing to the caller.
 */
package chatroom.core.manager;

import android.graphics.Color;
import android.text.TextUtils;

import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.location.LocationHelper;
import common.config.model.TopicLabel;
import common.settings.UserSettings;

import home.radar.RadarUserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线房间条件设定
 */

public class ChatRoomSettings {

    /**
     * Held only in memory and empty at start, so order type -1 falls back to 0 until a tag is set.
     */
    private static String roomTag = "";

    private static String pendingTag = "";

    public static void refreshRoomStatus() {
        int roomIdType = UserSettings.getOnlineRoomOrderType();
        // Example: stored -1 with an empty tag stores 0, refreshes all managers and posts the
        // message. With a tag, or for other types, nothing happens.
        if (roomIdType == -1) {
            if (TextUtils.isEmpty(roomTag)) {
                roomIdType = 0;
                UserSettings.setOnlineRoomOrderType(roomIdType);
                RoomListCenter.refreshAllManagers();
                MessageProxy.sendEmptyMessage(40120236);
            }
        } else if (roomIdType == -2) {
            String currentCity = LocationHelper.getCurrentArea();
            if (TextUtils.isEmpty(currentCity)) {
                roomIdType = 0;
                UserSettings.setOnlineRoomOrderType(roomIdType);
                RoomListCenter.refreshAllManagers();
                MessageProxy.sendEmptyMessage(40120236);
            }
        }
    }

    public static int resolveRoomStatus() {
        int tempType = UserSettings.getOnlineRoomOrderType();
        // 3 and 4 are rewritten to -1 and -2 and stored before the checks. A stored 3 with an
        // empty tag therefore becomes -1, then 0, is stored twice, and 0 is returned without
        // refreshing.
        if (tempType == 3) {
            tempType = -1;
            UserSettings.setOnlineRoomOrderType(tempType);
        } else if (tempType == 4) {
            tempType = -2;
            UserSettings.setOnlineRoomOrderType(tempType);
        }
        if (tempType == -1) {
            if (TextUtils.isEmpty(roomTag)) {
                tempType = 0;
                UserSettings.setOnlineRoomOrderType(tempType);
            }
        } else if (tempType == -2) {
            String currentCity = LocationHelper.getCurrentArea();
            if (TextUtils.isEmpty(currentCity)) {
                tempType = 0;
                UserSettings.setOnlineRoomOrderType(tempType);
            }
        }
        return tempType;
    }

    public static String getRoomTag() {
        return roomTag;
    }

    public static boolean setRoomStatus(int newIdType) {
        int oldType = UserSettings.getOnlineRoomOrderType();
        // Returns true only when the value actually changed; no refresh is triggered.
        if (newIdType != oldType) {
            UserSettings.setOnlineRoomOrderType(newIdType);
            return true;
        } else {
            return false;
        }
    }

    public static boolean setRoomTag(String roomTag) {
        // TextUtils.equals treats two nulls as equal, and a null tag can be stored.
        if (!TextUtils.equals(ChatRoomSettings.roomTag, roomTag)) {
            ChatRoomSettings.roomTag = roomTag;
            return true;
        }
        return false;
    }
    
    //************************************ room filter ***********************************//

    public static List<Integer> getSavedRoomIds() {
        String savedRoomIds = UserSettings.getRoomFilterTopicTypeList();
        // The stored value must be non-null. "3;x;7" yields [3, 7] because unparsable entries are
        // skipped, and an empty string yields [""], whose parse fails, giving an empty list.
        String[] array = savedRoomIds.split(";");
        int length = array.length;
        List<Integer> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            try {
                Integer value = Integer.valueOf(array[i]);
                list.add(value);
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        return list;
    }

    public static boolean saveRoomIds(List<Integer> roomIds) {
        StringBuilder sb = new StringBuilder();
        int length = roomIds.size();
        for (int i = 0; i < length; i++) {
            // Elements must be non-null. [3, 7] becomes "3;7" and an empty list becomes "".
            sb.append(roomIds.get(i).intValue());
            if (i < length - 1) {
                sb.append(";");
            }
        }
        String newValue = sb.toString();
        String oldValue = UserSettings.getRoomFilterTopicTypeList();
        // Order matters: [7, 3] differs from a stored "3;7" and is written.
        boolean changed = !oldValue.equals(newValue);
        if (changed) {
            UserSettings.setRoomFilterTopicTypeList(newValue);
            return true;
        } else {
            return false;
        }
    }

    public static List<TopicLabel> getTopicTagsForFilter() {
        return TopicTags.getTopicTags();
    }

    public static List<RadarUserItem> buildRoomFilterItems() {
        List<RadarUserItem> items = new ArrayList<>();
        int color = Color.parseColor("#f8b74e");
        // A fixed label with id 10000 always comes first, followed by the topic tags, all in the
        // same colour.
        TopicLabel label = new TopicLabel(10000, "认证房");
        items.add(new RadarUserItem(label, color));
        List<TopicLabel> categories = getTopicTagsForFilter();
        for (TopicLabel category : categories) {
            items.add(new RadarUserItem(category, color));
        }
        return items;
    }

    public static List<TopicLabel> filterRoomCategories(List<Integer> filters) {
        List<TopicLabel> list = new ArrayList<>();
        List<RadarUserItem> items = buildRoomFilterItems();
        for (RadarUserItem item : items) {
            // Items without a label cannot match and are skipped.
            if (item.getUser() == null) {
                continue;
            }
            // The result follows the order of buildRoomFilterItems, not of filters; filter ids
            // with no label are ignored.
            if (filters.contains(item.getUser().getId())) {
                list.add(item.getUser());
            }
        }
        return list;
    }

    public static boolean saveRoomIdsAndRefresh(List<Integer> roomIds) {
        // Managers are refreshed and the message posted only when the stored list changed.
        if (saveRoomIds(roomIds)) {
            RoomListCenter.refreshAllManagers();
            MessageProxy.sendEmptyMessage(40120236);
            return true;
        } else {
            return false;
        }
    }
}
