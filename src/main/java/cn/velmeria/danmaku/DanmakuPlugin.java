package cn.velmeria.danmaku;

import message.content.MessageInfo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Room danmaku (bullet comments): whether they are switched on for the current room ("temp"
 * open, reset when the room is left), and the latest room messages to fly across the screen
 * while they are on.
 */
public class DanmakuPlugin {
    private static final int MAX_PENDING = 50;

    private static volatile boolean sTempOpen = false;
    private static final Deque<MessageInfo> sPending = new ArrayDeque<>();

    public static boolean isDanmakuTempOpen() {
        return sTempOpen;
    }

    public static void setDanmakuTempOpen(boolean open) {
        sTempOpen = open;
        if (!open) {
            clearPending();
        }
    }

    /**
     * A message the master sent in the room.
     */
    public static void onSendDanmaku(MessageInfo message) {
        onDanmaku(message);
    }

    /**
     * A room message; kept for display while danmaku is on.
     */
    public static void onDanmaku(MessageInfo message) {
        if (message == null) {
            return;
        }
        synchronized (sPending) {
            if (!sTempOpen) {
                return;
            }
            if (sPending.size() == MAX_PENDING) {
                sPending.removeFirst();
            }
            sPending.addLast(message);
        }
    }

    /**
     * Leaving the room switches danmaku off and drops what was pending.
     */
    public static void uninit() {
        setDanmakuTempOpen(false);
    }

    private static void clearPending() {
        synchronized (sPending) {
            sPending.clear();
        }
    }
}
