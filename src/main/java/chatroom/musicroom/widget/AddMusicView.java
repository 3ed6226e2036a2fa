/*
 * Custom layout for the room's add-music button that shows a bobbing tip image a limited number of
 * times, with the remaining count kept in UserSettings. showTips uses up one showing, makes the
 * tip visible, starts an endless up-and-down animation and schedules hideTask to hide it after
 * eight seconds. hideTips and hideTask both cancel the animation and hide the tip. The animator is
 * built lazily and dropped on detach, so it is rebuilt after the view is attached again.
 */
package chatroom.musicroom.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvedor.music.R;

import common.settings.UserSettings;

/**
 * 房间添加音乐按钮
 */

public class AddMusicView extends RelativeLayout {
    private ImageView tipsView;
    private ObjectAnimator tipAnimator;
    /**
     * Posted on tipsView so that view's removeCallbacks can cancel it; when the eight-second timer
     * fires it stops the bobbing and hides the tip.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            stopTipAnimation();
            tipsView.setVisibility(GONE);
        }
    };

    public AddMusicView(Context context) {
        this(context, null);
    }

    public AddMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_room_add_music, this);
        // The tip moves up to 10 px above its resting place, so children are not clipped to this
        // layout's bounds.
        setClipChildren(false);
        tipsView = findViewById(R.id.add_music_tips_view);
    }

    public void showTips() {
        // Each call that finds a positive count uses one showing: a stored 2 becomes 1 and the tip
        // shows, and once the count reaches 0 later calls only hide the tip.
        int tipsCount = UserSettings.getMusicRoomAddMusicTipsCount();
        if (tipsCount > 0) {
            tipsCount--;
            UserSettings.setMusicRoomAddMusicTipsCount(tipsCount);
            tipsView.setVisibility(VISIBLE);
            startTipAnimation();
            // Removing the pending task first restarts the 8000 ms timer, so an earlier hide
            // cannot fire before the new window ends.
            tipsView.removeCallbacks(hideTask);
            tipsView.postDelayed(hideTask, 8_000);
        } else {
            stopTipAnimation();
            tipsView.setVisibility(GONE);
        }
    }

    public void hideTips() {
        stopTipAnimation();
        if (hideTask != null) tipsView.removeCallbacks(hideTask);

        tipsView.setVisibility(GONE);
    }

    private void startTipAnimation() {
        if (tipAnimator == null) {
            // Moves between 0 and -10 px of translationY (raw pixels, not dp), 500 ms each way;
            // repeat count -1 with REVERSE makes it bob forever.
            PropertyValuesHolder verticalAnim = PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0, -10.0f);
            tipAnimator = ObjectAnimator.ofPropertyValuesHolder(tipsView, verticalAnim);
            tipAnimator.setInterpolator(new LinearInterpolator());
            tipAnimator.setDuration(500);
            tipAnimator.setRepeatCount(-1);
            tipAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            tipAnimator.start();
        } else {
            // Restarts the cached animator from its first value.
            tipAnimator.start();
        }
    }

    private void stopTipAnimation() {
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTipAnimation();
        // Clearing the reference makes startTipAnimation build a fresh animator after the view is
        // attached again.
        tipAnimator = null;
    }
}
