package chatroom.core.manager;

import java.util.ArrayList;
import java.util.List;

import api.cpp.request.ChatRoomApi;
import cn.velmeria.common.torvedor.utils.MessageProxy;

/**
 * The speak-order queue of the current room (who waits for a seat, in order) and this user's
 * place in it.
 */
public class RoomRecord {
    /** Set while this user's request to join the queue is pending. */
    public static volatile boolean isApplying;

    private static final List<Integer> queue = new ArrayList<>();
    private static boolean enabled = true;
    private static int speakOrderId;
    private static int orderAgainWait;

    public static synchronized void init() {
        queue.clear();
        enabled = true;
        isApplying = false;
        speakOrderId = 0;
    }

    public static synchronized void release() {
        queue.clear();
        isApplying = false;
        speakOrderId = 0;
    }

    public static synchronized void clear() {
        queue.clear();
        isApplying = false;
    }

    public static synchronized void clearRecord() {
        queue.clear();
        speakOrderId = 0;
    }

    public static synchronized void clearSelf() {
        speakOrderId = 0;
    }

    public static void setEnabled(boolean enabled) {
        RoomRecord.enabled = enabled;
    }

    public static void setSpeakOrderId(int orderId) {
        speakOrderId = orderId;
    }

    public static int getSpeakOrderId() {
        return speakOrderId;
    }

    public static synchronized void setSpeakerList(List<Integer> list) {
        queue.clear();
        if (list != null) queue.addAll(list);
    }

    public static synchronized void removeSpeaker(int userId) {
        queue.remove(Integer.valueOf(userId));
    }

    /** Moves a member to the head of the queue. */
    public static synchronized void pinSpeaker(int userId) {
        queue.remove(Integer.valueOf(userId));
        queue.add(0, userId);
    }

    public static synchronized boolean isInQueue(int userId) {
        return queue.contains(userId);
    }

    public static boolean isInSpeakOrder(int userId) {
        return isInQueue(userId);
    }

    public static synchronized int getQueueIndex(int userId) {
        return queue.indexOf(userId);
    }

    public static synchronized List<Integer> getQueue() {
        return new ArrayList<>(queue);
    }

    /** Seconds to wait before this user may queue again. */
    public static int getOrderAgainWait() {
        return orderAgainWait;
    }

    /** Tells the room screen that the queue changed. */
    public static void refresh() {
        if (enabled) MessageProxy.sendMessage(40120071, 0);
    }

    /** Asks the server for the current queue. */
    public static void refreshSpeakOrder() {
        if (enabled) ChatRoomApi.querySpeakOrderList();
    }
}
