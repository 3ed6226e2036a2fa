// Stand-in for the maker's utility kit (cn.velmeria.lmkit): turns face codes in text (see model.FaceList) into
// pictures, and colours parts of a text. Unicode emoji are left to the system's font.
package cn.velmeria.lmkit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import cn.velmeria.lmkit.model.FaceList;

public final class ParseIOSEmoji {
    /** The size of a face in text: SMALL beside names and messages, BIG in the face panel and large messages. */
    public enum EmojiType {
        SMALL(20), BIG(28);

        private final int sizeDp;

        EmojiType(int sizeDp) {
            this.sizeDp = sizeDp;
        }
    }

    private static volatile ParseIOSEmoji instance;

    private ParseIOSEmoji() {
    }

    public static ParseIOSEmoji getInstance(Context context) {
        if (instance == null) {
            synchronized (ParseIOSEmoji.class) {
                if (instance == null) {
                    instance = new ParseIOSEmoji();
                }
            }
        }
        return instance;
    }

    /** The text with each face code shown as its picture. */
    public SpannableStringBuilder replaceFacename(Context context, CharSequence text, EmojiType type) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        String plain = builder.toString();
        String[] names = FaceList.getFacenameStr();
        Integer[] ids = FaceList.getThumbIds();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, type.sizeDp,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < names.length && i < ids.length; i++) {
            int from = plain.indexOf(names[i]);
            while (from >= 0) {
                Drawable drawable = context.getResources().getDrawable(ids[i]);
                drawable.setBounds(0, 0, size, size);
                builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), from, from + names[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = plain.indexOf(names[i], from + names[i].length());
            }
        }
        return builder;
    }

    public static SpannableStringBuilder getContainFaceString(Context context, CharSequence text, EmojiType type) {
        return getInstance(context).replaceFacename(context, text, type);
    }

    /** The text with its faces as pictures and each occurrence of the keyword coloured. */
    public static SpannableStringBuilder getContainFaceColorString(Context context, String text, String keyword, EmojiType type) {
        SpannableStringBuilder builder = getContainFaceString(context, text, type);
        return getColorStringEx(builder, keyword, 0xFFF23A4B);
    }

    /** The text with each occurrence of part in the given colour. */
    public static SpannableStringBuilder getColorString(String text, String part, int color) {
        return getColorStringEx(new SpannableStringBuilder(text == null ? "" : text), part, color);
    }

    /** Colours each occurrence of part within the builder, and returns it. */
    public static SpannableStringBuilder getColorStringEx(SpannableStringBuilder builder, String part, int color) {
        if (builder == null || TextUtils.isEmpty(part)) {
            return builder;
        }
        String plain = builder.toString();
        int from = plain.indexOf(part);
        while (from >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), from, from + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = plain.indexOf(part, from + part.length());
        }
        return builder;
    }

    /** The name cut to at most max characters, with "..." where it was cut. */
    public static String cutUserName(String name, int max) {
        if (name == null || name.length() <= max) {
            return name;
        }
        return name.substring(0, max) + "...";
    }
}
