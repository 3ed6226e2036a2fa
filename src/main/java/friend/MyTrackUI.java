/*
 * Hosts two track pages, rooms and users, in a ViewPager with header tabs, plus a header Clear
 * button. The button chooses a confirmation text from the current page index. Confirming empties
 * that page's adapter in memory and deletes the stored records for the same index through
 * FriendDbTasks. That index therefore has to match the order in which onInitView adds the
 * fragments.
 */
package friend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.DialogUtil;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import friend.util.FriendDbTasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的足迹
 */
public class MyTrackUI extends BaseActivity {
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private BaseFragmentPageAdapter pagerAdapter;
    /**
     * Registered in onCreate, but handleMessage returns false for every message.
     */
    private int[] messageIds = new int[]{
            40060017
    };
    /**
     * Tab titles, in the same order as the fragments list.
     */
    private String[] tabTitles = {"房间", "玩友"};

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyTrackUI.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.ui_my_track);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.TEXT);
        getHeader().getRightTextView().setText(R.string.common_clear);
        fragments = new ArrayList<>();
        fragments.add(new RoomTrackFrag());
        fragments.add(new UserTrackFrag());
        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
        initHeaderTab(viewPager);
        pagerAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments, Arrays.asList(tabTitles));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // The page index is used both as the fragments position and as the record type to delete,
        // so 0 is rooms and 1 is users.
        switch (viewPager.getCurrentItem()) {
            case 0:
                showClearDialog(getString(R.string.circle_my_tracks_clear_room_tip), 0);
                break;
            case 1:
                showClearDialog(getString(R.string.circle_my_tracks_clear_renlalia_tip), 1);
                break;
            case 2:
                showClearDialog(getString(R.string.circle_my_tracks_clear_moment_tip), 2);
                break;
        }

    }

    public void showClearDialog(String tip, final int index) {
        // The dialog is shown only while the activity is still running.
        if (ActivityHelper.isActivityRunning(MyTrackUI.this)) {
            DialogUtil.showCustomTextDialog(this, getString(R.string.common_prompt), tip,
                    getString(R.string.common_clear), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the visible list first when the page has an adapter, then
                            // deletes the stored records for the index whether or not it had one.
                            // Every page is cast to TrackBaseFragment, so each one must extend it.
                            if (((TrackBaseFragment) fragments.get(index)).getAdapter() != null) {
                                ((TrackBaseFragment) fragments.get(index)).getAdapter().getItems().clear();
                                ((TrackBaseFragment) fragments.get(index)).getAdapter().notifyDataSetChanged();
                            }
                            FriendDbTasks.deleteRecord(index);
                        }
                    }, null);
        }
    }
}
