/*
 * Full-screen overlay that makes the added drawables fall as particles using the Leonids
 * ParticleSystem. Callers add drawables first. startParticles then builds one ParticleSystem per
 * non-null drawable, each emitting from the emiter_top_full view of the inflated fly_view layout,
 * and splits the particle budget among the drawables. stopAll cancels every system and drops the
 * drawable list, so drawables must be added again before the next start.
 */
package ornament.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.plattysoft.leonids.ParticleSystem;
import com.torvedor.music.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ornament.core.OrnamentHelper;

/**
 * 定义飘屏的View实现
 */
public class OrnamentFlyView extends FrameLayout {
    private List<Drawable> drawables;

    /**
     * Systems created by startParticles, kept so stopAll can cancel them.
     */
    private List<ParticleSystem> particleSystems;

    private ParticleSystem sparkleBottom;

    private ParticleSystem sparkleTop;

    private WeakReference<Context> contextRef;

    public OrnamentFlyView(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        inflateLayout();
    }

    public OrnamentFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        inflateLayout();
    }

    public OrnamentFlyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contextRef = new WeakReference<>(context);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(contextRef.get()).inflate(R.layout.fly_view, this);
    }

    /**
     * 添加飘屏drawable
     */
    public void addDrawable(Drawable drawable) {
        if (drawables == null) {
            drawables = new ArrayList<>();
        }
        drawables.add(drawable);
    }

    public void startParticles() {
        if (drawables != null) {
            synchronized (drawables) {
                // Each call appends new systems to this list without cancelling systems from an
                // earlier call.
                if (particleSystems == null) {
                    particleSystems = new ArrayList<>();
                }

                for (int i = 0; i < drawables.size(); i++) {
                    Drawable drawable = drawables.get(i);
                    if (drawable != null) {
                        // Each system holds up to getBatchCount(30) particles of one drawable,
                        // each living 6500 ms, so roughly 30 particles are shared among all
                        // drawables.
                        ParticleSystem particleSystem = new ParticleSystem(this, getBatchCount(30), drawable, 6500);
                        // Acceleration points at 90 degrees (downward) and the x speed component
                        // is 0 with y fixed at 0.02, so particles fall straight down. They spin at
                        // 50 degrees per second and fade over their last 1500 ms, emitted at
                        // getBatchCount(2) per second from the emitter's bottom edge.
                        particleSystem.setAcceleration(0.00003f, 90)
                                .setSpeedRange(0.0f, 0.03f)
                                .setSpeedByComponentsRange(0f, 0f, 0.02f, 0.02f)
                                .setRotationSpeed(50).setFadeOut(1500, new AccelerateInterpolator())
                                .emitWithGravity(findViewById(R.id.emiter_top_full), Gravity.BOTTOM, getBatchCount(2));

                        particleSystems.add(particleSystem);
                    }
                }
            }
        } else {
            OrnamentHelper.logFly("mTopDrawableList = null");
        }
    }

    /**
     * 根据需要被分割的个数，计算分割后的批次总数
     */
    private int getBatchCount(int totalCount) {
        // Only reached from inside the loop over drawables, so drawableCount is at least 1. The
        // result rounds up: 30 over 4 drawables leaves remainder 2, giving 8 each (32 in total),
        // while 30 over 3 gives exactly 10.
        int drawableCount = drawables.size();
        int batchCount;
        if (totalCount % drawableCount != 0) {
            batchCount = (totalCount / drawableCount) + 1;
        } else {
            batchCount = totalCount / drawableCount;
        }

        return batchCount;
    }

    /**
     * 全部停止
     */
    public void stopAll() {
        if (sparkleTop != null) {
            sparkleTop.stopEmitting();
            sparkleTop.cancel();
            sparkleTop = null;
        }

        if (sparkleBottom != null) {
            sparkleBottom.stopEmitting();
            sparkleBottom.cancel();
            sparkleBottom = null;
        }

        if (particleSystems != null) {
            // cancel ends each system and its particles at once, not just further emission.
            for (ParticleSystem particleSystem : particleSystems) {
                particleSystem.cancel();
            }
            particleSystems.clear();
            particleSystems = null;
        }

        // With the list cleared, a later startParticles only logs until addDrawable is called
        // again.
        if (drawables != null) {
            drawables.clear();
            drawables = null;
            OrnamentHelper.logFly("OrnamentFlyView.stop(): mTopDrawableList clear");
        }
    }
}
