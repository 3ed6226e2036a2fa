// Stand-in for the maker's utility kit (cn.velmeria.lmkit): small collection and string helpers.
package cn.velmeria.lmkit.utils;

import android.util.LongSparseArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class DataUtils {
    /** Turns one list item into the value that the new list holds. */
    public interface IListConvertor {
        Object onItemConvert(Object item);
    }

    private DataUtils() {
    }

    public static String ensureStrNonNull(String text) {
        return text == null ? "" : text;
    }

    /** The array's values in the order of their keys. */
    public static <T> List<T> valueListAtSparseArray(SparseArray<T> array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.valueAt(i));
            }
        }
        return list;
    }

    /** The index (not the key) of the first value equal to the given one, or -1. */
    public static <T> int indexOfSparseArrayValue(SparseArray<T> array, T value) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                T item = array.valueAt(i);
                if (item == null ? value == null : item.equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The index (not the key) of the first value equal to the given one, or -1. */
    public static <T> int indexOfSparseArrayValue(LongSparseArray<T> array, T value) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                T item = array.valueAt(i);
                if (item == null ? value == null : item.equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** A new list of the converted items. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List convertListByItemValue(List list, IListConvertor convertor) {
        List result = new ArrayList();
        if (list != null) {
            for (Object item : list) {
                result.add(convertor.onItemConvert(item));
            }
        }
        return result;
    }
}
