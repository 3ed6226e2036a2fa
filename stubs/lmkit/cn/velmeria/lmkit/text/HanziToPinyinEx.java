// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the pinyin of Chinese characters (other characters are
// kept), by ICU's Han-Latin transliteration, for sorting names.
package cn.velmeria.lmkit.text;

import android.content.Context;
import android.icu.text.Transliterator;

import java.util.Locale;

public final class HanziToPinyinEx {
    private static volatile HanziToPinyinEx instance;

    private final Transliterator transliterator;

    private HanziToPinyinEx() {
        Transliterator t;
        try {
            t = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
        } catch (RuntimeException | LinkageError e) {
            t = null;
        }
        transliterator = t;
    }

    /** Readies the converter (its tables load once). */
    public static void init(Context context) {
        getInstance();
    }

    public static HanziToPinyinEx getInstance() {
        if (instance == null) {
            synchronized (HanziToPinyinEx.class) {
                if (instance == null) {
                    instance = new HanziToPinyinEx();
                }
            }
        }
        return instance;
    }

    /** The text with each Chinese character as its pinyin, in lower case and without spaces. */
    public String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (transliterator != null && Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                sb.append(transliterator.transliterate(ch).replace(" ", "").toLowerCase(Locale.ROOT));
            } else {
                sb.append(ch);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /** The sort key of a name: its pinyin in upper case. */
    public String getPinyinEx(String text) {
        return getPinyin(text).toUpperCase(Locale.ROOT);
    }
}
