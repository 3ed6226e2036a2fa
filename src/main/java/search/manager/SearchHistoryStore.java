/*
 * Reads and writes search keywords through SearchHistoryTable in FunctionDatabase and keeps the
 * last read list in a static field, which getHistory reloads from the table each time. It also
 * remembers the last result tab in memory and filters the sorted friend list by a keyword. All
 * state is static, and the history methods share the class lock.
 */
package search.manager;

import android.text.TextUtils;

import app.database.FunctionDatabase;
import app.db.tables.SearchHistoryTable;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import search.model.SearchSuggestion;

/** The search keywords kept in the search history table, and the friend search by name or id. */
public class SearchHistoryStore {

    private static List<SearchSuggestion> history = new ArrayList<>();
    private static int lastTab;

    private static SearchHistoryTable table() {
        return DatabaseManager.getDataTable(FunctionDatabase.class, SearchHistoryTable.class);
    }

    /** Reads the history from the table. */
    public static synchronized void init() {
        // A null list from the table is stored as an empty list, so getHistory never returns null.
        List<SearchSuggestion> words = table().getRecentWords();
        history = words != null ? words : new ArrayList<>();
    }

    public static synchronized List<SearchSuggestion> getHistory() {
        init();
        return new ArrayList<>(history);
    }

    public static synchronized void addHistory(String keyword) {
        // Null or empty keywords are not stored; a stored keyword reaches the cached list only on
        // the next init or getHistory.
        if (!TextUtils.isEmpty(keyword)) {
            table().addSearchWord(keyword);
        }
    }

    public static void saveKeyword(String keyword) {
        addHistory(keyword);
    }

    public static synchronized void clearHistory() {
        table().deleteAll();
        // The cache is emptied along with the table so the cached list matches it without a
        // reload.
        history = new ArrayList<>();
    }

    /** The result tab that the user opened last. */
    public static void reportTab(int tab) {
        // Kept only in a static field, which starts at 0 and is lost when the process ends.
        lastTab = tab;
    }

    public static int getLastTab() {
        return lastTab;
    }

    /** The friends whose shown name contains the keyword, or whose id is the keyword. */
    public static List<Friend> searchFriends(String keyword) {
        List<Friend> result = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        // Only the name match ignores case, lowered with the default locale; the id must equal the
        // keyword exactly, so "0042" does not find user 42.
        String key = keyword.toLowerCase(Locale.getDefault());
        for (Friend friend : FriendManager.getSortedFriends()) {
            String name = FriendManager.getDisplayName(friend.getUserId());
            if (String.valueOf(friend.getUserId()).equals(keyword)
                    || (name != null && name.toLowerCase(Locale.getDefault()).contains(key))) {
                // Friends come out in FriendManager's sorted order, each once even when both its
                // id and its name match.
                result.add(friend);
            }
        }
        return result;
    }

    public static List<Friend> findFriends(String keyword) {
        return searchFriends(keyword);
    }
}
