// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a synchronized one-to-many map; each key holds the
// values put under it, in order.
package cn.velmeria.lmkit.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class OMMapSync<K, V> {
    private final Map<K, Vector<V>> map = new HashMap<>();

    /** Adds the value to those under the key. */
    public synchronized void put(K key, V value) {
        Vector<V> values = map.get(key);
        if (values == null) {
            values = new Vector<>();
            map.put(key, values);
        }
        values.add(value);
    }

    /** The values under the key, or null. */
    public synchronized Vector<V> get(K key) {
        return map.get(key);
    }

    /** Takes the values under the key out, or null. */
    public synchronized Vector<V> remove(K key) {
        return map.remove(key);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /** The number of keys. */
    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
