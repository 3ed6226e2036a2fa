package android.support.a;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Stand-in for the support library's spring animation, under the short name the code uses
 * (support-dynamic-animation is not served here): moves a view property to a final position
 * along a damped spring, frame by frame, until the spring comes to rest. c() gives the spring,
 * a(velocity) sets the start velocity and a() starts.
 */
public class d_2 {
    private final View view;
    private final b_2 property;
    private final SpringForce spring;
    private float startVelocity;
    private ValueAnimator frames;

    public d_2(View view, b_2 property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.spring = new SpringForce(finalPosition);
    }

    public SpringForce c() {
        return spring;
    }

    public d_2 a(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public void a() {
        if (frames != null) {
            frames.cancel();
        }
        final float[] state = {property.getValue(view), startVelocity};
        final long[] last = {-1};
        frames = ValueAnimator.ofFloat(0f, 1f);
        frames.setDuration(Long.MAX_VALUE / 4);
        frames.addUpdateListener(animator -> {
            long now = animator.getCurrentPlayTime();
            if (last[0] >= 0) {
                spring.step(state, Math.min(now - last[0], 32) / 1000f);
            }
            last[0] = now;
            if (spring.isAtRest(state[0], state[1])) {
                property.setValue(view, spring.getFinalPosition());
                animator.cancel();
            } else {
                property.setValue(view, state[0]);
            }
        });
        frames.start();
    }
}
