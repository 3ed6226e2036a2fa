package com.plattysoft.leonids;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for leonids' ParticleSystem (the library is not served here): emits copies of one
 * drawable from a point or from an edge of a view, each moving with a random speed, a constant
 * acceleration and rotation, fading out at the end of its life. The particles are drawn by a
 * view added on top of the parent given; speeds are in pixels per millisecond, angles in degrees.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<float[]> particles = new ArrayList<>();

    private float speedMin;
    private float speedMax;
    private int angleMin;
    private int angleMax;
    private boolean byComponents;
    private float vxMin;
    private float vxMax;
    private float vyMin;
    private float vyMax;
    private float accelX;
    private float accelY;
    private float rotationSpeed;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator;

    private int emitterXMin;
    private int emitterXMax;
    private int emitterYMin;
    private int emitterYMax;
    private float particlesPerMs;
    private boolean emitting;
    private long lastTime;
    private float pending;
    private ValueAnimator frames;
    private ParticleField field;

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
        drawable.setBounds(0, 0, Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()));
    }

    /**
     * Speeds are used as pixels, exactly as given, unlike leonids, which scales the speeds passed
     * to its speed setters from dp to pixels by the screen density.
     */
    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        angleMin = 0;
        angleMax = 360;
        byComponents = false;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        angleMin = minAngle;
        angleMax = maxAngle;
        byComponents = false;
        return this;
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        vxMin = speedMinX;
        vxMax = speedMaxX;
        vyMin = speedMinY;
        vyMax = speedMaxY;
        byComponents = true;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setRotationSpeed(float degreesPerSecond) {
        rotationSpeed = degreesPerSecond;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        fadeOutDuration = duration;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /** Emits particlesPerSecond from the side of emitter that gravity names, until stopped. */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        int[] parentLoc = new int[2];
        int[] loc = new int[2];
        parent.getLocationInWindow(parentLoc);
        emitter.getLocationInWindow(loc);
        int left = loc[0] - parentLoc[0];
        int top = loc[1] - parentLoc[1];
        int right = left + emitter.getWidth();
        int bottom = top + emitter.getHeight();
        emitterXMin = left;
        emitterXMax = right;
        emitterYMin = top;
        emitterYMax = bottom;
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            emitterYMax = top;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            emitterYMin = bottom;
        }
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            emitterXMax = left;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            emitterXMin = right;
        }
        start(particlesPerSecond);
    }

    /** Emits particlesPerSecond from the point (x, y) of the parent, until stopped. */
    public void emit(int x, int y, int particlesPerSecond) {
        emitterXMin = emitterXMax = x;
        emitterYMin = emitterYMax = y;
        start(particlesPerSecond);
    }

    public void stopEmitting() {
        emitting = false;
    }

    public void cancel() {
        emitting = false;
        if (frames != null) {
            frames.cancel();
            frames = null;
        }
        particles.clear();
        if (field != null) {
            parent.removeView(field);
            field = null;
        }
    }

    private void start(int particlesPerSecond) {
        cancel();
        particlesPerMs = particlesPerSecond / 1000f;
        emitting = true;
        pending = 0;
        lastTime = 0;
        field = new ParticleField(parent.getContext());
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frames = ValueAnimator.ofFloat(0f, 1f);
        frames.setDuration(Long.MAX_VALUE / 4);
        frames.addUpdateListener(a -> step(a.getCurrentPlayTime()));
        frames.start();
    }

    /** Each particle is {x0, y0, vx, vy, startTime, startRotation}. */
    private void step(long now) {
        if (emitting) {
            pending += (now - lastTime) * particlesPerMs;
            while (pending >= 1f && particles.size() < maxParticles) {
                particles.add(newParticle(now));
                pending -= 1f;
            }
            if (particles.size() >= maxParticles) {
                pending = 0;
            }
        }
        lastTime = now;
        for (int i = particles.size() - 1; i >= 0; i--) {
            if (now - particles.get(i)[4] > timeToLive) {
                particles.remove(i);
            }
        }
        if (!emitting && particles.isEmpty()) {
            cancel();
            return;
        }
        if (field != null) {
            field.now = now;
            field.invalidate();
        }
    }

    private float[] newParticle(long now) {
        float x = emitterXMin + random.nextFloat() * (emitterXMax - emitterXMin);
        float y = emitterYMin + random.nextFloat() * (emitterYMax - emitterYMin);
        float vx;
        float vy;
        if (byComponents) {
            vx = vxMin + random.nextFloat() * (vxMax - vxMin);
            vy = vyMin + random.nextFloat() * (vyMax - vyMin);
        } else {
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(angleMin + random.nextFloat() * (angleMax - angleMin));
            vx = (float) (speed * Math.cos(angle));
            vy = (float) (speed * Math.sin(angle));
        }
        return new float[]{x, y, vx, vy, now, random.nextFloat() * 360f};
    }

    private class ParticleField extends View {
        long now;

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (float[] p : particles) {
                float t = now - p[4];
                float x = p[0] + p[2] * t + accelX * t * t / 2f;
                float y = p[1] + p[3] * t + accelY * t * t / 2f;
                int alpha = 255;
                float left = timeToLive - t;
                if (fadeOutDuration > 0 && left < fadeOutDuration) {
                    float f = 1f - left / fadeOutDuration;
                    if (fadeOutInterpolator != null) {
                        f = fadeOutInterpolator.getInterpolation(f);
                    }
                    alpha = (int) (255 * (1f - f));
                }
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate(p[5] + rotationSpeed * t / 1000f);
                drawable.setAlpha(Math.max(0, Math.min(255, alpha)));
                drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
