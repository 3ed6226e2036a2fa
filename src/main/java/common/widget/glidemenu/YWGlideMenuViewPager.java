package common.widget.glidemenu;

import android.content.Context;
import android.util.AttributeSet;

import common.widget.WrapHeightViewPager;

/**
 * The pager of the glide menu: as tall as its pages, which hold the given number of lines.
 */
public class YWGlideMenuViewPager extends WrapHeightViewPager {
    private int lineNumber;

    public YWGlideMenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        requestLayout();
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
