/*
 * Static registry of three list loaders that forwards per-id calls to the matching loader, plus a
 * character-highlighting helper. initManagers fills the registry. Every other call goes through
 * getManager, which falls back to RecommendRenlaliaList for ids it cannot find, including before
 * initManagers has run. resetAll clears each loader's load time, which filter changes use to force
 * fresh loads.
 */
package renlalia.manager;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renlalia.list.NearbyRenlaliaList;
import renlalia.list.RecommendRenlaliaList;
import renlalia.list.RookieRenlaliaList;
import renlalia.list.RenlaliaListLoader;
import renlalia.model.RenlaliaUserItem;

public class RenlaliaManager {
    /**
     * CopyOnWriteArrayList lets getManager and resetAll iterate while initManagers replaces the
     * contents, without ConcurrentModificationException.
     */
    private static List<RenlaliaListLoader> managers = new CopyOnWriteArrayList<>();

    public static void logDebug(String message) {
        AppLogger.d("RenlaliaManager", message, false);
    }

    public static void initManagers() {
        List<RenlaliaListLoader> newManagers = new ArrayList<>();
        newManagers.add(RecommendRenlaliaList.getInstance());
        newManagers.add(NearbyRenlaliaList.getInstance());
        newManagers.add(RookieRenlaliaList.getInstance());
        // Between clear and addAll the list is briefly empty; a lookup in that window gets the
        // recommend loader.
        managers.clear();
        managers.addAll(newManagers);
        RenlaliaRankManager.release();
    }

    public static RenlaliaListLoader getManager(int id) {
        for (RenlaliaListLoader manager : managers) {
            if (manager.getLoaderId() == id) {
                return manager;
            }
        }
        // Unmatched ids fall back to the recommend singleton instead of null, so the forwarding
        // methods below can call straight through.
        return RecommendRenlaliaList.getInstance();
    }

    public static List<RenlaliaUserItem> getItems(int id) {
        return getManager(id).getList();
    }

    public static boolean requestPage(int id, boolean showLoading, boolean forceReload) {
        return getManager(id).startLoad(showLoading, forceReload);
    }

    public static boolean isLoaded(int id) {
        return getManager(id).isLoading();
    }

    public static boolean isLoading(int id) {
        return getManager(id).isLoading();
    }

    public static boolean isFailed(int id) {
        return getManager(id).isReload();
    }

    public static void resetAll() {
        for (RenlaliaListLoader manager : managers) {
            manager.resetLoadTime();
        }
    }

    @SuppressLint("DefaultLocale")
    public static SpannableStringBuilder highlightMatches(CharSequence target, CharSequence subString) {
        logDebug("parseStringSub target=" + target + ",subString=" + subString);
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        // A null or empty subString leaves the builder unstyled. Each subString character is
        // compared with every target character, and each match colors that single target
        // character. For example, target "Abc1" with subString "a1" colors index 0 and index 3;
        // matches need not be contiguous, and the cost is subString length times target length.
        if (target != null && subString != null && subString.length() != 0) {
            for (int i = 0; i < subString.length(); i++) {
                for (int j = 0; j < target.length(); j++) {
                    // Two letters are compared after toLowerCase with the default locale, which
                    // the DefaultLocale lint suppression covers. Any other pair must match
                    // exactly.
                    if (Character.isLetter(subString.charAt(i)) && Character.isLetter(target.charAt(j))) {
                        if(("" + subString.charAt(i)).toString().toLowerCase().equals(("" +target.charAt(j)).toString().toLowerCase())) {
                            builder.setSpan(new ForegroundColorSpan(0xFFF23A4B), j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        if(("" + subString.charAt(i)).toString().equals(("" + target.charAt(j)).toString())) {
                            builder.setSpan(new ForegroundColorSpan(0xFFF23A4B), j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            return builder;
        }
        return builder;
    }
}
