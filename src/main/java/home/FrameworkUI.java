/*
 * Runs the home screen: it builds a bottom bar of TabBarView tabs, each tied to a fragment
 * (MusicUI, CircleMessageUI, MeUI) through a FragmentTabManager, and handles app-wide messages
 * whose ids are registered from messageIds. The static currentTab holds the selected tab model.
 * setCurrentTab writes it and passes the mapped index on to WorkerBooter, and switchTab reads it
 * to decide whether to show another fragment or refresh the current one. Startup picks the initial
 * tab in onCreate and restores it from the saved bundle, and onInitData then forces a switch to
 * it. The activity also checks profile completeness, password setup and phone binding, keeps the
 * room audio mix in line with the user setting, and turns a double back press into a jump to the
 * launcher.
 */
package home;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.UserApi;
import api.cpp.request.UserSettingRequest;

import booter.ActivityTracker;
import booter.AppSessionCallbacks;
import booter.Router;
import booter.WorkerBooter;
import booter.task.BootTaskRunner;

import chatroom.core.manager.RoomEntry;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomUiState;
import chatroom.core.model.AccompanyTransfer;
import chatroom.core.model.EnterRoomRequest;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.ui.FragmentTabManager;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.audio.AudioSessions;
import common.avatar.AvatarUploader;
import common.cache.BadgeManager;
import common.cache.MinimizeEntryHelper;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.settings.AppSettings;
import common.settings.RedDotSettings;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.widget.MinimizeEntryView;

import friend.util.FriendManager;

import home.widget.TabBarView;

import java.util.ArrayList;
import java.util.List;

import login.BindMobileUI;
import login.FillInInfoUI;
import login.SetPwdUI;
import login.account.LoginManager;
import login.auth.LoginUserInfo;
import login.auth.UserHolder;

import profile.label2.ZanStateHelper;

import task.manager.TaskPopQueue;
import task.pop.BindPhonePopModel;

public class FrameworkUI extends BaseActivity implements View.OnClickListener {

    /**
     * Implemented by tab fragments that want to reload when their tab is tapped again; switchTab
     * calls refresh only when force is false and the resolved tab already equals currentTab.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * Passed to registerMessages at the end of onInitView; ids with no case in handleMessage still
     * arrive there but change nothing.
     */
    private int[] messageIds = new int[] {40020001, 40080005, 40000003,
            40080002, 40000024, 40070020, 40000039, 40030032, 40120058, 40140044, 40030016,
            40010012, 40120324, 40120337, 40120341};
    /**
     * Stores a tab model (1 to 5), not a bar position, and is static so getCurrentTab needs no
     * instance; it stays 0 until setCurrentTab runs, and onNewIntent treats 0 as unset.
     */
    private static int currentTab;
    private FragmentTabManager tabManager;
    /**
     * Tab whose model equals getDefaultM when the bar is built; only this tab gets the connecting
     * indicator, and it stays null when no built tab matches.
     */
    private TabBarView selectedTab;
    private long lastUserRefreshTime;
    /**
     * Set to the onCreate time and reset each time onResume schedules a config reload, which
     * limits reloads to one per ServerConfig TTL.
     */
    private long lastConfigCheckTime;
    private LinearLayout tabContainer;
    private TabBarView musicTab;
    /**
     * Time of the last back press that showed the hint toast; a second press within 2000 ms of it
     * opens the launcher.
     */
    private long lastBackPressTime;
    private MinimizeEntryView minimizeEntryView;

    /**
     * Handles registered message ids. arg1 is read as a result code for 40020001 and as a room id
     * for 40120341, and every path returns false.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        int result = msg.arg1;
        switch (msg.what) {
            case 40020001:
                // The profile check runs only when the result is 0 and a master user id is set.
                if (result == 0 && MasterManager.getMaster().getUserId() != 0) {
                    checkUserProfile();
                }
                break;
            case 40000003:
                updateOfflineState();
                BootTaskRunner.runPending();
                break;
            case 40080002:
                // 版本更新检查
                VersionManager.checkUpdate();
                break;
            case 40000024:
                // 更新角标
                updateTabBadges();
                break;

            case 40000039:
                // 弹出toast
                Toast.makeText(AppUtils.getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 40120058:
                // 刷新悬浮窗
                MinimizeEntryHelper.refreshEntry(minimizeEntryView);
                break;
            case 40030032:
                // 切换标签并关闭其上方的页面
                switchTab(true, 1);
                ActivityTracker.ActivityRecord frameworkUiActivity =
                        ActivityTracker.findLastRecordByClass(FrameworkUI.class);
                if (frameworkUiActivity != null && frameworkUiActivity.getActivity() != null) {
                    // Finishes every activity stacked above the most recent FrameworkUI record, so
                    // the home screen ends up on top.
                    ActivityTracker.finishActivitiesAbove(frameworkUiActivity.getActivity());
                }
                break;
            // 切换标签并关闭其上方的页面
            case 40140044:
                // Model 4 has no bar tab either, so this also resolves to the first built tab.
                switchTab(true, 4);
                ActivityTracker.ActivityRecord activityRecord =
                        ActivityTracker.findLastRecordByClass(FrameworkUI.class);
                if (activityRecord != null && activityRecord.getActivity() != null) {
                    ActivityTracker.finishActivitiesAbove(activityRecord.getActivity());
                }
                break;
            case 40030016:
                // 检查是否需要绑定手机号
                checkBindPhone();
                break;
            case 40010012:
                // 绑定手机号
                BindMobileUI.start(this);
                break;
            case 40120337:
                AccompanyTransfer accompanyTransfer = (AccompanyTransfer) msg.obj;
                // A null payload skips the whole transfer.
                if (accompanyTransfer != null) {
                    // Either leaves the current room or, when not in one, sends 40120335 instead,
                    // before the new room is joined.
                    if (RoomUiState.isInRoom()) {
                        // 离开房间
                        ChatRoomApi.exitChatRoom();
                    } else {
                        MessageProxy.sendEmptyMessage(40120335);
                    }

                    RoomInfo roomInfo = new RoomInfo(accompanyTransfer.getRoomId());
                    roomInfo.setEnterSource(2);
                    EnterRoomRequest enterRequest = new EnterRoomRequest(roomInfo, 45);
                    // The target is the other party. For example, with from 7, to 9 and master 7
                    // the target is 9; with master 9 it is 7.
                    int toUid = accompanyTransfer.getFromUserId() == MasterManager.getMasterId() ? accompanyTransfer.getToUserId() : accompanyTransfer.getFromUserId();
                    enterRequest.setTargetUserId(toUid);// 对方用户id

                    // The join is deferred 500 ms on the activity handler, so it runs after the
                    // exit call or message above has been issued.
                    getHandler().postDelayed(() -> openChatRoom(enterRequest), 500);
                }
                break;
            case 40120341:
                // For this message arg1 carries the room id, not a result code.
                RoomInfo roomInfo = new RoomInfo(msg.arg1);
                RoomEntry.checkAndJoin(this, new EnterRoomRequest(roomInfo));
                break;
        }
        return false;
    }

    private void openChatRoom(EnterRoomRequest enterRequest) {
        RoomEntry.checkAndJoin(this, enterRequest);
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Read back in onCreate under the same key, with 3 as the default.
        state.putInt("save_state_current_tab", currentTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // otherwise Android throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        // Passing null stops the framework from restoring fragments from the saved state; only the
        // tab id is restored by hand below.
        super.onCreate(null);
        AppLogger.e("onCreate  savedInstanceState != null? " + (savedInstanceState != null));

        if (savedInstanceState != null) {
            int savedCurrentTab = savedInstanceState.getInt("save_state_current_tab", 3);
            setCurrentTab(savedCurrentTab);
            AppLogger.e("onCreate  FrameworkUI.setCurrentTab " + savedCurrentTab);
        } else {
            // getRadarM is used only when it is 1 or 2; any other value, for example 4 or 0, falls
            // back to tab 3.
            int defaultTab = WorkerBooter.getHomeManager().getRadarM();
            if (defaultTab > 0 && defaultTab <= 2) {
                setCurrentTab(defaultTab);
            } else {
                setCurrentTab(3);
            }
        }
        setContentView(R.layout.ui_framework);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // 版本更新检查
        VersionManager.checkUpdate();
        // 应用版本低于最低支持版本时不再继续初始化
        if (VersionManager.getInstalledVersion() < VersionManager.getMinVersion()) {
            return;
        }

        // 检查个人信息
        checkUserProfile();

        // 需要时跳转设置密码
        checkNeedSetPassword();

        setExcludeStat(true);

        lastConfigCheckTime = System.currentTimeMillis();
        lastUserRefreshTime = lastConfigCheckTime;

        // 混音开关与当前音频状态不一致时切换
        if (UserSettings.isOpenAudioMix() && !AudioSessions.getRoomAudio().isMixEnabled()) {
            RoomHelper.toggleAudioMix(this);
        } else if (!UserSettings.isOpenAudioMix() && AudioSessions.getRoomAudio().isMixEnabled()) {
            RoomHelper.toggleAudioMix(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing or 0 extra falls back to currentTab, or to getRadarM when currentTab is still
        // 0.
        int firstScreen = intent.getIntExtra("first_screen", 0);
        AppLogger.e("onNewIntent firstScreen = " + firstScreen);

        if (firstScreen == 0) {
            firstScreen = currentTab == 0 ? WorkerBooter.getHomeManager().getRadarM() : currentTab;
        }

        // Only values 1 to 5 are accepted; for example 7 becomes 4, which switchTab then resolves
        // to the first built tab.
        if (firstScreen > 0 && firstScreen <= 5) {
            setCurrentTab(firstScreen);
        } else {
            setCurrentTab(4);
        }
        // Runs onInitData again so the forced switch shows the newly chosen tab.
        onInitData();

        int roomId = intent.getIntExtra("room_loader", -1);
        // A room id of 0 or more is forwarded as message 40120324; the default of -1 sends
        // nothing.
        if (roomId >= 0) {
            MessageProxy.sendMessage(40120324, roomId);
        }
    }

    @Override
    protected void onPreInitView() {
        // A nested Intent passed through Router is retargeted to the same class name inside this
        // package and started. Its component must be non-null, since getClassName is read from it.
        Parcelable parcelable = getIntent().getParcelableExtra(Router.EXTRA_INTENT);

        if (parcelable instanceof Intent) {
            Intent intent = (Intent) parcelable;
            intent.setComponent(new ComponentName(this, intent.getComponent().getClassName()));
            startActivity(intent);
        }

        String url = getIntent().getStringExtra("extra_ad_url");

        // A non-empty ad url opens the browser, passing the installed version, master id and user
        // info parameters.
        if (url != null && !url.equals("")) {
            BrowserUI.launch(getContext(), url, false, false, VersionManager.getInstalledVersion(),
                    MasterManager.getMasterId(), UserCardLoader.getUserInfoParam(MasterManager.getMasterId()));
        }
    }

    @Override
    protected void onInitView() {
        tabContainer = findViewById(R.id.framework_bottom_layout);
        minimizeEntryView = findViewById(R.id.minimize_entry_view);
        MinimizeEntryHelper.bindEntryView(minimizeEntryView);

        // tab排序, 隐藏
        int defaultTab = WorkerBooter.getHomeManager().getDefaultM();
        int hiddenTab = WorkerBooter.getHomeManager().getHideM();
        List<Integer> tabs = new ArrayList<>();
        tabs.add(3);
        tabs.add(2);
        tabs.add(5);
        List<FragmentTabManager.FragmentTab> fragmentTabs = new ArrayList<>();
        // Clearing first means a repeated build does not duplicate tab views.
        tabContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < tabs.size(); i++) {
            int tab = tabs.get(i);
            if (hiddenTab == tab) {
                continue;
            }
            TabBarView tabBarView = null;
            switch (tab) {
                case 3:
                    // The fragment list is filled in the same order as the views, so fragment and
                    // tab positions line up.
                    fragmentTabs.add(new FragmentTabManager.FragmentTab(MusicUI.class, null, MusicUI.class.getName()));
                    tabBarView = new TabBarView.TabBarViewBuilder(this)
                            .setTabModel(tab)
                            .setIconAndText(R.drawable.icon_framework_music, R.string.music_chat_room)
                            .setClickListener(this)
                            .build();
                    musicTab = tabBarView;
                    if (defaultTab == 3) {
                        selectedTab = tabBarView;
                    }
                    tabContainer.addView(tabBarView, params);
                    break;
                case 2:
                    fragmentTabs.add(new FragmentTabManager.FragmentTab(CircleMessageUI.class, null, CircleMessageUI.class.getName()));
                    tabBarView = new TabBarView.TabBarViewBuilder(this)
                            .setTabModel(tab)
                            .setIconAndText(R.drawable.icon_framework_message, R.string.home_message)
                            .setClickListener(this)
                            .build();
                    if (defaultTab == 2) {
                        selectedTab = tabBarView;
                    }
                    tabContainer.addView(tabBarView, params);
                    break;
                case 5:
                    fragmentTabs.add(new FragmentTabManager.FragmentTab(MeUI.class, null, MeUI.class.getName()));
                    tabBarView = new TabBarView.TabBarViewBuilder(this)
                            .setTabModel(tab)
                            .setIconAndText(R.drawable.icon_framework_me, R.string.home_me)
                            .setClickListener(this)
                            .build();
                    if (defaultTab == 5) {
                        selectedTab = tabBarView;
                    }
                    tabContainer.addView(tabBarView, params);
                    break;
            }
        }
        // The tab manager is created before registerMessages, since handlers such as 40030032 call
        // switchTab, which uses it.
        tabManager = new FragmentTabManager(this, getSupportFragmentManager(), fragmentTabs, R.id.framework_content_container);

        registerMessages(messageIds);
    }

    /**
     * 点击标签
     */
    @Override
    public void onClick(View v) {
        // Assumes only TabBarViews use this listener; the switch is not forced, so tapping the
        // current tab refreshes its fragment.
        TabBarView tabBarView = (TabBarView) v;
        switchTab(false, tabBarView.getTabModel());
    }

    /**
     * 更新角标
     */
    private void updateTabBadges() {
        if (tabContainer == null) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TabBarView tabBarView = (TabBarView) tabContainer.getChildAt(i);
            if (tabBarView == null) {
                continue;
            }
            int tabModel = tabBarView.getTabModel();
            // A positive circle message count is shown as a number. A count of 0 shows a dot
            // through setCountOrDots(0) when an interaction notice is pending, and otherwise hides
            // the badge; model 3 is left unchanged.
            switch (tabModel) {
                case 1: {
                    tabBarView.setBadgeVisibility(RedDotSettings.isDiscover() ? View.VISIBLE : View.GONE);
                    break;
                }
                case 4: {
                    tabBarView.setBadgeVisibility(RedDotSettings.isMoment() ? View.VISIBLE : View.GONE);
                    break;
                }
                case 2: {
                    int circleMessage = RedDotSettings.getCircleMessage();
                    if (circleMessage == 0) {
                        boolean flag = RedDotSettings.isInteractionNotify();
                        if (flag) {
                            // 显示小红点
                            tabBarView.setCountOrDots(0);
                        } else {
                            tabBarView.setBadgeVisibility(View.GONE);
                        }
                    } else {
                        // 显示数字
                        tabBarView.setCountOrDots(circleMessage);
                    }
                    break;
                }
                case 5: {
                    tabBarView.setBadgeVisibility(RedDotSettings.isMe() ? View.VISIBLE : View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * Besides finding the tab, this activates the match and deactivates every other tab, so with
     * no match all tabs end up inactive until selectFirstTab runs.
     */
    private TabBarView findTabByModel(int tabModel) {
        TabBarView targetTab = null;
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                TabBarView view = (TabBarView) tabContainer.getChildAt(i);
                if (view == null) {
                    continue;
                }
                if (view.getTabModel() == tabModel) {
                    view.setActivated(true);
                    targetTab = view;
                } else {
                    view.setActivated(false);
                }
            }
        }
        return targetTab;
    }

    /**
     * Activates child 0 and returns it, or returns null when the bar is empty.
     */
    private TabBarView selectFirstTab() {
        if (tabContainer == null || tabContainer.getChildCount() <= 0) {
            return null;
        }
        TabBarView tabView = (TabBarView) tabContainer.getChildAt(0);
        if (tabView != null) {
            tabView.setActivated(true);
            return tabView;
        }
        return null;
    }

    private String getFragmentClassName(int tabModel) {
        switch (tabModel) {
            case 3:
                return MusicUI.class.getName();
            case 2:
                return CircleMessageUI.class.getName();
            case 5:
                return MeUI.class.getName();
        }
        // Models other than 3, 2 and 5 fall back to the MusicUI fragment.
        return MusicUI.class.getName();
    }

    /**
     * currentTab gets the resolved tab's model, not the requested one: switchTab(true, 4) records
     * 3 when music is the first tab. Badges are refreshed even when no tab was found.
     */
    private void switchTab(boolean force, int tabModel) {
        TabBarView tabBarView = findTabByModel(tabModel);
        if (tabBarView == null) {
            tabBarView = selectFirstTab();
        }
        if (tabBarView != null) {
            if (force || tabBarView.getTabModel() != currentTab) {
                // The bounce, fragment change and recorded tab happen together, so currentTab
                // always names the fragment on screen.
                tabBarView.playBounceAnimation();
                tabManager.setCurrent(getFragmentClassName(tabBarView.getTabModel()));
                setCurrentTab(tabBarView.getTabModel());
            } else {
                Fragment currentFragment = tabManager.getCurrentFragment();
                if (currentFragment instanceof Refreshable) {
                    Refreshable refreshable = (Refreshable) currentFragment;
                    refreshable.refresh();
                }
            }
        }

        BadgeManager.refreshAllBadges();
    }

    /**
     * 离线状态显示
     */
    private void updateOfflineState() {
        // The connecting indicator shows only when the network is up but the user is not online;
        // with no network it stays off.
        boolean showConnecting = !MasterManager.isUserOnline() && NetworkHelper.isConnected(this);
        if (selectedTab != null) {
            selectedTab.setConnecting(showConnecting);
        }
    }

    @Override
    protected void onInitData() {
        // Forced so the fragment is shown even when currentTab already equals the target.
        switchTab(true, currentTab);

        BadgeManager.refreshIfShown();

        BootTaskRunner.runPending();
        UserApi.queryAccountInfo();

        // When the friend feature is off, the popup queue is enabled here directly instead.
        if (FriendManager.isFeatureEnabled()) {
            FriendManager.loadRecommendations(this);
        } else {
            TaskPopQueue.setPopEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新参数配置
        if (System.currentTimeMillis() - lastConfigCheckTime >
                ServerConfig.getInteger(ServerConfig.TTL, 600) * 1000) {
            lastConfigCheckTime = System.currentTimeMillis();
            // The reload runs on the common thread through refreshBooter, not on the UI thread.
            Dispatcher.runOnCommonThread(FrameworkUI::refreshBooter);
        }

        // 启动超过60小时后触发
        if (System.currentTimeMillis() - lastUserRefreshTime > 216000000L) {
            UserSettingRequest.sendSensitiveWordCheck(1, UserCardLoader.getMasterCard().getUserName());
        }

        updateTabBadges();
        updateOfflineState();

        // 刷新语聊房悬浮窗
        MinimizeEntryHelper.refreshEntry(minimizeEntryView);
        // minimizeEntryView is bound in onInitView and must be non-null here.
        minimizeEntryView.initLocation(true);
    }

    private static void refreshBooter() {
        AppSessionCallbacks.loadServerConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppSessionCallbacks.sendAction(false, 1);
    }

    @Override
    protected void onNetworkChanged(boolean isConnected) {
        if (!isConnected) {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t=0 shows the hint, a press at t=1500 opens the launcher, and a
        // press at t=2500 shows the hint again. Returning true keeps back from finishing this
        // activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                long now = System.currentTimeMillis();
                // 连按2次返回回到桌面
                if (now - lastBackPressTime > 2000) {
                    lastBackPressTime = now;
                    showToast(R.string.common_double_click_back_home);
                } else {
                    // An ACTION_MAIN intent with CATEGORY_HOME brings up the launcher and leaves
                    // this task in the background.
                    Intent launcher = new Intent(Intent.ACTION_MAIN);
                    launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launcher.addCategory(Intent.CATEGORY_HOME);
                    startActivity(launcher);
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 需要时跳转设置密码
     */
    private void checkNeedSetPassword() {
        Master master = MasterManager.getMaster();
        // Skipped when no user id is set or the user is offline; otherwise the password screen
        // opens with empty strings and code 254.
        if (master.getUserId() == 0 || !MasterManager.isUserOnline()) {
            return;
        }
        if (UserSettings.isNeedSetPwd()) {
            SetPwdUI.start(getContext(), "", "", 254);
        }
    }

    /**
     * 检查个人信息是否完整
     */
    private void checkUserProfile() {
        // The register flag is cleared first, so each check can fill default data again.
        AppSettings.setInRegister(false);
        Master master = MasterManager.getMaster();
        if (master.getUserId() == 0 || !MasterManager.isUserOnline()) {
            return;
        }
        UserCardLoader.loadUserCard(master.getUserId(), new Callback() {
            @Override
            public void onCallback(int id, int code, Object obj) {
                onUserCardLoaded(id, code, (UserCard) obj);
            }

            public void onUserCardLoaded(int id, int code, UserCard card) {
                // A nonzero load code ends the check with no action.
                if (code != 0) {
                    return;
                }
                // 用户信息不完整时, 跳转至填写用户信息UI或设置默认资料
                if (!UserCardLoader.isProfileComplete(master.getUserId())) {
                    if (!AppSettings.isInRegister()) {
                        // Account types 1, 2, 3 and 7 get a default card; any other type is sent
                        // to FillInInfoUI.
                        if (master.getAccountType() != 2 && master.getAccountType() != 3
                                && master.getAccountType() != 1 && master.getAccountType() != 7) {
                            FillInInfoUI.start(getContext());
                        } else {
                            fillDefaultUserCard();
                        }
                    }
                }
            }

            // Does nothing when UserHolder has no user. Setting the register flag afterwards stops
            // repeated filling until checkUserProfile clears it.
            private void fillDefaultUserCard() {
                UserCard userCard = UserCardLoader.getMasterCard();
                LoginUserInfo user = UserHolder.getUser();
                if (user != null) {
                    userCard.setUserName(TextUtils.isEmpty(user.getNickname()) ?
                            getResources().getString(R.string.renlalia_title) : user.getNickname());
                    // Gender 0 is stored as 2; any other value is kept.
                    userCard.setGenderType(user.getGender() == 0 ? 2 : user.getGender());
                    // Birthday is stored as a yyyyMMdd integer.
                    userCard.setBirthday(19950101);

                    // 保存信息
                    UserApi.setUserCard(userCard);
                    saveRemoteImage(user.getAvatarUrl());
                    AppSettings.setInRegister(true);
                }
            }

            @Override
            public void onTimeout(int id) {
            }
        }, true, false);
    }

    /**
     * An empty or null url does nothing. Otherwise, on the HTTP thread, the bitmap is saved as a
     * quality-100 JPEG to the avatar temp path and only then uploaded.
     */
    public void saveRemoteImage(final String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Dispatcher.runOnHttpThread(new Runnable() {

            @Override
            public void run() {
                StorageUtil.saveImage(Http.getBitmap(url),
                        PathUtil.getAvatarTempPath(),
                        Bitmap.CompressFormat.JPEG, 100, true);
                AvatarUploader.uploadAvatar();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZanStateHelper.release();
    }

    public void removeHighLight(View view) {
        // Sends message 40000045 whatever view is passed.
        MessageProxy.sendEmptyMessage(40000045);
    }

    /**
     * Stores the model and passes its bar index to WorkerBooter.setProcessId.
     */
    public static void setCurrentTab(int tabId) {
        currentTab = tabId;
        int tabIndex = toTabIndex(tabId);
        WorkerBooter.setProcessId(tabIndex);
    }

    /**
     * Maps a tab model to an index, for example 3→0, 4→1, 1→2, 2→3 and 5→4; any other value gives
     * -2.
     */
    private static int toTabIndex(int tabModel) {
        // Tab sort
        switch (tabModel) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 0;
            case 4:
                return 1;
            case 5:
                return 4;
        }
        return -2;
    }

    /**
     * 检查是否需要绑定手机号
     */
    public void checkBindPhone() {
        // Acts only when the kicked-off flag is set and no phone is bound; the flag is cleared
        // first, so one flag set queues one popup.
        if (LoginManager.isKickedOff() && TextUtils.isEmpty(MasterManager.getMaster().getBindPhone())) {
            LoginManager.setKickedOff(false);
            // 弹出绑定手机号弹窗
            TaskPopQueue.enqueuePop(new BindPhonePopModel());
        }
    }
}
