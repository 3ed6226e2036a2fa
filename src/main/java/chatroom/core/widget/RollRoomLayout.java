/*
 * Drives a room carousel: a VelocityViewPager whose adapter advances automatically on a countdown,
 * with the first and last pages used to wrap around. Clicking a room enters it.
 */
package chatroom.core.widget;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import chatroom.core.adapter.RollRoomPagerAdapter;
import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;

import common.ui.BaseActivity;
import common.widget.VelocityViewPager;

public class RollRoomLayout extends LinearLayout implements ViewPager.OnPageChangeListener, RollRoomPagerAdapter.RoomPageListener {
    private VelocityViewPager pager;
    private RollRoomPagerAdapter adapter;
    /**
     * Static, so it is shared by every instance; it records the last settled page and starts at 1.
     */
    private static int lastPosition = 1;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Preloading uses the page where scrolling stopped, before any wrap jump below.
                adapter.preloadAdjacent(pager.getCurrentItem());
                // 如果是最后一个子控件
                if (pager.getCurrentItem() == adapter.getCount() - 1) {
                    pager.setCurrentItem(1, false);
                }

                // 如果是第一个子控件
                if (pager.getCurrentItem() == 0) {
                    pager.setCurrentItem(adapter.getCount() - 2, false);
                }
                adapter.onPageSelected(pager.getCurrentItem());

                lastPosition = pager.getCurrentItem();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // A user drag stops the automatic countdown.
                adapter.stopCountdown();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onRoomClick(RoomInfo room) {
        if (null != room) {
            // The context must be a BaseActivity or the cast throws; 8 is passed to
            // RoomEnterRequest as it is.
            RoomEntry.enterRoom((BaseActivity) getContext(), new RoomEnterRequest(room, 8));
        }
    }

    @Override
    public void onCountdownFinished() {
        // Moves one page with animation; reaching the idle state then wraps if needed.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    protected RollRoomLayout() {
        super(null);
    }
}
