package moment.widget;

import android.support.v4.view.ViewPager;

/** A row of tabs that follows the pages of a ViewPager. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
