/*
 * Measures like a RelativeLayout, but passes the parent's constraint through only in a dimension
 * where some child asks to match the parent. The other dimension is measured unconstrained.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 抛开尺寸的相对布局：默认以 UNSPECIFIED 测量，仅当有子视图为 MATCH_PARENT 时才使用父布局给出的尺寸
 *
 * @see ViewGroup.LayoutParams#MATCH_PARENT
 */
public class UnspecifiedRelativeLayout extends RelativeLayout {
    public UnspecifiedRelativeLayout(Context context) {
        super(context);
    }

    public UnspecifiedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnspecifiedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    //重写该方法是为了忽略children的大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.UNSPECIFIED used as a whole spec means mode UNSPECIFIED with size 0, so the
        // layout is measured with no limit in that dimension.
        int width = MeasureSpec.UNSPECIFIED;
        int height = MeasureSpec.UNSPECIFIED;
        try {
            for (int index = 0; index < getChildCount(); index++) {
                final View child = getChildAt(index);
                if (child != null) {
                    ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                    // Width and height are checked separately. One child with MATCH_PARENT width
                    // is enough to pass on the parent's width spec, while the height stays
                    // unspecified unless some child matches the parent's height.
                    if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
                        width = widthMeasureSpec;
                    if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)
                        height = heightMeasureSpec;
                }
            }
            super.onMeasure(width, height);
        } catch (Exception e) {
            // Any exception raised while reading child params or measuring is logged and posted to
            // the Bugly crash reporter instead of being thrown.
            AppLogger.e("MatchGameUI", "RelativeLayout cast exception!");
            CrashReport.postCatchedException(e);
        }
    }
}
