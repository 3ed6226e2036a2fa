package cn.velmeria.common.support.perf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the HTTP traffic the app receives, in bytes per request type (op type or file kind).
 */
public class HttpCounter {
    private static final Map<Integer, AtomicLong> sBytes = new ConcurrentHashMap<>();

    private static void add(int type, long bytes) {
        AtomicLong counter = sBytes.get(type);
        if (counter == null) {
            sBytes.putIfAbsent(type, new AtomicLong());
            counter = sBytes.get(type);
        }
        counter.addAndGet(bytes);
    }

    /**
     * Counts a text reply by the length of its string form.
     */
    public static void increase(int type, Object response) {
        if (response != null) {
            add(type, String.valueOf(response).length());
        }
    }

    public static void increaseFile(int type, long size) {
        add(type, size);
    }
}
