package profile.label2;

import android.text.format.DateUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import profile.data.PraiseInfo;

/**
 * The master's praise lists of the day (queryCardPraiseList): type 1 the praises given, type 2
 * the praises received. They are asked for again on a new day.
 */
public class ZanStateHelper {

    private static final SparseArray<List<PraiseInfo>> lists = new SparseArray<>();
    private static long loadedAt;

    public static synchronized boolean isZanToday() {
        return loadedAt != 0 && DateUtils.isToday(loadedAt);
    }

    /** The list of the given type, or null before it arrives. */
    public static synchronized List<PraiseInfo> getPraiseList(int type) {
        return lists.get(type);
    }

    /** Stores the lists of a queryCardPraiseList reply. */
    public static synchronized void setPraiseLists(List<PraiseInfo> given, List<PraiseInfo> received) {
        lists.put(1, given == null ? new ArrayList<PraiseInfo>() : given);
        lists.put(2, received == null ? new ArrayList<PraiseInfo>() : received);
        loadedAt = System.currentTimeMillis();
    }

    public static synchronized void release() {
        lists.clear();
        loadedAt = 0;
    }
}
