package common.debug.helper;

import android.util.SparseArray;

import common.debug.model.DebugInfo;

/**
 * The debug choices made per chat session; a session without any has none (null).
 */
public class DebugHelper {
    private static final SparseArray<DebugInfo> infos = new SparseArray<>();

    public static synchronized DebugInfo resolve(int sessionId) {
        return infos.get(sessionId);
    }
}
