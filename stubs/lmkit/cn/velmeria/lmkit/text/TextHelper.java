// Stand-in for the maker's utility kit (cn.velmeria.lmkit): checks of typed text (numbers, phone numbers, emoji)
// and colouring of a text.
package cn.velmeria.lmkit.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

public final class TextHelper {
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    /** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9][0-9]{9}");
    /** A phone number: a mobile number, or a fixed line with an optional area code. */
    private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}|(0[0-9]{2,3}-?)?[0-9]{7,8}");

    private TextHelper() {
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    public static boolean isMobileNum(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** True when the text holds a character outside the Basic Multilingual Plane or a symbol of the emoji blocks. */
    public static boolean isContainsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /** The whole text in the given colour. */
    public static CharSequence tint(CharSequence text, int color) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
