// Stand-in for the maker's utility kit (cn.velmeria.lmkit): an image view that shows a photo whole, fitted into its
// bounds; update is told the photo's size once it has loaded, and lays the view out again.
package cn.velmeria.lmkit.graphics.fresco.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

public class PhotoDraweeView extends RecyclingImageView {

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void update(int width, int height) {
        setScaleType(ScaleType.FIT_CENTER);
        requestLayout();
        invalidate();
    }
}
