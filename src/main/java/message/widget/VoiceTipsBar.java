/*
 * Tip banner that slides its inner layout down into view with an icon and text, then slides it
 * back up and hides itself. show cancels any pending hide and restarts the cycle. Three seconds
 * after the slide-in ends, the shared hideTask calls hide. Tapping the close button cancels that
 * timer and hides at once.
 */
package message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

public class VoiceTipsBar extends LinearLayout implements View.OnClickListener {

    /**
     * A single shared Runnable, so removeCallbacks can cancel exactly the delayed hide that show
     * posted.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private View accuseLayout;
    private ImageView iconView;
    private TextView textView;

    public VoiceTipsBar(Context context) {
        super(context);
        initView();
    }

    public VoiceTipsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceTipsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_tips_voice_mode, this);
        accuseLayout = findViewById(R.id.layout_accuse_tips);
        iconView = ViewHelper.findView(this, R.id.tips_icon);
        textView = ViewHelper.findView(this, R.id.tips_text);

        findViewById(R.id.tips_close).setOnClickListener(this);
    }

    public void show(int iconId, int stringId) {
        // Stopping the running animation and the pending hide first lets a repeated show restart
        // the countdown instead of hiding early.
        accuseLayout.clearAnimation();
        removeCallbacks(hideTask);

        iconView.setImageResource(iconId);
        textView.setText(stringId);

        // Type 1 is Animation.RELATIVE_TO_SELF: x stays at 0 while y moves from one own height
        // above to its resting place over 500 ms, and fillAfter keeps that end position.
        TranslateAnimation animation = new TranslateAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, -1, 1, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // 显示3秒后自动隐藏
                postDelayed(hideTask, 3000);
            }
        });
        accuseLayout.startAnimation(animation);
        setVisibility(VISIBLE);
    }

    public void hide() {
        accuseLayout.clearAnimation();

        // Reverse of show: y moves from its resting place to one own height above, and the bar
        // becomes GONE only when that slide ends.
        TranslateAnimation animation = new TranslateAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0, 1, -1);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        accuseLayout.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The timer is cancelled first so a pending hideTask cannot start a second slide-out after
        // this one.
        removeCallbacks(hideTask);
        hide();
    }
}
