/*
 * Maps an animation fraction t to a point on a cubic Bezier curve running from start to end, bent
 * by two fixed control points.
 */
package chatroom.core.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * A cubic Bezier path from the start to the end value through two control points.
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {
    private final PointF control1;
    private final PointF control2;

    public BezierEvaluator(PointF control1, PointF control2) {
        this.control1 = control1;
        this.control2 = control2;
    }

    @Override
    public PointF evaluate(float t, PointF start, PointF end) {
        float u = 1 - t;
        PointF point = new PointF();
        // The weights are u³, 3u²t, 3ut² and t³. At t=0 this gives start and at t=1 it gives end;
        // at t=0.5 the weights are 1/8, 3/8, 3/8 and 1/8.
        point.x = u * u * u * start.x + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * end.x;
        point.y = u * u * u * start.y + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * end.y;
        return point;
    }
}
