/*
 * Hosts the music-room part of the home screen: a tab bar over a ViewPager holding two MusicItemUI
 * pages, with a network-status bar and a group voice-chat tip above them. onCreateView binds the
 * views, registers the codes in messageCodes and runs the first network-bar update. Later updates
 * arrive through onHandleMessage and through onShow. onShow runs from onResume or onHiddenChanged
 * whenever the page becomes visible, and it re-reports network state and refreshes the voice tip
 * and banners. Taps on the search and add-room buttons arrive through onClick.
 */
package home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import booter.network.NetworkState;
import booter.network.NetworkStateManager;
import booter.model.ServerStatus;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.EnterRoomInfo;
import chatroom.roomlist.widget.RoomListGuideDialog;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.NetworkStat;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.cache.AnalyticsManager;
import common.cache.VersionManager;
import common.debug.NetworkDiagnosticsUI;
import common.settings.UserSettings;
import common.ui.BaseFragment;
import common.ui.BrowserUI;

import group.GroupVoiceChatListUI;
import group.chat.GroupManager;
import group.model.GroupInfo;

import home.misc.EventBannerManager;
import home.music.MusicItemUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.SearchUI;

/**
 * @Description : 首页 音乐房部分
 */
public class MusicUI extends BaseFragment implements View.OnClickListener, FrameworkUI.Refreshable{


    private TextView          voiceGroupOnlineNum;
    private ViewGroup         networkBar;
    private TextView          networkText;
    private View              groupVoiceTip;
    private View              closeGroupVoiceTip;
    /**
     * Codes registered with registerMessages in onCreateView; onHandleMessage switches on them,
     * and any registered code without a case there simply returns false.
     */
    private int[]             messageCodes = new int[]{
            /* 网络状态通知刷新 */
            40000026,

            40130050,

            40120236,
            40120237,
            40123001,

            40120285,

            40130060,

            40120324,
    };


    private YwTabLayout mTabLayout;
    private ViewPager mViewPager;

    private List<Fragment> mFragmentList;
    private List<String> mTitileList;


    /**
     * For 40120285, an arg1 of 0 creates a room, while any other arg1 builds an EnterRoomInfo from
     * arg1 and arg2. In the create case arg2 is passed as well. 40123001 carries a ready
     * EnterRoomInfo in obj. Returns false for every code.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40000026: {
                updateNetworkBar();
                break;
            }

            case 40130050:
                refreshGroupVoiceTip();
                break;

            case 40130060: {
                refreshGroupVoiceTip();
                break;
            }

            case 40120285:{
                if (msg.arg1 == 0) {
                    RoomEntry.createRoom(getBaseActivity(), 26, msg.arg2);
                } else {
                    EnterRoomInfo entryInfo = new EnterRoomInfo(msg.arg1, 26, msg.arg2, "");
                    RoomEntry.enterRoom(getBaseActivity(), entryInfo);
                }
                break;
            }
            case 40123001: {
                RoomEntry.enterRoom(getBaseActivity(), (EnterRoomInfo) msg.obj);
                break;
            }

        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_music, container, false);
        mTabLayout = view.findViewById(R.id.music_title_tablayout);
        voiceGroupOnlineNum = view.findViewById(R.id.voice_group_online_num);
        groupVoiceTip = view.findViewById(R.id.group_voice_online_tip);
        networkBar = view.findViewById(R.id.home_network_unavailable_bar);
        networkText = view.findViewById(R.id.home_network_unavailable_text);
        closeGroupVoiceTip = view.findViewById(R.id.close_group_voice_tip);
        groupVoiceTip.setOnClickListener(v -> {
            Intent i = new Intent(getActivity(), GroupVoiceChatListUI.class);
            startActivity(i);
        });
        // Dismissing calls markVoiceActivity before hiding the tip. Hiding alone is undone by the
        // next refreshGroupVoiceTip whenever isVoiceQuietTimeOver still returns true and groups
        // are cached.
        closeGroupVoiceTip.setOnClickListener(v -> {
            GroupManager.markVoiceActivity();
            groupVoiceTip.setVisibility(View.GONE);
        });
        mViewPager = view.findViewById(R.id.music_viewpage);


        view.findViewById(R.id.music_search_room).setOnClickListener(this);
        view.findViewById(R.id.music_add_room).setOnClickListener(this);

        // Registration and initData come only after all view lookups, because updateNetworkBar
        // (run from initData) and the message-driven refreshGroupVoiceTip write to the bound
        // views.
        registerMessages(messageCodes);
        initData();

        mTitileList = loadTitles();
        mFragmentList = createFragments();

        // getChildFragmentManager is used because the pages live inside this fragment;
        // setupWithViewPager then creates one tab per page, labelled through getPageTitle.
        mViewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), mFragmentList, mTitileList));
        mTabLayout.setupWithViewPager(mViewPager);
        return view;
    }

    private void initData() {

        showRoomListGuide();

        updateNetworkBar();

    }

    /**
     * Titles pair with createFragments by index, so the string array needs at least two entries or
     * getPageTitle(1) throws IndexOutOfBoundsException. Copying into an ArrayList gives a
     * resizable list.
     */
    private List<String> loadTitles() {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.home_music_tab)));
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Order here is tab order: index 0 is the first tab.
        fragments.add(MusicItemUI.newInstance(10));
        fragments.add(MusicItemUI.newInstance(19));
        return fragments;
    }

    /**
     * Pager adapter over the prebuilt lists: getItem hands back the stored instance for a position
     * instead of building one. getCount follows the fragment list, so the title list must be at
     * least as long.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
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
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, so a page concealed with hide() does not refresh on activity
        // resume; onHiddenChanged handles the later reveal.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 当 Fragment 由隐藏变为可见  {@link #onHiddenChanged(boolean)}
     * 或由暂停变为恢复   {@link #onResume()}
     */
    public void onShow() {
        // All four calls repeat each time the page comes back into view, by resume or by
        // un-hiding.
        reportNetworkState();
        GroupManager.refreshVoiceStatus();
        refreshGroupVoiceTip();
        EventBannerManager.fetchBanners();
    }

    /**
     * 当 Fragment 由可见变为隐藏  {@link #onHiddenChanged(boolean)}
     * 或由恢复变为暂停   {@link #onPause() }
     */
    public void onHide() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Only an online user reports, passing whether NetworkStat currently sees a network error.
     */
    private void reportNetworkState() {
        if (MasterManager.isUserOnline()) {
            NetworkStateManager.reportNetworkError(NetworkStat.isNetworkErr());
        }
    }

    /**
     * 更新网络提示
     */
    private void updateNetworkBar() {
        // The bar stays hidden for NORMAL, FAILED and UNREACHABLE, and every other state shows it.
        // With OFFLINE, for example, hidden is false, the text reads network unavailable and a tap
        // opens system Settings. States that are not OFFLINE fall to the server-notice branch.
        boolean hidden = NetworkStateManager.getState() == NetworkState.NORMAL
                || NetworkStateManager.getState() == NetworkState.FAILED
                || NetworkStateManager.getState() == NetworkState.UNREACHABLE;

        networkBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (!hidden) {
            if (NetworkStateManager.getState() == NetworkState.OFFLINE) {
                networkText.setText(R.string.common_network_unavailable);
                networkBar.setOnClickListener(v -> onNetworkSettingsClick(v));

            } else if (NetworkStateManager.getState() == NetworkState.UNREACHABLE) {
                networkText.setText(R.string.common_network_unreachable);
                networkBar.setOnClickListener(v -> onNetworkDiagnoseClick(v));
            } else {
                // The server notice supplies both the bar text and the URL that BrowserUI opens on
                // tap. It is held in a final local so the click uses the notice that was shown.
                final ServerStatus serverStatus = NetworkStateManager.getServerNotice();
                if (serverStatus != null) {
                    networkText.setText(serverStatus.getRecoverWord());
                    networkBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserUI.start(getActivity(), serverStatus.getUrl(), false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), false);
                        }
                    });
                } else {
                    // With no notice, a fallback text is shown and the listener is cleared, so a
                    // tap cannot run one left over from an earlier state.
                    AppLogger.e("理论上不可能走到的分支，但出现了BUG");
                    networkText.setText(R.string.common_network_unreachable);
                    networkBar.setOnClickListener(null);
                }
            }
        }
    }

    private void onNetworkSettingsClick(View view) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    private void onNetworkDiagnoseClick(View view) {
        NetworkDiagnosticsUI.start(getActivity());
    }


    private void refreshGroupVoiceTip() {
        // The tip is shown only when isVoiceQuietTimeOver is true and the cached group list is
        // non-empty. For example, quiet time over with 3 cached groups shows the tip with count 3.
        // A null or empty list hides it whatever the quiet-time result, and leaves the count text
        // unchanged.
        List<GroupInfo> groupList = GroupManager.getCachedGroupList();
        if (GroupManager.isVoiceQuietTimeOver()) {
            groupVoiceTip.setVisibility(View.VISIBLE);
        } else {
            groupVoiceTip.setVisibility(View.GONE);
        }
        if (groupList != null && groupList.size() > 0) {
            voiceGroupOnlineNum.setText(String.valueOf(groupList.size()));
        } else {
            groupVoiceTip.setVisibility(View.GONE);
        }
    }

    private void showRoomListGuide() {
        UserSettings.setRoomListFirstGuide(false);
        if (UserSettings.isRoomListFirstGuide()) {
            UserSettings.setRoomListFirstGuide(false);

            RoomListGuideDialog guideDialog = new RoomListGuideDialog(getContext());
            guideDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_search_room:
                AnalyticsManager.addAnalyticsEvent(201);
                SearchUI.start(getActivity(), 3);
                break;
            case R.id.music_add_room:
                AnalyticsManager.addAnalyticsEvent(212);
                if (RoomEntry.createRoom(getBaseActivity(), 3, 0)) {
                    registerMessages(new int[]{40140016});
                }
                break;

        }
    }
}
