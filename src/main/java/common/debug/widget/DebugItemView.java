/*
 * Lays out a label and a value side by side. The label is read once from android:text in the
 * inflating layout, and setContent changes only the value.
 */
package common.debug.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a debug screen: its label (the android:text of the layout) and a value.
 */
public class DebugItemView extends LinearLayout {
    private final TextView contentView;

    public DebugItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView titleView = new TextView(context);
        // Requests the one attribute, so it sits at index 0. An absent android:text gives null and
        // an empty label. The array is recycled straight after.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        contentView = new TextView(context);
        contentView.setPadding(16, 0, 0, 0);
        addView(titleView);
        addView(contentView);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
