/*
 * Process-wide keyword lookup data and storage. Two static maps link typed text to a json name and
 * a json name to its image items. The order of used items is stored per json name as Gson JSON in
 * a private SharedPreferences file. It also supplies the chat input function view ids and builds
 * image URLs from a CDN base.
 */
package common.widget.inputbox.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvedor.music.R;

import common.widget.inputbox.KeywordItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KeywordsCache {

    /**
     * Static, so every caller shares and mutates the same maps and the lists inside them.
     */
    public static HashMap<String, String> keywordIndex = new HashMap<>();
    public static HashMap<String, List<KeywordItem>> keywordCache = new HashMap<>();

    public static List<Integer> getFunctionIds() {
        // A new list is built on each call, so callers may change it freely.
        List<Integer> list = new ArrayList<>();
        list.add(R.id.chat_input_call_phone);
        list.add(R.id.chat_input_emoji);
        list.add(R.id.chat_input_record);
        list.add(R.id.chat_input_send_picture);
        list.add(R.id.chat_input_send_gift);
        return list;
    }

    public static String buildSearchUrl(String localpath) {
        return common.ServerEnvironment.getCdnUrl() + "7041/17/" + localpath + "/1/1/1";
    }

    /**
     * 保存关键字提示项;
     */
    public static void saveKeywords(String prefName, List<KeywordItem> items) {
        SharedPreferences pref = AppUtils.getContext().getSharedPreferences("keywords_expression_key", Activity.MODE_PRIVATE);
        String value = new Gson().toJson(items);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(prefName, value);
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    public static List<KeywordItem> loadKeywords(String prefName) {
        SharedPreferences pref = AppUtils.getContext().getSharedPreferences("keywords_expression_key", Activity.MODE_PRIVATE);
        String value = pref.getString(prefName, "");
        if (!TextUtils.isEmpty(value)) {
            Gson gson = new Gson();
            return gson.fromJson(value, new TypeToken<List<KeywordItem>>() {
            }.getType());
        }
        // Null means nothing is stored under this name; each successful call parses a new list.
        return null;
    }
}
