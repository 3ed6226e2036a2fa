/*
 * Text view that sends every text passed to setText through the emoji parser, so face codes show
 * as big emoji images.
 */
package common.widget.emoji.widget;

import android.support.v7.widget.AppCompatTextView;

import cn.velmeria.lmkit.utils.ParseIOSEmoji;

@Deprecated
public class EmojiTextView extends AppCompatTextView {
    @Override
    public void setText(CharSequence text, BufferType type) {
        text = ParseIOSEmoji.getContainFaceString(getContext(), text, ParseIOSEmoji.EmojiType.BIG);
        super.setText(text, type);
    }

    protected EmojiTextView() {
        super(null);
    }
}
