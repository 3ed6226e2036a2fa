/*
 * A bottom tab item that inflates its layout into itself and exposes the child views as public
 * fields. It sets the icon and text, shows a count or dot badge and plays a short
 * shrink-and-return bounce on the icon. In connecting mode it hides the tab and spins a scan icon
 * instead. TabBarViewBuilder collects an icon, text, model and click listener, then build creates
 * the view and applies them in that order.
 */
package home.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.transitionseverywhere.a.a_2;
import com.torvedor.music.R;

import common.widget.RedCompoundView;

public class TabBarView extends RelativeLayout {
    public Space homeSpace;
    public ImageView tabIcon;
    public TextView tabText;
    public RedCompoundView badgeView;
    public RelativeLayout tabLayout;
    public RelativeLayout connectLayout;
    public ImageView connectScanIcon;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int tabModel;

    private OnClickListener tabClickListener;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains to this one, so each instance inflates bottom_tab exactly once.
        // The public view fields stay null until this runs.
        initViews(R.layout.bottom_tab);
    }

    public void initViews(int layoutId) {
        // Passing this view as the root attaches the inflated children directly to the tab.
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        homeSpace = (Space) findViewById(R.id.framework_home_space);
        tabIcon = (ImageView) findViewById(R.id.framework_tabbar_icon);
        tabText = (TextView) findViewById(R.id.framework_tabbar_text);
        badgeView = (RedCompoundView) findViewById(R.id.framework_tabbar_badge);
        tabLayout = (RelativeLayout) findViewById(R.id.framework_tabbar);
        connectLayout = (RelativeLayout) findViewById(R.id.framework_tabbar_connect);
        connectScanIcon = (ImageView) findViewById(R.id.framework_tabbar_connect_scan);
    }

    public void setIconAndText(int icon, int text) {
        tabIcon.setImageResource(icon);
        tabText.setText(text);
    }

    public void setOnTabClickListener(OnClickListener onClickListener) {
        tabClickListener = onClickListener;
        // Clicks on the whole tab go through onTabClicked, which reads tabClickListener when the
        // click happens. A later call can replace the listener, and a null listener makes clicks
        // do nothing.
        setOnClickListener(this::onTabClicked);
    }

    private void onTabClicked(View view) {
        if (tabClickListener != null) {
            tabClickListener.onClick(view);
        }
    }

    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    /**
     * A positive count shows the number, and zero or a negative count shows only a dot. Whether
     * the badge is visible is controlled separately by setBadgeVisibility.
     */
    public void setCountOrDots(int count) {
        if (count > 0) {
            badgeView.setCount(count);
        } else {
            badgeView.showDot();
        }
    }

    public void setTabModel(int tabModel) {
        this.tabModel = tabModel;
    }

    public int getTabModel() {
        return tabModel;
    }

    /**
     * Holds the animator from the most recent playBounceAnimation call.
     */
    private ObjectAnimator bounceAnimator;

    public void playBounceAnimation() {
        startBounceAnimation(tabIcon);
    }

    public void setConnecting(boolean isConnecting) {
        // In connecting mode the connect layout replaces the tab, and the scan icon rotates with a
        // linear interpolator so its speed stays even. Passing false restores the tab and
        // clearAnimation stops the rotation.
        if (isConnecting) {
            connectLayout.setVisibility(VISIBLE);
            tabLayout.setVisibility(GONE);

            Animation bounceAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_connecting);
            bounceAnim.setInterpolator(new LinearInterpolator());
            connectScanIcon.startAnimation(bounceAnim);
        } else {
            tabLayout.setVisibility(VISIBLE);
            connectLayout.setVisibility(GONE);
            connectScanIcon.clearAnimation();
        }
    }

    private void startBounceAnimation(View view) {
        // The property callback sets both scales to the animated value, so the icon shrinks evenly
        // from 1.0 to 0.8 over 200 ms. With one repeat in REVERSE mode it then grows back to 1.0,
        // for about 400 ms in total.
        bounceAnimator = ObjectAnimator.ofFloat(view, new a_2<View>() {
            @SuppressLint("Override")
            @Override
            public void a(View object, float value) {
                object.setScaleX(value);
                object.setScaleY(value);
            }
        }, 1.f, 0.8f);
        bounceAnimator.setDuration(200);
        bounceAnimator.setRepeatCount(1);
        bounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        bounceAnimator.start();
    }

    public static class TabBarViewBuilder {
        private int iconRes;
        private int textRes;
        private int tabModel;
        private OnClickListener clickListener;

        /**
         * Kept only so build can construct the view.
         */
        private Context context;

        public TabBarViewBuilder(Context context) {
            this.context = context;
        }

        public TabBarViewBuilder setIconAndText(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            return this;
        }

        public TabBarViewBuilder setTabModel(int tabModel) {
            this.tabModel = tabModel;
            return this;
        }

        public TabBarViewBuilder setClickListener(OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /**
         * Fields that were never set keep their defaults of 0 and null, and those values are
         * passed to the view unchanged.
         */
        public TabBarView build() {
            TabBarView tabBarView = new TabBarView(context);
            tabBarView.setIconAndText(iconRes, textRes);
            tabBarView.setTabModel(tabModel);
            tabBarView.setOnTabClickListener(clickListener);
            return tabBarView;
        }
    }
}
