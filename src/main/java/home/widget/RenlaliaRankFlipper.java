/*
 * A ViewAnimator that moves to its next child at a fixed interval, but only while flipping has
 * been started and its window is visible. updateFlipState compares that condition with the current
 * flipping flag. It posts one delayed message when flipping should begin and removes pending
 * messages when it should stop. FlipHandler shows the next child on each message and posts the
 * next one, so this chain of messages is the loop. The handler holds the view through a weak
 * reference, so queued messages do not keep the view alive.
 */
package home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

import cn.velmeria.pengpeng.R;

import java.lang.ref.WeakReference;

/**
 * 万有排行榜课设轮播
 */
public class RenlaliaRankFlipper extends ViewAnimator {
    private int flipInterval = 6000; // 轮播间隔时间
    private boolean autoStart = false; // 自动开始轮播
    private boolean flipping = false; // 轮播中
    private boolean started = false; // 开始轮播
    private boolean windowVisible = false; // 当前窗口是否可见
    private boolean enabled = true;

    private final int flipMessageWhat = 1; // handle消息类型
    private final FlipHandler flipHandler;

    public RenlaliaRankFlipper(Context context) {
        super(context);
        flipHandler = new FlipHandler(this);
    }

    public RenlaliaRankFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipHandler = new FlipHandler(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RenlaliaRankFlipper);
        // Reads style attribute indexes 1 and 0. Their defaults, 6000 and false, are the same as
        // the field initializers.
        flipInterval = a.getInt(1, 6000);
        autoStart = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // startFlipping only marks the flipper as started. The first flip is posted once
        // windowVisible is also true.
        if(autoStart){
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marking the window as not visible makes the next update remove any queued flip message.
        windowVisible = false;
        scheduleFlipUpdate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == View.VISIBLE;
        updateFlipState(false);
    }

    public void startFlipping(){
        started = true;
        scheduleFlipUpdate();
    }

    private void scheduleFlipUpdate() {
        updateFlipState(true);
    }

    private void updateFlipState(boolean unregisterOnly) {
        // Work happens only when the condition changes, so repeated calls never queue a second
        // message chain. For example, with the window visible and flipping started, one message is
        // posted flipInterval later. When the visibility becomes anything other than VISIBLE,
        // removeMessages cancels it.
        boolean shouldFlip = windowVisible && started;
        if (shouldFlip != flipping) {
            if (shouldFlip) {
                Message message = flipHandler.obtainMessage(flipMessageWhat);
                flipHandler.sendMessageDelayed(message, flipInterval);
            } else {
                flipHandler.removeMessages(flipMessageWhat);
            }
            flipping = shouldFlip;
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * The new interval applies to the next message posted. A message already in the queue keeps
     * its old delay.
     */
    public void setFlipInterval(int flipInterval){
        this.flipInterval = flipInterval;
    }

    private static class FlipHandler extends Handler{

        private WeakReference<RenlaliaRankFlipper> flipperRef;

        private FlipHandler(RenlaliaRankFlipper flipper){
            flipperRef = new WeakReference<>(flipper);
        }

        @Override
        public void handleMessage(Message msg) {
            RenlaliaRankFlipper flipper = flipperRef.get();
            if(flipper == null || msg.what != 1){
                return;
            }

            // If flipping stopped after the message was posted, the chain ends here. Otherwise the
            // next child is shown and another message is queued using the current interval.
            if(flipper.flipping){
                flipper.showNext();

                Message message = obtainMessage(1);
                sendMessageDelayed(message, flipper.flipInterval);
            }
        }
    }
}
