/*
 * Rewrites a TextView's text so that each web address found by Linkify carries a BrowserUrlSpan in
 * place of the default URLSpan, then lets the view react to taps on those spans.
 */
package message.widget;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

/** Makes the web links in a message's text open in the app's browser. */
public class MessageTextHelper {

    public static void applyStyle(TextView textView) {
        CharSequence text = textView.getText();
        // Missing or empty text returns early and leaves the view untouched.
        if (text == null || text.length() == 0) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // If no web address is found, the view keeps its original text and movement method.
        if (!Linkify.addLinks(builder, Linkify.WEB_URLS)) {
            return;
        }
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            // The range is read before the span is removed, because getSpanStart and getSpanEnd
            // return -1 for a span that is no longer attached.
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new BrowserUrlSpan(span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // Without LinkMovementMethod, taps would not reach the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
