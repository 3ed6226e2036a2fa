/*
 * Holds incoming all-room gifts in a static first-in, first-out queue shared by the whole process.
 * Each accepted gift triggers message 40120312, so a consumer can then peek at it or dequeue it.
 */
package chatroom.core.manager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import chatroom.core.model.AllRoomGift;

import java.util.LinkedList;
import java.util.Queue;

import pet.util.PetInfoCache;

/**
 * 消息队列
 */
public class RoomMessageQueue {

    private static Queue<AllRoomGift> queue = new LinkedList<>();

    public static void enqueue(AllRoomGift giftData) {
        // Gifts sent by a pet id or to a pet id are dropped without any message.
        if (PetInfoCache.isPetId(giftData.getSenderId()) || PetInfoCache.isPetId(giftData.getReceiverId())){
            return;
        }
        if (queue != null) {
            queue.add(giftData);
            MessageProxy.sendEmptyMessage(40120312);
        }
    }

    public static AllRoomGift dequeue() {
        return queue != null ? queue.poll() : null;
    }

    public static AllRoomGift peek() {
        return queue != null ? queue.peek() : null;
    }
}
