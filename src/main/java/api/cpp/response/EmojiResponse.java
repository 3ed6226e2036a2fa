/*
 * Receives the emoji list reply from the native layer and passes every listed emoji id, in array
 * order, to an EmojiRemoveListener as ids to remove.
 */
package api.cpp.response;

import common.widget.emoji.download.EmojiRemoveHandler;
import common.widget.emoji.download.EmojiRemoveListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiResponse {

    private static EmojiRemoveListener sIEmojiResponse = new EmojiRemoveHandler();

    /**
     * 获取表情列表
     */
    public static void onGetEmojiList(int result, String json) {
        // A failed reply is dropped with no callback.
        if (result != 0) {
            return;
        }
        try {
            List<Integer> deleteEmojis = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray list = jsonObject.getJSONArray("_list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject emojiJson = list.getJSONObject(i);
                // A missing emoji_id is added as -10 rather than skipped, while an element that is
                // not an object aborts the whole list.
                int emojiID = emojiJson.optInt("emoji_id", -10);
                deleteEmojis.add(emojiID);
            }
            sIEmojiResponse.onRemove(result, deleteEmojis);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
