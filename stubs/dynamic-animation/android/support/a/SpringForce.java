package android.support.a;

/**
 * Stand-in for the support library's spring (support-dynamic-animation is not served here): a
 * damped spring pulling towards a final position. a(stiffness) and b(dampingRatio) set it up.
 */
public class SpringForce {
    private static final float REST_VELOCITY = 1f;
    private static final float REST_DISTANCE = 0.5f;

    private float stiffness = 1500f;
    private float dampingRatio = 0.5f;
    private final float finalPosition;

    SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce a(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce b(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    /** Advances {position, velocity} by dt seconds, in small steps for a stable integration. */
    void step(float[] state, float dt) {
        float damping = 2f * dampingRatio * (float) Math.sqrt(stiffness);
        int steps = Math.max(1, (int) Math.ceil(dt / 0.002f));
        float h = dt / steps;
        for (int i = 0; i < steps; i++) {
            float accel = -stiffness * (state[0] - finalPosition) - damping * state[1];
            state[1] += accel * h;
            state[0] += state[1] * h;
        }
    }

    boolean isAtRest(float position, float velocity) {
        return Math.abs(velocity) < REST_VELOCITY && Math.abs(position - finalPosition) < REST_DISTANCE;
    }

    float getFinalPosition() {
        return finalPosition;
    }
}
