/*
 * Full-screen translucent overlay that hosts one content view, animates it and its background in,
 * and can drop diamond particles from both top corners. Callers attach it to a parent ViewGroup,
 * pass content through setContentView, then start the animations and particles as they need. A tap
 * on the overlay or on a view given to bindDismissOn only asks the DismissListener to dismiss.
 * dismiss itself detaches the overlay, cancels the particles and then reports onDismissed.
 */
package task.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.debug.AppLogger;

import com.plattysoft.leonids.ParticleSystem;
import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

public class TaskPopView extends RelativeLayout {

    private RelativeLayout overlayContent;
    private View backgroundView;
    /**
     * Null or empty means no emitters are running; startParticles fills it, and stopParticles and
     * dismiss cancel it and set it to null.
     */
    private List<ParticleSystem> particleSystems;
    private DismissListener dismissListener;

    private Context context;
    private static TaskPopView instance;

    public TaskPopView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.pop_overlay, this);

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x88000000);

        overlayContent = (RelativeLayout) findViewById(R.id.overlay_content);
        backgroundView = findViewById(R.id.background_view);

        // A tap on the overlay does not dismiss by itself; with no listener set it does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onRequestDismiss();
                }
            }
        });
    }

    public void setContentView(View view) {
        // Clearing first means a view already shown here is detached and can be re-added; a view
        // that still has another parent is not added, leaving the overlay empty.
        overlayContent.removeAllViews();
        if (view.getParent() == null)
            overlayContent.addView(view);
    }

    public void animateEntrance() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_task_pop_entrance);
        overlayContent.startAnimation(animation);

    }

    public void animateBackground() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_task_pop_backgroud);
        backgroundView.startAnimation(animation);
    }

    public void startParticles() {
        // Guards against stacking: a second call while emitters exist does nothing. Six systems
        // are made, one per diamond drawable on each side.
        if (particleSystems == null || particleSystems.size() == 0) {
            particleSystems = new ArrayList<>();

            emitLeftParticles(R.drawable.diamond_2);
            emitLeftParticles(R.drawable.diamond_3);
            emitLeftParticles(R.drawable.diamond_4);

            emitRightParticles(R.drawable.diamond_2);
            emitRightParticles(R.drawable.diamond_3);
            emitRightParticles(R.drawable.diamond_4);
        }
    }

    /**
     * After this the next startParticles builds fresh emitters.
     */
    public void stopParticles() {
        if (particleSystems != null) {
            for (ParticleSystem particleSystem : particleSystems) {
                particleSystem.cancel();
            }
            particleSystems.clear();
            particleSystems = null;
        }
    }

    /**
     * 点击目标view时即dismiss
     *
     * @param target
     */
    public void bindDismissOn(View target) {
        if (target != null) {
            target.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissListener.onRequestDismiss();
                }
            });
        }
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * 移除view
     */
    public void dismiss() {
        // The overlay must be attached to a parent ViewGroup when this runs. Content is cleared
        // and the overlay detached before the particles are cancelled and onDismissed fires.
        AppLogger.i("devtag", "TaskPopView dismiss!");
        overlayContent.removeAllViews();
        ((ViewGroup) getParent()).removeView(this);

        if (particleSystems != null) {
            for (ParticleSystem particleSystem : particleSystems) {
                particleSystem.cancel();
            }
            particleSystems.clear();
            particleSystems = null;
        }

        if (dismissListener != null)
            dismissListener.onDismissed();

        instance = null;
    }

    // emits from the top-left corner
    private void emitLeftParticles(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // Up to 20 particles at a time, each living 10000 ms.
        ParticleSystem particleSystem = new ParticleSystem(this, 20, drawable, 10000);
        // Angle 0 sends particles to the right, and the acceleration at 90 degrees pulls them
        // down; emit releases 2 per second from the top-left corner (0, 0).
        particleSystem.setSpeedModuleAndAngleRange(0f, 0.12f, 0, 0)
                .setRotationSpeed(144)
                .setAcceleration(0.00005f, 90)
                .emit(0, 0, 2);
        particleSystems.add(particleSystem);
    }

    // emits from the top-right corner
    private void emitRightParticles(int drawableId) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Drawable drawable = getResources().getDrawable(drawableId);
        ParticleSystem particleSystem = new ParticleSystem(this, 20, drawable, 10000);
        // Mirrors the left emitter: angle 180 sends particles left from the top-right corner,
        // whose x is the display width.
        particleSystem.setSpeedModuleAndAngleRange(0f, 0.12f, 180, 180)
                .setRotationSpeed(144)
                .setAcceleration(0.00005f, 90)
                .emit(wm.getDefaultDisplay().getWidth(), 0, 2);
        particleSystems.add(particleSystem);
    }

    /**
     * onRequestDismiss reports a tap and leaves the decision to the listener; onDismissed comes
     * after dismiss has finished its cleanup.
     */
    public interface DismissListener {
        void onRequestDismiss();

        void onDismissed();
    }
}
