// Stand-in for the maker's utility kit (cn.velmeria.lmkit): shows one of several fragments in a container, by
// index or tag; a fragment is created the first time it is shown and hidden (not removed) when another is shown.
package cn.velmeria.lmkit.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabManager {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final List<FragmentTab> tabs;
    private final int containerId;
    private FragmentTab current;

    public static class FragmentTab {
        private final Class<?> clazz;
        private final Bundle args;
        private final String tag;
        private Fragment fragment;

        public FragmentTab(Class<?> clazz, Bundle args) {
            this(clazz, args, clazz.getName());
        }

        public FragmentTab(Class<?> clazz, Bundle args, String tag) {
            this.clazz = clazz;
            this.args = args;
            this.tag = tag;
        }
    }

    public FragmentTabManager(Context context, FragmentManager fragmentManager, List<FragmentTab> tabs, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.tabs = tabs == null ? new ArrayList<FragmentTab>() : tabs;
        this.containerId = containerId;
        for (FragmentTab tab : this.tabs) {
            // a fragment that the manager restored after a configuration change is taken up again
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
        }
    }

    public void setCurrent(int index) {
        if (index >= 0 && index < tabs.size()) {
            show(tabs.get(index));
        }
    }

    public void setCurrent(String tag) {
        for (FragmentTab tab : tabs) {
            if (tab.tag.equals(tag)) {
                show(tab);
                return;
            }
        }
    }

    public Fragment getCurrentFragment() {
        return current == null ? null : current.fragment;
    }

    private void show(FragmentTab tab) {
        if (tab == current && tab.fragment != null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (current != null && current.fragment != null) {
            ft.hide(current.fragment);
        }
        if (tab.fragment == null) {
            tab.fragment = Fragment.instantiate(context, tab.clazz.getName(), tab.args);
            ft.add(containerId, tab.fragment, tab.tag);
        } else {
            ft.show(tab.fragment);
        }
        current = tab;
        ft.commitAllowingStateLoss();
    }
}
