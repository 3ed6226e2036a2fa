/*
 * Keeps a process-wide list of recent chat messages with the newest first; callers add entries by
 * id and text, and either clear method empties the whole list.
 */
package chatroom.cache;

import chatroom.cache.model.MessageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存近期消息类
 */
public class RecentMessageList {

    private static List<MessageEntry> entries = new ArrayList<>();

    public static void clearHistory() {
        entries.clear();
    }

    public static void clearEntries() {
        entries.clear();
    }

    public static void addEntry(int id, String text) {
        MessageEntry entry = new MessageEntry(id, text);
        synchronized (entries) {
            entries.add(0, entry);
        }
    }

}
