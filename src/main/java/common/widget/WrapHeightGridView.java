/*
 * A GridView that, when its height is WRAP_CONTENT, is measured against a very large AT_MOST
 * height, so it reports the full height of all its rows.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapHeightGridView extends GridView {

    public WrapHeightGridView(Context context) {
        super(context);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            // Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 size bits a MeasureSpec
            // leaves after its two mode bits.
            heightMeasureSpec=MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
