// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the figures of an image cache, as a debug screen shows
// them (sizes in KB).
package cn.velmeria.lmkit.graphics;

public class CacheStat {
    private long maxSize;
    private long usedSize;
    private int totalKeys;
    private int evictionCount;
    private int cache1Hits;
    private int cache2Hits;
    private int allRequests;

    public long getMaxSize() {
        return maxSize;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public int getTotalKeys() {
        return totalKeys;
    }

    public int getEvictionCount() {
        return evictionCount;
    }

    /** Requests answered by the memory cache. */
    public int getCache1Hits() {
        return cache1Hits;
    }

    /** Requests answered by the disk cache. */
    public int getCache2Hits() {
        return cache2Hits;
    }

    public int getAllRequests() {
        return allRequests;
    }
}
