/*
 * Pager adapter that serves a fixed list of BaseFragment pages and optional tab titles,
 * remembering the page the pager last made primary. setUserVisible lets the owner push a
 * visibility hint and menu visibility to that page, and BaseFragment turns these into its visible
 * or invisible callbacks.
 */
package common.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class BaseFragmentPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list change getCount and getItem.
     */
    private List<BaseFragment> fragments;
    private BaseFragment currentFragment;
    private List<String> titles;//for tab

    public BaseFragmentPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public BaseFragmentPageAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the object that getItem produced, so the cast holds as long as only
        // BaseFragment pages are served.
        currentFragment = (BaseFragment) object;
    }


    /**
     * Does nothing until the pager has set a primary item.
     */
    public void setUserVisible(boolean visible) {
        if (visible) {
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(true);
                currentFragment.setMenuVisibility(true);
            }
        } else {
            if (currentFragment != null) {
                currentFragment.setUserVisibleHint(false);
                currentFragment.setMenuVisibility(false);
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns null for every page when no titles were given; when titles are given, the list
        // needs an entry for each position.
        return titles == null ? null : titles.get(position);
    }
}
