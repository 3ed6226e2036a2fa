/*
 * An abstract activity that places content supplied by a subclass over a tappable mask. The
 * content animates in once it has been laid out, and animates out before the activity closes.
 * onInitView adds the view from createContentView and makes taps on the mask or the order text
 * call finish. finish plays the exit animations and only then calls finishWithoutAnimation, which
 * ends the activity for real. A message is sent when the view is set up and another when the
 * activity truly finishes.
 */
package home.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import com.torvedor.music.R;

import common.ui.BaseActivity;

public abstract class OrderUI extends BaseActivity {

    private ViewGroup contentContainer;
    private TextView orderText;
    private View maskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_order);
        // (0, 0) turns off the system transition, so only this class's view animations are seen.
        // finishWithoutAnimation does the same on exit.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onInitView() {
        contentContainer = (ViewGroup) findViewById(R.id.order_dialog_content);
        orderText = (TextView) findViewById(R.id.order_dialog_orderText);
        maskView = findViewById(R.id.order_dialog_mask);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View contentView = createContentView();
        // createContentView may return null. In that case nothing is added and no enter animation
        // is scheduled.
        if (contentView != null) {
            contentContainer.addView(contentView);
            // The enter animation waits for the first global layout so the container has its real
            // size. The listener then removes itself, so the animation plays only once.
            contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.filter_in));
                    contentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        MessageProxy.sendEmptyMessage(40000030);
    }

    protected abstract View createContentView();

    @Override
    public void finish() {
        // When the container has children, the real finish waits until filter_out ends. Meanwhile
        // the mask and the order text fade to 0.1 alpha over 150 ms and keep that alpha, because
        // fill-after is set.
        if (contentContainer.getChildCount() > 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.filter_out);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    finishWithoutAnimation();
                }
            });
            contentContainer.startAnimation(animation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
            alphaAnimation.setDuration(150);
            alphaAnimation.setFillAfter(true);
            maskView.startAnimation(alphaAnimation);
            orderText.startAnimation(alphaAnimation);
        } else {
            finishWithoutAnimation();
        }
    }

    /**
     * Calls super.finish() directly, which skips the animated override above. It then sends the
     * message that pairs with the one sent in onInitView.
     */
    public void finishWithoutAnimation() {
        super.finish();
        MessageProxy.sendEmptyMessage(40000031);
        overridePendingTransition(0, 0);
    }
}
