/*
 * Declares the callbacks an input box reports through: closing, span insertion, and emoji preview,
 * removal and selection.
 */
package common.widget.inputbox;

import android.text.SpannableStringBuilder;

import common.widget.emoji.type.EmojiItem;

public interface InputBoxListener {

    void onClose();

    void onSpanInserted(int length, SpannableStringBuilder spannable);

    void onEmojiPreview(EmojiItem item);

    void onEmojiRemoved(EmojiItem item);

    void onEmojiSelected(EmojiItem item);
}
