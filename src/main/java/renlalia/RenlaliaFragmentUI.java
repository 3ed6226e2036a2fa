/*
 * Hosts one of two child pages, grid or list, for the loader id in its arguments, and picks
 * between them by RenlaliaFilter's view mode. Both children are built in onCreate, and
 * showCurrentType puts one into the container and records it in currentFragment. Messages,
 * visibility changes and outside calls such as refresh, requestLocation and updateEmptyView are
 * forwarded to currentFragment. They do nothing until onCreateView has picked a child.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import booter.WorkerBooter;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import home.FrameworkUI;

import renlalia.manager.RenlaliaFilter;

public class RenlaliaFragmentUI extends BaseFragment implements FrameworkUI.Refreshable {

    /**
     * Built once in onCreate, so the same instances are reused each time the view mode switches.
     */
    private RenlaliaGridUI gridFragment;
    private RenlaliaListUI listFragment;
    /**
     * The child last passed to showFragment, and null before onCreateView.
     */
    private RenlaliaBaseUI currentFragment;
    private int[] messageIds = new int[]{
            40020001,
            40160010,
            40160009,
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // 40020001 does an unforced reload and 40160009 a forced one. RenlaliaOrderUI sends
            // 40160009 after a filter change. 40160010 switches view mode.
            case 40020001:
                refreshCurrent(false);
                break;

            case 40160010:
                showCurrentType();
                break;

            case 40160009:
                refreshCurrent(true);
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * onCreate reads the loader id back and hands it to both children.
     */
    public static RenlaliaFragmentUI newInstance(int loaderId) {
        Bundle args = new Bundle();
        args.putInt("extra_loader_id", loaderId);
        RenlaliaFragmentUI fragment = new RenlaliaFragmentUI();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default 5 matches RenlaliaBaseUI. One bundle is shared by both children.
        int loaderId = getArguments().getInt("extra_loader_id", 5);
        Bundle args = new Bundle();
        args.putInt("extra_loader_id", loaderId);
        gridFragment = new RenlaliaGridUI();
        listFragment = new RenlaliaListUI();
        gridFragment.setArguments(args);
        listFragment.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_renlalia_wrapper, null);
        // The child is picked before messages are registered, so forwarded messages always find
        // currentFragment set.
        showCurrentType();
        registerMessages(messageIds);
        return view;
    }

    @Override
    public void onFirstUserVisible() {

    }

    @Override
    public void onUserVisible() {
        refreshIfVisible();
    }

    @Override
    public void onUserInvisible() {
        onPauseHook();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden())
            refreshIfVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden())
            onPauseHook();
    }

    /**
     * getUserVisibleHint stops a page behind another tab from requesting data. The filter type is
     * checked before the unforced load.
     */
    private void refreshIfVisible() {
        if (getUserVisibleHint()){
            RenlaliaFilter.checkFilterType();
            refreshCurrent(false);
        }
    }

    /**
     * In mode 1, the empty view is brought in line with location state before data is requested.
     */
    private void refreshCurrent(boolean force) {
        if (currentFragment != null) {
            if (WorkerBooter.getHomeManager().getDefaultM() == 1) {
                updateEmptyView();
            }
            currentFragment.loadData(force);
        }
    }

    private void showCurrentType() {
        if (RenlaliaFilter.getViewMode() == 1) {
            showFragment(listFragment);
        } else {
            showFragment(gridFragment);
        }
    }

    /**
     * The identity check skips replacing a child that is already shown. commitAllowingStateLoss
     * lets the swap run after state is saved, but then the swap is not restored.
     */
    private void showFragment(RenlaliaBaseUI fragment) {
        if (currentFragment == fragment) return;
        currentFragment = fragment;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.renlalia_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The instanceof check also skips a null currentFragment.
     */
    @Override
    public void refresh() {
        if (currentFragment instanceof FrameworkUI.Refreshable) {
            ((FrameworkUI.Refreshable) currentFragment).refresh();
        }
    }

    public void requestLocation() {
        if (currentFragment != null) {
            currentFragment.requestLocation();
        }
    }

    public void updateEmptyView() {
        if (currentFragment != null) {
            currentFragment.updateEmptyView();
        }
    }

    private void onPauseHook() {

    }
}
