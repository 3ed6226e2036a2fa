/*
 * Keeps search words in t_search_history, one row per word, together with the time of its latest
 * search in seconds. Adding a word replaces its row, so searching the same word again refreshes
 * its time instead of adding a duplicate. getRecentWords returns the seven newest words. The
 * public methods hand the private helpers to submit.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import search.model.SearchSuggestion;

/**
 * 搜索历史表
 */
public class SearchHistoryTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_search_history";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("word_value", "text");
        values.put("search_dt", "integer");

        DatabaseUtil.createTable(database, getTableName(), values, "primary key(word_value)");
    }

    /**
     * 新增搜索词
     * @param searchWord  搜索词
     */
    public void addSearchWord(String searchWord) {

        // Null or empty words are ignored.
        if(TextUtils.isEmpty(searchWord)) {
            return;
        }

        submit(() -> replaceWord(searchWord));
    }

    private void replaceWord(String searchWord) {
        ContentValues values = new ContentValues();
        values.put("word_value", searchWord);
        // The time is stored in epoch seconds, which is what lets queryRecentWords order the rows
        // so the latest search comes first.
        values.put("search_dt", System.currentTimeMillis() / 1000);
        mSQLiteDatabase.replace(getTableName(), null, values);
    }

    @Override
    public void deleteAll() {
        submit(this::clearWords);
    }

    private void clearWords() {
        mSQLiteDatabase.delete(getTableName(), null, null);
    }

    /**
     * 获取最近的7条搜索词
     * @return  搜索建议表
     */
    public List<SearchSuggestion> getRecentWords() {
        return submit(this::queryRecentWords);
    }

    private List queryRecentWords() throws Exception {
        List<SearchSuggestion> results = new ArrayList<>();

        // "0,7" means offset 0 and at most 7 rows. A word searched again rises back to the top
        // because replaceWord rewrote its search_dt.
        Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, "search_dt DESC", "0,7");
        while (cursor.moveToNext()) {
            String wordValue = cursor.getString(cursor.getColumnIndex("word_value"));
            int searchDt = cursor.getInt(cursor.getColumnIndex("search_dt"));

            SearchSuggestion suggestion = new SearchSuggestion(wordValue, searchDt);
            results.add(suggestion);
        }

        if(cursor != null) {
            cursor.close();
        }

        return results;
    }
}
