/*
 * Forwards removed ids to EmojiTypeManager.removeTypes and ignores the type argument.
 */
package common.widget.emoji.download;

import java.util.List;

public class EmojiRemoveHandler implements EmojiRemoveListener {
    @Override
    public void onRemove(int type, List<Integer> ids) {
        EmojiTypeManager.getInstance().removeTypes(ids);
    }
}
