/*
 * Shows banners from EventBannerManager in a swipeable pager on a white, padded strip, and hides
 * the strip when there are none. updateAds sizes the strip from the screen width, loads the
 * adapter and picks a start page. While the view is attached, a five-second countdown moves the
 * pager one page each time it finishes. Each page selection or settle restarts the countdown and a
 * drag cancels it. A settle on the first or last adapter index is moved, without animation, to a
 * page further in, so scrolling appears to wrap around.
 */
package chatroom.roomlist.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import chatroom.roomlist.adapter.BannerAdAdapter;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.model.BannerAd;
import common.widget.BannerIndicatorView;
import common.widget.VelocityViewPager;

import home.misc.EventBannerManager;

import java.util.List;

public class BannerAdLayout extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private View               rootView;
    private VelocityViewPager viewPager;
    private BannerIndicatorView indicatorView;
    private BannerAdAdapter    adapter;
    /**
     * Pager index saved each time scrolling settles; updateAds(true) starts one past it.
     */
    private int                currentPosition;
    /**
     * Exists only between attach and detach, so every callback checks it for null first.
     */
    private CountDownTimer     timer;
    /**
     * True only with two or more banners; it gates swiping, auto-advance and indicator binding.
     */
    private boolean            canScroll;

    public BannerAdLayout(Context context) {
        super(context);

        currentPosition = 0;
        canScroll = true;

        initViews();
    }

    public BannerAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        currentPosition = 0;
        canScroll = true;

        initViews();
    }

    private void initViews() {
        setBackground(new ColorDrawable(0xffffffff));
        int pandding = ViewHelper.dp2px(getContext(), 4);
        setPadding(pandding, ViewHelper.dp2px(getContext(), 6), pandding, pandding);

        // With this view as root, the layout is attached and this view itself is returned, so the
        // layout params changed in updateAds belong to this strip.
        rootView = inflate(getContext(), R.layout.ui_banner_ad, this);
        rootView.findViewById(R.id.ad_close).setOnClickListener(this);

        viewPager = (VelocityViewPager) rootView.findViewById(R.id.ad_image);
        viewPager.addOnPageChangeListener(this);
        viewPager.setDuration(2000);
        adapter = new BannerAdAdapter(getContext());
        viewPager.setAdapter(adapter);

        indicatorView = (BannerIndicatorView) rootView.findViewById(R.id.ad_indicator);

        setVisibility(View.GONE);
    }

    /**
     * Refresh keeps the last settled position; otherwise the pager starts at index 1.
     */
    public void updateAds(boolean refresh) {
        List<BannerAd> banners = EventBannerManager.getBanners();
        canScroll = banners.size() > 1;
        if (banners.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            ViewGroup.LayoutParams lps = rootView.getLayoutParams();
            // Content width divided by 2.9, plus the vertical padding. For example, width 1080 px
            // with 12 px side padding and 18 + 12 px top and bottom gives 1056 / 2.9 = 364.1,
            // truncated to 364, plus 30 = 394.
            lps.height = (int) (((float) (size.x - getPaddingLeft() - getPaddingRight())) / 2.9) + getPaddingTop() + getPaddingBottom();
            rootView.requestLayout();

            adapter.setBanners(banners);
            viewPager.setCanScroll(canScroll);
            adapter.notifyDataSetChanged();

            int currentItem = 1;
            if (refresh) {
                currentItem = currentPosition + 1;
            }
            viewPager.setCurrentItem(currentItem, false);
            // Calling the idle handler by hand moves an edge index inward, records currentPosition
            // and restarts the countdown, just as a settled scroll would.
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

            if (canScroll) {
                indicatorView.bindPager(viewPager, currentItem, true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        AppLogger.d("BannerAdLayout", "onAttachedToWindow");

        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (canScroll) {
                    int nextIndex = viewPager.getCurrentItem();
                    // With 5 adapter items, from index 3 the pager animates to 4, and the idle
                    // settle there then jumps to 1. The timer is not restarted here; the page
                    // selection that follows restarts it.
                    if (nextIndex >= adapter.getCount() - 1) {
                        nextIndex = 1;
                    } else {
                        nextIndex++;
                    }
                    viewPager.setCurrentItem(nextIndex, true);
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        AppLogger.d("BannerAdLayout", "onDetachedFromWindow");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (timer != null) {
            timer.cancel();
            timer.start();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // With 5 items, settling on 4 jumps to 1 and settling on 0 jumps to 3.
            if (viewPager.getCurrentItem() >= adapter.getCount() - 1) {
                viewPager.setCurrentItem(1, false);
            }
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(adapter.getCount() - 2, false);
            }
            currentPosition = viewPager.getCurrentItem();
            if (timer != null) {
                timer.cancel();
                timer.start();
            }
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ad_close) {
            setVisibility(View.GONE);
            EventBannerManager.disable();
            // notify that the banner was closed
            MessageProxy.sendEmptyMessage(40000041);
        }
    }
}
