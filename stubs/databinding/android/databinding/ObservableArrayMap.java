package android.databinding;

import android.support.v4.util.ArrayMap;

/**
 * Stand-in for the data-binding runtime's ObservableArrayMap (the runtime is not served here): an
 * ArrayMap whose bound layouts are told when a key changes. This app's layouts bind no map
 * keys, so no one is told yet.
 */
public class ObservableArrayMap<K, V> extends ArrayMap<K, V> {
}
