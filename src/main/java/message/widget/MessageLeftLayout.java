/*
 * Bubble for incoming messages. It inflates the left layout and applies left-side colours to the
 * text and voice-duration views inherited from MessageBubbleLayout. The voice-duration icons are
 * tinted with a LightingColorFilter that multiplies by 0 and adds the theme colour. Every visible
 * pixel therefore becomes the theme colour while its alpha is kept.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.torvedor.music.R;

public class MessageLeftLayout extends MessageBubbleLayout {

    public MessageLeftLayout(Context context) {
        super(context);
    }

    public MessageLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLeftLayout(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_left, this);
    }

    @Override
    protected void setupViews() {
        setBackgroundResource(R.drawable.message_normal_bubble_left_selector);
        setAltColor(Color.parseColor("#808080"));
        text.setTextColor(getResources().getColor(R.color.v5_font_level_1_color));
        voiceDuration.setTextColor(getResources().getColor(R.color.v5_theme_color));
        // getCompoundDrawables returns four slots (left, top, right, bottom). Empty slots are null
        // and are skipped.
        for (Drawable drawable : voiceDuration.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new LightingColorFilter(0, getResources().getColor(R.color.v5_theme_color)));
            }
        }
    }
}
