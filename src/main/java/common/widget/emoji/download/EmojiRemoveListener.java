/*
 * Callback contract that receives a type value and a list of ids to remove.
 */
package common.widget.emoji.download;

import java.util.List;

public interface EmojiRemoveListener {
    void onRemove(int type, List<Integer> ids);
}
