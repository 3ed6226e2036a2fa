/*
 * Backs a pager with a list of prebuilt page views, where each item object is the page view
 * itself.
 */
package common.widget.emoji.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import common.widget.emoji.layout.EmojiBaseLayout;

import java.util.List;

/**
 * Pages of an emoji panel: one page view each.
 */
public class EmojiNormalAdapter extends PagerAdapter {
    private final List<EmojiBaseLayout> pages;

    public EmojiNormalAdapter(List<EmojiBaseLayout> pages) {
        this.pages = pages;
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
        // A page view can have only one parent, so a page that is already attached is returned
        // without being added again.
        if (page.getParent() == null)
            container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The page stays in the list and can be added again later.
        container.removeView((View) object);
    }
}
