/*
 * Intercepts the paste menu action so clipboard text is passed through
 * ParseIOSEmoji.getContainFaceString before it is spliced into the field, and leaves every other
 * context-menu action to EditText. The spliced text replaces the current selection, and the cursor
 * lands just after the pasted span.
 */
package common.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.velmeria.lmkit.utils.ParseIOSEmoji;

/**
 *
 * 适配ios输入框输入表情转义字符的识别，做一个适配
 */
public class EmojiEditText extends EditText {
    public EmojiEditText(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            // An empty clipboard is set to an empty string so the later getText().toString() has
            // something to convert; the paste then inserts nothing.
            if (clipboardManager.getText() == null) {
                clipboardManager.setText("");
            }

            SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(getContext(),
                    clipboardManager.getText().toString(), ParseIOSEmoji.EmojiType.BIG);

            SpannableStringBuilder text = new SpannableStringBuilder();
            String oldStr = EmojiEditText.this.getText().toString();
            int startIndex = getSelectionStart();
            int endIndex = getSelectionEnd();
            // offsetX holds the pasted length, used after setText to place the cursor past the
            // pasted span.
            int offsetX = faceString.length();
            // With the selection start inside the text, the result is prefix, pasted span, then
            // any tail after the selection end: selecting 2..5 in "abcdefg" and pasting "X" gives
            // "ab" + "X" + "fg".
            if (oldStr.length() > startIndex) {
                text.append(getText().subSequence(0, startIndex));
                // 拼接复制聊天内容
                text.append(faceString);
                // 表示有省略的字符
                if (oldStr.length() > endIndex) {
                    text.append(getText().subSequence(endIndex, getText().length()));
                }
                setText(text);
            } else {
                // With the cursor at the end, the whole current text is put in front of the pasted
                // span, so the paste is appended.
                faceString.insert(0, getText());
                setText(faceString);
            }

            int selectionIndex = startIndex + offsetX;
            // The cursor is clamped to the new length; a start of 2 and a one-character paste put
            // it at 3.
            setSelection(selectionIndex > getText().length() ? getText().length() : selectionIndex);
            // Returning true consumes the action so the default paste does not also run.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
