// Stand-in for the maker's utility kit (cn.velmeria.lmkit): rounded shapes (filled, framed, gradient) as
// GradientDrawables.
package cn.velmeria.lmkit.utils;

import android.graphics.drawable.GradientDrawable;

public final class ShapeDrawableUtils {
    private ShapeDrawableUtils() {
    }

    public static GradientDrawable getRoundCornerDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Corners given clockwise from the top left: top left, top right, bottom right, bottom left. */
    public static GradientDrawable getRoundCornerDrawable(int color, float topLeft, float topRight, float bottomRight,
                                                          float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
                bottomLeft, bottomLeft});
        return drawable;
    }

    /** A rounded shape filled with fillColor and framed by a line of strokeColor. */
    public static GradientDrawable getRoundCornerFrameDrawable(int fillColor, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawable = getRoundCornerDrawable(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable getRoundGradualchangeDrawable(GradientDrawable.Orientation orientation, int[] colors,
                                                                 float radius) {
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
