/*
 * Serves a fixed list of pager pages built once in the constructor. Each page view is its own key
 * object: it is added to the container on instantiate and removed on destroy, but kept in the
 * list.
 */
package privilege.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import privilege.manager.PrivilegeManager;

import java.util.List;

/**
 * One page per new privilege, built by PrivilegeManager.createBubbles.
 */
public class NewPrivilegeAdapter extends PagerAdapter {

    private final List<View> pages;

    public NewPrivilegeAdapter(Context context) {
        pages = PrivilegeManager.createBubbles(context);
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
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in pages, so scrolling back adds the same view again instead of building
        // a new one.
        container.removeView((View) object);
    }
}
