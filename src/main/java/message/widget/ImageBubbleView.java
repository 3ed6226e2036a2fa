/*
 * FrameLayout that clips its children to the shape of a nine-patch bubble. The children draw into
 * an offscreen layer, and the bubble is then drawn over them with DST_IN, which keeps child pixels
 * only where the bubble is opaque. The drawable's bounds follow the view size through
 * onSizeChanged, so the mask covers the whole view.
 */
package message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.velmeria.pengpeng.R;

/**
 * 图片聊天气泡框，用NinePatch气泡图遮罩子视图内容
 */
public class ImageBubbleView extends FrameLayout {

    private final NinePatchDrawable bubbleDrawable;

    public ImageBubbleView(Context context) {
        this(context, null, 0);
    }

    public ImageBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ImageBubbleView);
        // The first styled attribute gives the side the bubble comes from. A missing value
        // defaults to left.
        String from = ta.getString(0);
        if (from == null) {
            from = "left";
        }
        if ("left".equals(from)) {
            bubbleDrawable = (NinePatchDrawable) getResources().getDrawable(com.torvedor.music.R.drawable.message_image_bubble);
        } else {
            bubbleDrawable = (NinePatchDrawable) getResources().getDrawable(com.torvedor.music.R.drawable.message_image_bubble);
        }
        // DST_IN scales the destination, which is the children, by the bubble's alpha. The
        // drawable then acts as a mask instead of a visible layer.
        bubbleDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without matching bounds, the mask would cover only part of the view after a resize.
        bubbleDrawable.setBounds(0, 0, w, h);
    }

    public void setSize(Point size) {
        // Needs layout params to exist already, for example once the view is in a parent.
        // getLayoutParams returns null before that.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        setLayoutParams(layoutParams);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // saveLayer gives an offscreen buffer, so DST_IN affects only the children drawn here and
        // not whatever lies under the view. restoreToCount then composites the layer back.
        int layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        bubbleDrawable.draw(canvas);
        canvas.restoreToCount(layerId);
    }
}
