/*
 * Floating music-note animation. While it is running, a handler task adds a note ImageView every
 * two seconds and flies it along a cubic Bézier curve from the bottom-right corner to just past
 * the top-left, fading it in and turning it from 210° to 360°. Finished notes are removed and kept
 * in a bounded queue for reuse. start and stop turn the spawner on and off, and detaching from the
 * window calls stop. setDrawables must supply at least one drawable before start, since each spawn
 * picks from that list.
 */
package chatroom.musicroom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音符乐谱动画
 */

public class NoteMusicView extends RelativeLayout {
    /**
     * Pool of finished note views, holding at most 10.
     */
    private BlockingQueue<ImageView> recycledViews;
    private Handler handler;
    private NoteSpawner spawnTask;
    private List<Drawable> drawables;
    /**
     * Written as dp defaults and converted to pixels once in init, so they hold pixels after
     * construction.
     */
    private int itemWidth = 10;
    private int itemHeight = 13;
    private LinearInterpolator interpolator;
    /**
     * Full flight time in ms; fade and scale take a third of it, 2000 ms.
     */
    private int duration = 6000;
    /**
     * With both scales at 1.0 the scale animators keep notes at their normal size.
     */
    private float endScale = 1.0f;
    private float startScale = 1.0f;
    /**
     * Keeps start from posting the spawner twice.
     */
    private boolean running = false;

    /**
     * Holds the view through a SoftReference so a pending task does not keep it strongly
     * reachable; it reposts itself every 2000 ms for as long as the view can be reached.
     */
    private static class NoteSpawner implements Runnable {
        private SoftReference<NoteMusicView> viewRef;

        public NoteSpawner(NoteMusicView musicView) {
            viewRef = new SoftReference<>(musicView);
        }

        @Override
        public void run() {
            NoteMusicView musicView = viewRef.get();
            if (musicView != null) {
                musicView.spawnNote();
                musicView.handler.postDelayed(this, 2_000);
            }
        }
    }

    public NoteMusicView(Context context) {
        this(context, null);
    }

    public NoteMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setClipChildren(false);

        // Capacity 10, so a full pool makes add throw.
        recycledViews = new LinkedBlockingQueue<>(10);
        // Bound to the Looper of the thread that builds the view.
        handler = new Handler();
        spawnTask = new NoteSpawner(this);

        drawables = new ArrayList<>();

        itemWidth = ViewHelper.dp2px(context, itemWidth);
        itemHeight = ViewHelper.dp2px(context, itemHeight);

        interpolator = new LinearInterpolator();
    }

    public NoteMusicView setDrawables(List<Drawable> list) {
        drawables.clear();
        drawables.addAll(list);

        return this;
    }

    public void start() {
        if (running) return;
        running = true;

        handler.post(spawnTask);
    }

    public void stop() {
        // Removes every note child at once, then cancels the pending spawn.
        removeAllViews();
        running = false;
        if (spawnTask != null && handler != null) handler.removeCallbacks(spawnTask);
    }

    private void spawnNote() {
        // Reuses a pooled view when there is one; otherwise creates one sized itemWidth by
        // itemHeight pixels.
        ImageView noteView = recycledViews.poll();
        if (noteView == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            noteView = new ImageView(getContext());
            noteView.setLayoutParams(params);
        }

        // Picks an index in [0, size): with 3 drawables and a random 0.7, index 2. An empty list
        // throws here.
        noteView.setImageDrawable(drawables.get((int)(drawables.size() * Math.random())));
        addView(noteView);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(noteView, "alpha", 0, 1);
        // 6000 / 3 = 2000 ms, so notes are fully visible a third of the way along the path.
        alphaAnim.setDuration(duration / 3);
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(noteView, "scaleX", startScale, endScale);
        scaleAnimX.setDuration(duration / 3);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(noteView, "scaleY", startScale, endScale);
        scaleAnimY.setDuration(duration / 3);
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(noteView, "rotation", 210f, 360f);
        rotationAnim.setDuration(duration);

        ValueAnimator anim = createPathAnimator(noteView);

        AnimatorSet set = new AnimatorSet();
        // The linear interpolator set on the set applies to every child animator.
        set.setInterpolator(interpolator);
        set.play(anim).with(alphaAnim).with(scaleAnimX).with(scaleAnimY).with(rotationAnim);
        set.start();
    }

    /**
     * Cubic Bézier with two fixed control points; start and end points come from the animator.
     */
    private static class BezierEvaluator implements TypeEvaluator {
        PointF pointF1;
        PointF pointF2;

        public BezierEvaluator(PointF pointF1, PointF pointF2) {
            this.pointF1 = pointF1;
            this.pointF2 = pointF2;
        }

        @Override
        public Object evaluate(float time, Object startValue, Object endValue) {
            PointF point0 = (PointF)startValue;
            PointF point3 = (PointF)endValue;

            return bezierPoint(time, point0, point3);
        }

        public PointF bezierPoint(float time, PointF pointF0, PointF pointF3) {
            // B(t) = (1-t)^3·P0 + 3(1-t)^2·t·P1 + 3(1-t)·t^2·P2 + t^3·P3; t=0 gives the start, t=1
            // the end, and t=0.5 weights the four points 0.125, 0.375, 0.375, 0.125.
            float timeLeft = 1f - time;
            PointF point = new PointF();//结果

            point.x = (timeLeft * timeLeft * timeLeft * pointF0.x)
                    + (3 * timeLeft * timeLeft * time * pointF1.x)
                    + (3 * timeLeft * time * time * pointF2.x)
                    + (time * time * time * pointF3.x);

            point.y = (timeLeft * timeLeft * timeLeft * pointF0.y)
                    + (3 * timeLeft * timeLeft * time * pointF1.y)
                    + (3 * timeLeft * time * time * pointF2.y)
                    + (time * time * time * pointF3.y);
            return point;
        }
    }

    private ValueAnimator createPathAnimator(ImageView veilView) {
        PointF start = new PointF();
        // Points are translation offsets read from the current size: a 300×400 layout with 30×39
        // px notes starts at (270, 361), ends at (-30, -39), with controls (-10, 400) and (0, 40).
        start.x = getWidth() - itemWidth;
        start.y = getHeight() - itemHeight;

        PointF end = new PointF();
        end.x = -itemWidth;
        end.y = -itemHeight;

        PointF pointF1 = new PointF();
        pointF1.x = -10;
        pointF1.y = getHeight();

        PointF pointF2 = new PointF();
        pointF2.x = 0;
        pointF2.y = getHeight() * 0.1f;

        ValueAnimator anim = ValueAnimator.ofObject(new BezierEvaluator(pointF1, pointF2), start, end);
        anim.setDuration(duration);
        anim.addUpdateListener( veilAnim -> updatePosition(veilView, veilAnim));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On landing, the note is removed, its drawable cleared and the view pooled; if
                // the pool already holds 10 views, add throws, the exception is printed and the
                // view is dropped.
                removeView(veilView);
                veilView.setImageDrawable(null);
                try {
                    recycledViews.add(veilView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return anim;
    }

    private static void updatePosition(ImageView veilView, ValueAnimator animation) {
        // Applies the curve point to the note's translation on each frame.
        PointF point = (PointF)animation.getAnimatedValue();
        veilView.setTranslationX(point.x);
        veilView.setTranslationY(point.y);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops spawning before the base class finishes detaching.
        stop();
        super.onDetachedFromWindow();
    }
}
