/*
 * Hands a ViewPager its pages from a list of ready-made views, and each view serves as its own
 * page key. Pages are added to the container when shown and removed when destroyed, but they stay
 * in the list, so the same view object comes back each time.
 */
package chatroom.expression.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over a fixed list of page views.
 */
public class ViewPagerAdapter<T extends View> extends PagerAdapter {
    private final List<T> pages;

    public ViewPagerAdapter(List<T> pages) {
        this.pages = pages == null ? new ArrayList<T>() : pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T page = pages.get(position);
        // A View can have only one parent, so a page still attached elsewhere is detached before
        // addView.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
