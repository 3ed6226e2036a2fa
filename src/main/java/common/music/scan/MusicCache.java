/*
 * Holds static caches for scanned music: path and name collections, folder and item maps, scanned
 * files, and lists keyed by int id. The id-to-path mapping is the one accessed through helper
 * methods. Each helper locks on that array, so lookups and updates of it do not interleave across
 * threads.
 */
package common.music.scan;

import android.util.LongSparseArray;
import android.util.SparseArray;

import cn.velmeria.lmkit.utils.DataUtils;

import common.music.model.MusicItem;
import common.music.model.MusicPlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 音乐相关缓存保存类
 */
public class MusicCache {
    public static Set<String> pathSet = new HashSet<String>();
    public static List<String> nameList = new ArrayList<String>();
    public static Map<String, MusicPlaylist> folderMap = new HashMap<String, MusicPlaylist>();
    public static Map<String, MusicItem> musicMap = new HashMap<String, MusicItem>();
    public static List<File> fileList = new ArrayList<File>();
    public static SparseArray<List<MusicItem>> musicListById = new SparseArray<List<MusicItem>>();

    /**
     * Final, and used as the lock by every method below.
     */
    public static final LongSparseArray<String> idToPath = new LongSparseArray<String>();
    public static LongSparseArray<String> idToName = new LongSparseArray<String>();

    public static void removeById(long id) {
        synchronized (idToPath) {
            idToPath.remove(id);
        }
    }

    public static String getPathById(long id) {
        synchronized (idToPath) {
            return idToPath.get(id);
        }
    }

    /**
     * The reverse lookup scans values through DataUtils and returns -1 when no entry maps to the
     * path, so -1 doubles as the not-found id.
     */
    public static long getIdByPath(String path) {
        synchronized (idToPath) {
            int index = DataUtils.indexOfSparseArrayValue(idToPath, path);
            if (index != -1) {
                return idToPath.keyAt(index);
            }
            return -1;
        }
    }

    public static void putPath(long id, String path) {
        synchronized (idToPath) {
            idToPath.put(id, path);
        }
    }

    public static boolean containsId(long id) {
        synchronized (idToPath) {
            // An id mapped to null is reported as absent, the same as an id with no entry.
            return idToPath.get(id) != null;
        }
    }

    public static boolean containsPath(String path) {
        synchronized (idToPath) {
            return DataUtils.indexOfSparseArrayValue(idToPath, path) != -1;
        }
    }

    public static int size() {
        synchronized (idToPath) {
            return idToPath.size();
        }
    }

    public static void clearPaths() {
        synchronized (idToPath) {
            idToPath.clear();
        }
    }
}
