// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the vertical wheel picker (see AbstractWheel).
package cn.velmeria.lmkit.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {
    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
