/*
 * Stores hot-word groups in a SQLite table keyed by tag. Each group's word list is flattened into
 * one comma-joined text column when saved and split back into a list when read. Every read, write
 * and clear is wrapped in a Runnable or Callable and handed to the inherited submit, which works
 * on the inherited mSQLiteDatabase; reads return the Callable's result. Saving replaces rows tag
 * by tag and leaves tags missing from the new list in place, so clearHotWords is the only method
 * here that removes a stale tag.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.config.model.HotWordGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

/**
 * 热词库
 */
public class HotWordTable extends DataTable {

    private static final String TABLE_NAME = "t_cfg_hot_word";

    private static final String COLUMN_TAG = "tag";
    private static final String COLUMN_WORDS = "words";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues columns = new ContentValues();
        columns.put(COLUMN_TAG, "text"); // 标签
        columns.put(COLUMN_WORDS, "text"); // 热词
        // The primary key on tag lets the replace call in saveHotWords overwrite the existing row
        // for that tag instead of adding a second row beside it.
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, columns, "primary key(" + COLUMN_TAG + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public void saveHotWords(final List<HotWordGroup> hotWords) {
        // A null or empty list returns at once and submits no work, so existing rows stay as they
        // are.
        if (hotWords == null || hotWords.isEmpty()) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                for (HotWordGroup hotWordGroup : hotWords) {
                    // Null entries in the list are skipped; the remaining groups are still
                    // written.
                    if (hotWordGroup == null) {
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    // 以逗号拼接热词
                    String words = "";
                    // Appends a comma after every word except the last. For example, [a, b, c]
                    // gives "a,b,c", and an empty word list gives the empty string.
                    for (int i = 0; i < hotWordGroup.getWords().size(); i++) {
                        if (i < hotWordGroup.getWords().size() - 1) {
                            words += hotWordGroup.getWords().get(i) + ",";
                        } else {
                            words += hotWordGroup.getWords().get(i);
                        }
                    }

                    values.put(COLUMN_WORDS, words);
                    values.put(COLUMN_TAG, hotWordGroup.getTag());
                    // replace removes any row that has the same tag and then inserts this one, so
                    // saving one tag twice keeps only the newer words.
                    mSQLiteDatabase.replace(TABLE_NAME, null, values);
                }
            }
        });
    }

    public List<HotWordGroup> getHotWords() {
        return submit(new Callable<List<HotWordGroup>>() {
            @Override
            public List<HotWordGroup> call() throws Exception {
                return queryHotWords();
            }

            public List<HotWordGroup> queryHotWords() {
                List<HotWordGroup> groupList = new ArrayList<>(0);
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String tag = cursor.getString(cursor.getColumnIndex(COLUMN_TAG));
                    String wordStr = cursor.getString(cursor.getColumnIndex(COLUMN_WORDS));
                    HotWordGroup group = new HotWordGroup();
                    group.setTag(tag);
                    List<String> wordList = splitWords(wordStr);
                    group.setWords(wordList);
                    groupList.add(group);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return groupList;
            }
        });
    }

    private List<String> splitWords(String words) {
        List<String> wordList = new ArrayList<>();
        // StringTokenizer drops empty tokens. So "a,,b" yields [a, b] and an empty string yields
        // an empty list. A saved word that itself contained a comma comes back as two words.
        StringTokenizer st = new StringTokenizer(words, ",");
        while (st.hasMoreTokens()) {
            wordList.add(st.nextToken());
        }
        return wordList;
    }

    public void clearHotWords() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(TABLE_NAME, null, null);
            }
        });
    }

}
