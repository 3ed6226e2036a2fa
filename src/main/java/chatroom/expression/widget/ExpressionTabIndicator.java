/*
 * Supplies PageIndicatorImp with plain text tabs for the expression panel.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import moment.widget.PageIndicatorImp;

/**
 * The tab row of the expression panel: one text tab per page.
 */
public class ExpressionTabIndicator extends PageIndicatorImp {

    public ExpressionTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a centered TextView showing the title; the selector drawable passed in is not applied
     * to it.
     */
    @Override
    protected View createTabView(String title, Drawable selector) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(title);
        return text;
    }
}
