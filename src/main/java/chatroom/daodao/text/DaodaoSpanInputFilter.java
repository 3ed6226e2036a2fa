/*
 * Rejects any text inserted at the very start of a non-empty field when that field already holds
 * mention spans.
 */
package chatroom.daodao.text;

import android.text.InputFilter;
import android.text.Spanned;

import message.chat.MessageUtils;

/**
 * 到到过滤器
 */
public class DaodaoSpanInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (dest.length() <= 0) {
            return null;
        }
        if (dstart != 0) {
            return null;
        }

        // Returning "" replaces the insertion with nothing. Returning null keeps the source
        // unchanged, which covers every other case.
        DaodaoTextSpan[] mentionSpans = MessageUtils.getMentionSpans(dest);
        if (mentionSpans != null && mentionSpans.length > 0) {
            return "";
        }
        return null;
    }
}
